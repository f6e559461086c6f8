/*
 * Tests MainActivity's tab set and startup, and supplies the static helpers the other test classes
 * import. reset is run through TestApplication before every test: it waits for leftover OkHttp
 * calls, then clears the store and the private statics of ForecastService and LocationHelper.
 * waitUntil alternates simulated looper time with real sleeps so background fetches can finish and
 * post their results. The tests cover the third tab's fragment, the tours tab following its
 * setting and the device's country, and the probability shown after a start from a notification.
 */
package com.evlalor.myauroraforecast.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.evlalor.myauroraforecast.models.ForecastProbability;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.aurora.AuroraStore;
import app.aurora.ForecastService;
import app.aurora.ImageInvalidator;
import app.aurora.LocationHelper;
import app.aurora.Onboarding;
import app.fragments.NowFragment;
import fragments.AlternateForecastFragment;
import fragments.ForecastFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A new process on a device where the onboarding was done, with Picasso's provider made. */
    public static void freshStart() throws Exception {
        // Creates Picasso's content provider by hand, then records onboarding as done, so
        // MainActivity starts as it would after onboarding.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Onboarding.markOnboardingComplete(RuntimeEnvironment.getApplication());
    }

    /**
     * Nothing fetched or located yet: these statics outlive a test in Robolectric's sandbox, and so do
     * an earlier test's calls still under way (waited for, 10 s at most). The upload permit starts
     * fresh: one held by a task that Robolectric dropped with the earlier test's main looper is never
     * released. Run before every test (TestApplication).
     */
    public static void reset() throws Exception {
        // Timers are cancelled first, so no new fetch begins while the old calls are being waited
        // out.
        ForecastService.cancelTimers();
        // Polls every 20 ms while any OkHttp call thread is alive. After 10 s it gives up and
        // resets anyway.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && callsUnderWay(); )
            Thread.sleep(20);
        // -999 marks the Kp and the probability as not yet fetched.
        AuroraStore.setCurrentKp(-999);
        AuroraStore.setProbability(-999);
        // Fields are matched by name in both classes. long fields such as lastFetchTime become 0
        // and the others null, so lastLocation, updateSemaphore and countryCode are cleared.
        for (Class<?> type : new Class<?>[] {ForecastService.class, LocationHelper.class})
            for (Field field : type.getDeclaredFields())
                if (List.of("lastFetchTime", "lastLocation", "updateSemaphore", "countryCode").contains(field.getName())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == long.class ? (Object) 0L : null);
                }
    }

    /** OkHttp names a thread after the call it runs, callback included. */
    private static boolean callsUnderWay() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("OkHttp https://")) return true;
        return false;
    }

    /** A place the user chose before this start. */
    public static void customLocation(String name, double latitude, double longitude) {
        CustomLocation location = new CustomLocation();
        location.setLocationName(name);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationHelper.saveCustomLocation(RuntimeEnvironment.getApplication(), location);
        // Requests an image reload after saving the place, so the next start sees both the new
        // place and the reload flag.
        ImageInvalidator.shouldReload();
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the controller returns
        // with a resumed, attached activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static Intent mainIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /** Runs the main looper, with real sleeps for the fetch threads, until done (30 s at most). */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each round runs the main-looper tasks due in the next 50 ms of simulated time, then
        // sleeps 20 ms of real time so background threads can post. After 30 s of wall time it
        // fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Once the condition holds, a last idle runs whatever is still queued, so views reflect
        // the final state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static NowFragment now(MainActivity activity) {
        // Null when no NowFragment exists yet; text then throws on it.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof NowFragment) return (NowFragment) fragment;
        return null;
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) now(activity).getView().findViewById(id)).getText().toString();
    }

    /** The Now tab shows a Kp value and a probability sentence (its waiting texts end in "…"). */
    public static boolean kpShown(MainActivity activity) {
        // A title that begins with the kp_index string and a subtitle not ending in "…" counts as
        // shown. A waiting subtitle fails the second check.
        return text(activity, R.id.title).startsWith(activity.getString(R.string.kp_index)) && !text(activity, R.id.subtitle).endsWith("…");
    }

    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string when no dialog exists, so a caller polling with equals can compare
        // before one appears.
        return dialog == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts as a new process on a device where onboarding is done.
        freshStart();
    }

    private static List<Class<?>> pages(MainActivity activity) {
        List<Class<?>> pages = new ArrayList<>();
        // Collects the classes of all fragments the manager holds, so a test can see which
        // fragment fills a page.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) pages.add(fragment.getClass());
        return pages;
    }

    @Test
    public void slotFollowsSavedThenCustomLocation() {
        Context app = RuntimeEnvironment.getApplication();
        Location reykjavik = new Location("gps");
        reykjavik.setLatitude(64.1466);
        reykjavik.setLongitude(-21.9426);
        // The location is applied before launch, so the activity starts with a known place and no
        // custom one. Page 2 then shows the clouds icon and AlternateForecastFragment.
        LocationHelper.applyLocation(reykjavik, app, false);
        ActivityController<MainActivity> controller = launch(mainIntent());
        MainActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(R.drawable.ic_clouds_white_24dp, shadowOf(tabs.getTabAt(2).getIcon()).getCreatedFromResId());
        assertTrue(pages(activity).contains(AlternateForecastFragment.class));

        // Back from choosing Tromso: the slot page turns into the gallery while it is on screen.
        customLocation("Tromso, Norway", 69.6492, 18.9553);
        // pause and resume make the activity read the newly saved custom location, and page 2 is
        // replaced while on screen.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.image_gallery, shadowOf(tabs.getTabAt(2).getIcon()).getCreatedFromResId());
        assertTrue(pages(activity).contains(ForecastFragment.class));
        assertFalse(pages(activity).contains(AlternateForecastFragment.class));
    }

    @Test
    public void toursTabFollowsSetting() {
        Context app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the setting is stored before the activity reads it on
        // create or resume.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tours", false).commit();
        ActivityController<MainActivity> controller = launch(mainIntent());
        TabLayout tabs = controller.get().findViewById(R.id.tab_layout);
        ViewPager pager = controller.get().findViewById(R.id.pager);
        // Four tabs without tours, five with them. Each resume rebuilds the tabs and the pager's
        // adapter to match the setting.
        assertEquals(4, tabs.getTabCount());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tours", true).commit();
        controller.pause().resume();
        assertEquals(5, tabs.getTabCount());
        assertEquals(5, pager.getAdapter().getCount());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_tours", false).commit();
        controller.pause().resume();
        assertEquals(4, tabs.getTabCount());
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void toursTabShowsTheToursOfTheDevicesCountry() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // a fix near Reykjavik, then one near Fairbanks, each on a new start
        String[][] fixes = {{"64.10", "-21.80", "IS", app.getString(R.string.tour_title_4)}, {"64.75", "-147.35", "US", "Fairbanks Northern Lights Tour"}};
        for (String[] fix : fixes) {
            // Each fix starts from cleared statics, so the first run's country code cannot satisfy
            // the second run's wait.
            reset();
            MainActivity activity = launch(mainIntent()).get();
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(fix[0]));
            location.setLongitude(Double.parseDouble(fix[1]));
            location.setTime(System.currentTimeMillis());
            // The fix is simulated after launch. The wait below lasts until LocationHelper has
            // resolved it to the expected country code.
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
            waitUntil(() -> fix[2].equals(LocationHelper.getCountryCode()));
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fix[3], ((TextView) activity.findViewById(R.id.tourTitle)).getText().toString());
        }
    }

    @Test
    public void notifiedStartShowsBestComingProbability() throws Exception {
        customLocation("Tromso, Norway", 69.6492, 18.9553);
        MainActivity activity = launch(mainIntent().putExtra("WAS_NOTIFIED", true)).get();
        // Starts a fetch at once instead of waiting for the timer; the notifications dialog
        // appears once the forecast arrives.
        ForecastService.retryForecastFetch();
        waitUntil(() -> dialogText(androidx.appcompat.R.id.alertTitle).equals(activity.getString(R.string.notifications_title)));
        // Takes the highest probability in the fetched forecast. It must be at least 9 and appear
        // with a percent sign in the dialog's message; for example, 12 shows as "12%".
        int best = 0;
        for (ForecastProbability probability : AuroraStore.getForecastProbabilities())
            best = Math.max(best, probability.getProbability());
        assertTrue(best >= 9);
        assertTrue(dialogText(android.R.id.message).contains(best + "%"));
    }
}
