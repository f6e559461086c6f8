/*
 * Drives one background location update end to end. A resume starts the worker on a real thread.
 * The test waits until the worker has registered for location updates, feeds it a position far
 * from the last one sent, and then waits for the server request that carries the push token and
 * the new coordinates. Location permissions, a saved token and a previous sent location are set up
 * first because the request needs all three. The location helper builds a GPS location stamped
 * with the current time.
 */
package com.evlalor.myauroraforecast.controllers;

import static com.evlalor.myauroraforecast.models.NotificationIntentServiceTest.awaitRequest;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.aurora.LocationHelper;
import app.aurora.PushRegistration;
import aurora.ResumeHandler;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void workerFixReachesServerWhenLocationMoved() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Resets the cached static so that no client built by an earlier test in this JVM carries
        // over.
        ReflectionHelpers.setStaticField(NotificationService.class, "locationClient", null);   // a new process
        // nanoTime keeps the token unique, so awaitRequest cannot match a log line written by
        // another test.
        String token = "worker-" + System.nanoTime();
        PushRegistration.saveRegistrationId(context, token);
        // The last sent position is 60, 10; the later position 64.1, -21.9 differs by over four
        // degrees of latitude and thirty of longitude.
        LocationHelper.saveLastSentLocation(context, location(60.0, 10.0));
        // Unlike the dropping executor in NotificationServiceReceiverTest, this single real thread
        // lets doWork actually run.
        NotificationServiceReceiverTest.startWorkManager(Executors.newSingleThreadExecutor());

        ResumeHandler.onResume(Robolectric.buildActivity(Activity.class).get());
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        // doWork subscribes first, then sleeps 9 s on the worker's thread; the fix need not wait for that
        for (long end = System.currentTimeMillis() + 10000; shadowOf(locationManager).getLocationUpdateListeners().isEmpty(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("worker never subscribed", System.currentTimeMillis() < end);
        }
        shadowOf(locationManager).simulateLocation(location(64.1, -21.9));

        // Matches one logged request holding the token and both coordinates as formatted from the
        // simulated location.
        awaitRequest("notifications.php", "pushID=" + token, "lat=64.1", "long=-21.9");
    }
}
