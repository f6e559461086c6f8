/*
 * Checks how a downloaded forecast document ends up in AuroraStore. Each test sets the body that a
 * Scripted server returns for both hosts, triggers one refresh, and waits for the listener count
 * to rise or for the store to change. Separate tests cover faulty entries, a missing required
 * array, past hourly Kp entries and version limits.
 */
package app.aurora;

import static app.aurora.Servers.BACKUP;
import static app.aurora.Servers.PRIMARY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.evlalor.myauroraforecast.models.KPForecast;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules by which ForecastService reads a forecast document, fed from a scripted server. */
@RunWith(RobolectricTestRunner.class)
public class ForecastParseTest {
    AppCompatActivity activity;
    Servers.Scripted server;
    final AtomicInteger updates = new AtomicInteger();
    final ListenerRegistry.Lifecycle listener = new ListenerRegistry.Lifecycle() {
        public void onDataUpdated() { updates.incrementAndGet(); }
        public void onDataUpdatedWithLocation() { updates.incrementAndGet(); }
        public void onAdClosed() { }
    };
    /**
     * Seconds, the unit of the documents' "time" fields, taken once per test instance.
     */
    final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() throws Exception {
        Servers.install();
        // Both hosts answer with the same body, so the test holds whichever server the service
        // picks.
        server = new Servers.Scripted(PRIMARY, BACKUP);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ForecastService.startForecastTimer(activity);
        // startForecastTimer gives the service the activity; cancelling right after leaves
        // refreshForecast as the only trigger, which lets missingRequiredArrayAbandonsTheRest
        // count exactly one request.
        ForecastService.cancelTimers();
        ListenerRegistry.addListener(listener);
    }

    @After
    public void tearDown() {
        ListenerRegistry.removeListener(listener);
        ForecastService.cancelTimers();
        Servers.uninstall();
    }

    void fetch(String body) throws Exception {
        server.body = body;
        int before = updates.get();
        ForecastService.refreshForecast();
        // Waiting for the count to grow, rather than for some value, also works when the document
        // changes nothing in the store.
        Servers.await(() -> updates.get() > before);
        // One more idle runs UI-thread work posted after the notification, such as the update
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void incompleteEntriesAreDropped() throws Exception {
        // Every array pairs a complete entry with a faulty one: a probability without time, an
        // hourly Kp with an empty id, a wind speed without density, a place without longitude, a
        // viewing with a zero latitude radius and an image with an empty description. Each store
        // list must hold only the complete entry.
        fetch(Servers.doc(
            "probabilityArray", "[{\"probability\":5,\"time\":" + now + "},{\"probability\":7}]",
            "kpForecasts", "{\"minutely\":[],\"hourly\":[{\"id\":\"\",\"kp\":3,\"time\":" + now + "},{\"id\":\"a\",\"kp\":4,\"time\":" + now + "}],\"daily\":[]}",
            "solarWindSpeeds", "[{\"time\":1,\"windSpeed\":400,\"density\":5},{\"time\":2,\"windSpeed\":400}]",
            "bestLocations", "[{\"id\":\"a\",\"latitude\":64,\"longitude\":-21,\"probability\":50},{\"id\":\"b\",\"latitude\":64}]",
            "reportedViewings", "[{\"id\":\"v\",\"latitude\":64,\"longitude\":-21,\"radiusLatitude\":0.5,\"radiusLongitude\":1},"
                + "{\"id\":\"w\",\"latitude\":64,\"longitude\":-21,\"radiusLatitude\":0,\"radiusLongitude\":1}]",
            "galleryImages", "[{\"url\":\"u\",\"galleryDescription\":\"d\"},{\"url\":\"u\",\"galleryDescription\":\"\"}]"));
        assertEquals(1, AuroraStore.getForecastProbabilities().size());
        assertEquals(1, AuroraStore.getKpForecastHourly().size());
        assertEquals(1, AuroraStore.getSolarWindSpeeds().size());
        assertEquals("a", AuroraStore.getBestLocations().get(0).getUniqueID());
        assertEquals(1, AuroraStore.getBestLocations().size());
        assertEquals("v", AuroraStore.getReportedViewings().get(0).getUniqueID());
        assertEquals(1, AuroraStore.getReportedViewings().size());
        assertEquals(1, AuroraStore.getGalleryImages().size());
    }

    @Test
    public void missingRequiredArrayAbandonsTheRest() throws Exception {
        // Cleared first, so a null afterwards shows that the speeds were never stored.
        AuroraStore.setSolarWindSpeeds(null);
        server.body = Servers.doc("currentKP", "7.5", "solarWindConditions", null,
            "solarWindSpeeds", "[{\"time\":1,\"windSpeed\":400,\"density\":5}]");
        ForecastService.refreshForecast();
        // currentKP is stored even though a required array is missing, and the wait uses it as the
        // sign that parsing ran.
        Servers.await(() -> AuroraStore.getCurrentKp() == 7.5);
        // Gives any later work, such as a notification or a retry, time to show up before the
        // checks.
        Thread.sleep(300);
        assertNull(AuroraStore.getSolarWindSpeeds());
        assertEquals(0, updates.get());
        // One request only: a broken document does not send the service on to the backup host.
        assertEquals(1, server.count());
    }

    @Test
    public void hourlyKpKeepsAnHourUntilTheNextOneStarts() throws Exception {
        // The times are two hours ago, one hour ago and one hour ahead. "a" is over once "b" has
        // started and is dropped, "b" is the current hour and comes first, and "c" is still to
        // come.
        fetch(Servers.doc("kpForecasts", "{\"minutely\":[],\"daily\":[],\"hourly\":[{\"id\":\"a\",\"kp\":1,\"time\":" + (now - 7200)
            + "},{\"id\":\"b\",\"kp\":2,\"time\":" + (now - 3600) + "},{\"id\":\"c\",\"kp\":3,\"time\":" + (now + 3600) + "}]}"));
        assertEquals(2, AuroraStore.getKpForecastHourly().size());
        KPForecast current = AuroraStore.getKpForecastHourly().get(0);
        assertEquals("b", current.getForecastID());
    }

    @Test
    public void minimumVersionForThisSdkShowsUpdateDialogOnce() throws Exception {
        // versionCode is 100 and the SDK 35: the 36 entry does not apply, and 90 is below the app.
        fetch(Servers.doc("minimumVersions", "{\"minimumVersion\":{\"android\":{\"21\":\"90\",\"36\":\"500\"}},"
            + "\"recommendedVersion\":{\"android\":{\"21\":\"101\"}}}"));
        // The applicable minimum, 90, is below the app, so no dialog is shown; the recommended 101
        // is above it, so only the flag is set.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ForecastService.getRecommendedUpdate());

        String required = Servers.doc("minimumVersions", "{\"minimumVersion\":{\"android\":{\"21\":\"90\",\"35\":\"150\"}}}");
        // Fetched twice, the entry 150 for SDK 35 must show one dialog, not two, and keep it
        // showing.
        fetch(required);
        fetch(required);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
