package app.aurora;

import static app.aurora.Servers.BACKUP;
import static app.aurora.Servers.PRIMARY;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evlalor.myauroraforecast.models.CustomLocation;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The jobs of ForecastService, run as the app runs them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ForecastServiceTest {
    AppCompatActivity activity;
    final AtomicInteger updates = new AtomicInteger();
    final ListenerRegistry.Lifecycle listener = new ListenerRegistry.Lifecycle() {
        public void onDataUpdated() { updates.incrementAndGet(); }
        public void onDataUpdatedWithLocation() { updates.incrementAndGet(); }
        public void onAdClosed() { }
    };

    @Before
    public void setUp() {
        Servers.install();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ForecastService.startForecastTimer(activity);
        ForecastService.cancelTimers();
        ListenerRegistry.addListener(listener);
        // A fixed custom location makes the request coordinates known, which the URL and post
        // checks below rely on.
        place(69.65, 18.96);
    }

    @After
    public void tearDown() {
        ListenerRegistry.removeListener(listener);
        ForecastService.cancelTimers();
        Servers.uninstall();
    }

    void place(double latitude, double longitude) {
        CustomLocation location = new CustomLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setLocationName("Tromso, Norway");
        LocationHelper.saveCustomLocation(activity, location);
    }

    /** One timer tick: fetch, parse, notify. */
    void fetch() throws Exception {
        int before = updates.get();
        ForecastService.refreshForecast();
        // Counts listener calls rather than store values, so it waits only for a fetch that
        // reached the notify step.
        Servers.await(() -> updates.get() > before);
    }

    @Test
    public void downloadFillsStoreAndNotifiesListeners() throws Exception {
        // Values a real download cannot leave in place, so the checks prove that the store was
        // written.
        AuroraStore.setProbability(-999);
        AuroraStore.setKpForecastHourly(null);
        fetch();
        assertTrue(AuroraStore.getProbability() >= 0);
        assertTrue(AuroraStore.getCurrentKp() >= 0);
        assertFalse(AuroraStore.getKpForecastHourly().isEmpty());
        assertFalse(AuroraStore.getBestLocations().isEmpty());
        assertFalse(ForecastService.getUseBackupServer());
        // The coordinates go into the GET query with five decimals, so 69.65 becomes 69.65000.
        assertFalse(Servers.logged(PRIMARY + "/app-apis/aurora/get-data-v2.php?latitude=69.65000&longitude=18.96000").isEmpty());
    }

    @Test
    public void primaryThenBackupThenRetryAfterTenSeconds() throws Exception {
        Servers.down(PRIMARY);
        fetch();
        // The backup answered, so listeners were notified and the service now prefers the backup.
        assertTrue(ForecastService.getUseBackupServer());

        Servers.down(BACKUP);
        int before = updates.get();
        ForecastService.refreshForecast();
        // With both hosts down no listener is called, so the retry timer appearing is the only
        // sign of the failure.
        Servers.await(() -> ForecastService.getRetryTimer() != null);
        assertEquals(before, updates.get());
        // A second failure while that retry waits replaces it: one retry chain, not two.
        Timer first = ForecastService.getRetryTimer();
        ForecastService.refreshForecast();
        Servers.await(() -> ForecastService.getRetryTimer() != first);
        try {
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
            // so reaching fail means the first retry was left running.
            first.schedule(new TimerTask() { public void run() { } }, 60000);
            fail("the earlier retry timer still runs");
        } catch (IllegalStateException cancelled) { }

        // Clears the downed hosts, so the pending retry reaches the default route again.
        Servers.routes.clear();
        long armed = System.currentTimeMillis();
        Servers.await(() -> updates.get() > before);
        // The bound is 8 s rather than 10, to allow for the time the retry was already waiting
        // before armed was taken.
        assertTrue(System.currentTimeMillis() - armed > 8000);
        // The successful retry went to the primary host, so the backup preference was reset.
        assertFalse(ForecastService.getUseBackupServer());
    }

    @Test
    public void serverTimestampSyncsClock() throws Exception {
        Servers.Scripted skewed = new Servers.Scripted(PRIMARY);
        skewed.body = Servers.doc();
        // A server time one hour behind the device must mark the clock as wrong; the default
        // answer afterwards must mark it right again.
        skewed.headers = "Server-Timestamp: " + (System.currentTimeMillis() / 1000 - 3600) + "\r\n";
        fetch();
        assertFalse(ServerClock.isTimeCorrect());
        Servers.routes.clear();
        fetch();
        assertTrue(ServerClock.isTimeCorrect());
    }

    @Test
    public void newerLastUpdatedFlagsStaleImage() throws Exception {
        Servers.Scripted server = new Servers.Scripted(PRIMARY);
        SharedPreferences flags = activity.getSharedPreferences("ImageInvalidation", Context.MODE_PRIVATE);
        server.body = Servers.doc("images", "[{\"id\":\"3\",\"lastUpdated\":1000}]");
        fetch();
        // The first lastUpdated seen for an id already sets its flag.
        assertTrue(flags.getBoolean("3", false));
        flags.edit().clear().commit();   // as the image adapters do once they reload
        fetch();
        // An unchanged lastUpdated of 1000 must not set the flag again; only a newer one, 2000
        // below, does.
        assertFalse(flags.contains("3"));
        server.body = Servers.doc("images", "[{\"id\":\"3\",\"lastUpdated\":2000}]");
        fetch();
        assertTrue(flags.getBoolean("3", false));
    }

    @Test
    public void viewingReportPostsAndReturnsVerdict() throws Exception {
        // The default answer counts as accepted.
        assertTrue(ForecastService.submitViewingReport(activity, false));
        List<String> posts = Servers.logged("POST https://" + PRIMARY + "/app-apis/aurora/viewing.php");
        String post = posts.get(posts.size() - 1);
        // The post carries the coordinates as they were saved, without padding, and ends with c=1.
        assertTrue(post, post.contains("latitude=69.65&longitude=18.96") && post.endsWith("&c=1"));

        Servers.Scripted refusing = new Servers.Scripted(PRIMARY, BACKUP);
        refusing.body = "0";
        assertFalse(ForecastService.submitViewingReport(activity, false));
        // A "0" answer is a refusal, and both hosts are asked before false comes back.
        assertEquals(2, refusing.count());
    }

    @Test
    public void pushSettingsUploadedOnlyWhenLocationOrSettingsChange() throws Exception {
        // A new token each run, since logged reads the whole log and lines from earlier runs must
        // not count.
        PushRegistration.saveRegistrationId(activity, "token-" + System.nanoTime());
        String token = "pushID=" + PushRegistration.getRegistrationId(activity);
        upload(token, 1);                 // first location
        upload(token, 1);                 // nothing changed
        // Turning next_hour off changes the settings, so a second upload goes out with nextHour=0.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("next_hour", false).commit();
        upload(token, 2);
        assertTrue(last(token).contains("nextHour=0"));
        place(69.70, 18.96);
        Servers.down(PRIMARY);
        Servers.down(BACKUP);
        // Neither host is reached, so the count stays at 2; upload only returns once the semaphore
        // permit is back.
        upload(token, 2);                 // both fail; the permit must still come back
        Servers.routes.clear();
        // The extra header gives each answer a second Content-Length of 100, more than the body,
        // so the responses break off; these requests go to Scripted and are not logged.
        new Servers.Scripted(PRIMARY, BACKUP).headers = "Content-Length: 100\r\n";
        upload(token, 2);                 // both answers break off; so must it
        Servers.routes.clear();
        // Only now does the moved location reach the log, so the failed attempts did not count as
        // sent.
        upload(token, 3);
        assertTrue(last(token).contains("lat=69.7&long=18.96"));
        // Nothing has changed since the successful upload, so nothing is sent.
        upload(token, 3);
    }

    void upload(String token, int expected) throws Exception {
        ForecastService.scheduleNotificationUpdate(activity, false);
        long until = System.currentTimeMillis() + 1500;
        // Waits at least 1.5 s, so an upload has time to start and take the permit, and then until
        // the single permit is free again.
        Servers.await(() -> System.currentTimeMillis() > until && ForecastService.updateSemaphore.availablePermits() == 1);
        assertEquals(expected, Servers.logged(token).size());
    }

    String last(String token) throws Exception {
        // Lines come in log order, so the last one is the newest upload.
        List<String> lines = Servers.logged(token);
        return lines.get(lines.size() - 1);
    }
}
