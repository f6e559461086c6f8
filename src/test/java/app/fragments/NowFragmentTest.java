/*
 * Tests the now tab of MainActivity: Kp and probability text, the location dialog, sharing,
 * sighting reports, the map card, the map's lifecycle and the settings and pro menus. Helpers come
 * from MainActivityTest. Each test begins with freshStart; open then saves a custom location,
 * launches the activity, forces a fetch and returns only once the Kp title is shown. Outgoing
 * requests are checked by reading the log file named by the standin.log system property.
 */
package app.fragments;

import static com.evlalor.myauroraforecast.controllers.MainActivityTest.customLocation;
import static com.evlalor.myauroraforecast.controllers.MainActivityTest.dialogText;
import static com.evlalor.myauroraforecast.controllers.MainActivityTest.kpShown;
import static com.evlalor.myauroraforecast.controllers.MainActivityTest.launch;
import static com.evlalor.myauroraforecast.controllers.MainActivityTest.mainIntent;
import static com.evlalor.myauroraforecast.controllers.MainActivityTest.now;
import static com.evlalor.myauroraforecast.controllers.MainActivityTest.text;
import static com.evlalor.myauroraforecast.controllers.MainActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.controllers.ChangeLocationActivity;
import com.evlalor.myauroraforecast.controllers.MainActivity;
import com.evlalor.myauroraforecast.controllers.MainActivityTest;
import com.evlalor.myauroraforecast.controllers.OvationActivity;
import com.evlalor.myauroraforecast.controllers.ProUpgradeActivity;
import com.evlalor.myauroraforecast.controllers.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.aurora.AuroraStore;
import app.aurora.ForecastService;
import app.aurora.LocationHelper;
import stubs.maps.ShadowMapView;

@RunWith(RobolectricTestRunner.class)
public class NowFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the state that freshStart leaves.
        MainActivityTest.freshStart();
    }

    private static MainActivity open(String name, double latitude, double longitude) throws Exception {
        // The place is saved before launch, so the first fetch is already for that place.
        customLocation(name, latitude, longitude);
        MainActivity activity = launch(mainIntent()).get();
        // As a change of place does: the fetch timer may wait out a fetch that an earlier test made.
        ForecastService.retryForecastFetch();
        // Blocks until kpShown reports Kp text, so the title and subtitle are final.
        waitUntil(() -> kpShown(activity));
        return activity;
    }

    private static String standInLog() throws Exception {
        // The whole log is reread on every call, so a contains check sees every request made so
        // far in the run.
        return new String(Files.readAllBytes(Paths.get(System.getProperty("standin.log"))));
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(MainActivity activity) {
        // Takes the next started intent off the queue; this throws if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsKpAndProbabilityForDeviceLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so the activity can follow the device location instead of a saved
        // place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = launch(mainIntent()).get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(64.1466);
        fix.setLongitude(-21.9426);
        // The fix is stamped with the current time, so it reads as a fresh reading.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitUntil(() -> kpShown(activity));
        // The expected value comes from the server's reply data.
        assertEquals("Kp index 3.67", text(activity, R.id.title));
        assertEquals(activity.getString(R.string.probability_current_big_chance, AuroraStore.getProbability(), "Northern Lights"),
                text(activity, R.id.subtitle));
        // Coordinates go into the request with five decimals: 64.1466 becomes 64.14660.
        assertTrue(standInLog().contains("get-data-v2.php?latitude=64.14660&longitude=-21.94260"));
    }

    @Test
    public void locationDialogOpensChangeLocationOrSwitchesToCurrent() throws Exception {
        MainActivity activity = open("Tromso, Norway", 69.6492, 18.9553);
        // The details view opens a dialog; its neutral button starts ChangeLocationActivity.
        now(activity).getView().findViewById(R.id.details).performClick();
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(ChangeLocationActivity.class.getName(), started(activity));

        now(activity).getView().findViewById(R.id.details).performClick();
        // The positive button drops the custom location and switches to the current location.
        click(DialogInterface.BUTTON_POSITIVE);
        assertNull(LocationHelper.loadCustomLocation(activity));
        assertFalse(text(activity, R.id.subtitle).contains("Tromso"));
    }

    @Test
    public void shareSendsProbabilityText() throws Exception {
        MainActivity activity = open("Rovaniemi, Finland", 66.5039, 25.7294);
        String subtitle = text(activity, R.id.subtitle);
        // The subtitle shows the probability with a percent sign and only the part of the place
        // name before the comma.
        assertTrue(subtitle, subtitle.contains(AuroraStore.getProbability() + "%") && subtitle.contains("Rovaniemi") && !subtitle.contains("Finland"));
        shadowOf(activity).clickMenuItem(R.id.share);
        // The share menu starts a chooser, and the send intent is carried inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the share_manual string filled with the probability, "Northern
        // Lights", the short place name and "medium".
        assertEquals(String.format(activity.getString(R.string.share_manual), AuroraStore.getProbability(), "Northern Lights", "Rovaniemi", "medium"),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportSightingPostsAndTellsTheOutcome() throws Exception {
        MainActivity activity = open("Tromso, Norway", 69.6492, 18.9553);
        shadowOf(activity).clickMenuItem(R.id.reportViewing);
        assertEquals(activity.getString(R.string.aurora_viewing_question_subtitle_custom, "Tromso, Norway"), dialogText(android.R.id.message));
        click(DialogInterface.BUTTON_POSITIVE);
        // The report is posted off the main thread, so the test polls until the dialog shows the
        // added message.
        waitUntil(() -> dialogText(android.R.id.message).equals(activity.getString(R.string.aurora_viewing_added_subtitle)));
        assertTrue(standInLog().contains("POST https://www.forecast-server.example/app-apis/aurora/viewing.php"));

        // No way to the servers: the relay's port is closed.
        String relay = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        try {
            shadowOf(activity).clickMenuItem(R.id.reportViewing);
            click(DialogInterface.BUTTON_POSITIVE);
            waitUntil(() -> dialogText(android.R.id.message).equals(activity.getString(R.string.unable_to_add_viewing_no_internet)));
        } finally {
            // The old port is put back in finally, so later requests reach the servers even if the
            // wait fails.
            System.setProperty("https.proxyPort", relay);
        }

        // Without a custom location, the unable message appears at once and no question is asked.
        LocationHelper.saveCustomLocation(activity, null);
        shadowOf(activity).clickMenuItem(R.id.reportViewing);
        assertEquals(activity.getString(R.string.unable_to_add_viewing), dialogText(android.R.id.message));
    }

    @Test
    public void mapCardOpensAuroraMap() throws Exception {
        MainActivity activity = open("Tromso, Norway", 69.6492, 18.9553);
        now(activity).getView().findViewById(R.id.mapLayout).performClick();
        // A second of looper time lets delayed click handling start the map screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(OvationActivity.class.getName(), map.getComponent().getClassName());
        // The map screen is built from the same intent and must list 4 items.
        OvationActivity ovation = Robolectric.buildActivity(OvationActivity.class, map).setup().get();
        assertEquals(4, ((RecyclerView) ovation.findViewById(R.id.listView)).getAdapter().getItemCount());
    }

    @Test
    public void closingTheScreenReleasesTheMap() throws Exception {
        // Launched without a location or a fetch, since only the map's lifecycle matters here.
        ActivityController<MainActivity> screen = launch(mainIntent());
        MapView map = now(screen.get()).getView().findViewById(R.id.map);
        screen.pause().stop().destroy();
        // The shadow's destroyed flag is set only if destroy reached the MapView.
        assertTrue(((ShadowMapView) Shadow.extract(map)).destroyed);
    }

    @Test
    public void settingsAndProMenusOpenTheirScreens() throws Exception {
        MainActivity activity = open("Tromso, Norway", 69.6492, 18.9553);
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), started(activity));
        shadowOf(activity).clickMenuItem(R.id.action_pro);
        // Peeking leaves the intent queued, so started can still consume it on the next line.
        Intent pro = shadowOf(activity).peekNextStartedActivity();
        assertEquals(ProUpgradeActivity.class.getName(), started(activity));
        // The pro screen is told that the user opened it.
        assertTrue(pro.getBooleanExtra("userInitiated", false));
    }
}
