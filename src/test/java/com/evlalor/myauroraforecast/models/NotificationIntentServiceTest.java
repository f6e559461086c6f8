/*
 * Tests the push service. An incoming message becomes a notification on the alerts channel that
 * opens MainActivity with WAS_NOTIFIED. The channel follows the sound and vibrate settings. A new
 * token is saved and sent to the server, together with the old token when it replaces one. The
 * service is built through Robolectric and its callbacks are called directly. awaitRequest is
 * shared with other tests: it polls the request log named by the standin.log property, idling the
 * main looper on each pass, and returns the first line containing every given part.
 */
package com.evlalor.myauroraforecast.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.evlalor.myauroraforecast.controllers.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.aurora.PushRegistration;
import app.aurora.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class NotificationIntentServiceTest {
    /**
     * This channel id is checked on both the posted notification and the channel created by
     * initPushNotifications.
     */
    private static final String CHANNEL = "com.evlalor.myauroraforecast.alerts";
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

    /** The push service's own callbacks stand for Firebase, which cannot be had here. */
    private NotificationIntentService service() {
        return Robolectric.buildService(NotificationIntentService.class).create().get();
    }

    @Test
    public void messageShowsAlertThatOpensMainActivity() {
        // initPushNotifications runs first so the channel exists before a message arrives.
        PushRegistration.initPushNotifications(Robolectric.buildActivity(Activity.class).get());
        // Only a message data entry is supplied; its value becomes the notification text.
        service().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("message", "Aurora likely tonight").build());

        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals(CHANNEL, notification.getChannelId());
        assertEquals("Aurora likely tonight", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL);
        // With default settings the channel vibrates and has a sound; the next test turns both
        // off.
        assertTrue(channel.shouldVibrate());
        assertNotNull(channel.getSound());

        // getSavedIntent recovers the intent inside the PendingIntent so its target and extra can
        // be checked.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("WAS_NOTIFIED", false));
    }

    @Test
    public void alertChannelFollowsSoundAndVibrateSettings() {
        // The settings are written before the channel is created, since the channel takes them
        // when it is set up.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("notification_sounds", false).putBoolean("notification_vibrate", false).commit();
        PushRegistration.initPushNotifications(Robolectric.buildActivity(Activity.class).get());

        NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL);
        assertFalse(channel.shouldVibrate());
        assertNull(channel.getSound());
    }

    @Test
    public void newTokenIsSavedAndSentWithSettings() throws Exception {
        // nanoTime makes the token unique, so a log line from another test cannot match.
        String token = "token-" + System.nanoTime();
        service().onNewToken(token);

        assertEquals(token, PushRegistration.getRegistrationId(context));
        String sent = awaitRequest("notifications.php", "pushID=" + token);
        // The sent line is the assertion message, so a failure shows what was actually logged.
        assertTrue(sent, sent.contains("dailyForecast=") && sent.contains("highKPValue="));
    }

    @Test
    public void refreshedTokenIsSentAtOnceWithTheOneItReplaces() throws Exception {
        String first = "first-" + System.nanoTime(), second = "second-" + System.nanoTime();
        // Saved twice with the same value; the assertion shows that re-saving an equal token
        // leaves no old id.
        PushRegistration.saveRegistrationId(context, first);
        PushRegistration.saveRegistrationId(context, first);
        assertEquals("", PushRegistration.getOldRegistrationId(context));
        // Marking the current settings as already sent leaves the token change as the only reason
        // for the request.
        SettingsStore.saveSentSettings(context, SettingsStore.buildSyncParams(context));   // all sent before

        service().onNewToken(second);

        // Replacing first with second moves first into the old id.
        assertEquals(first, PushRegistration.getOldRegistrationId(context));
        awaitRequest("notifications.php", "pushID=" + second, "oldID=" + first);
    }

    /** The stand-in server's log line of the request that holds all the parts, waited for up to 20 s. */
    public static String awaitRequest(String... parts) throws Exception {
        // Checks every 50 ms for up to 20 s; a log file that does not exist yet counts as having
        // no lines.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Path log = Paths.get(System.getProperty("standin.log"));
            for (String line : Files.exists(log) ? Files.readAllLines(log) : List.<String>of()) {
                boolean all = true;
                // all stays true only if every part is in the line; the order of the parts does
                // not matter.
                for (String part : parts) all &= line.contains(part);
                if (all) return line;
            }
        }
        // The message lists the parts sought, so a failure shows which request never arrived.
        throw new AssertionError("no request with " + String.join(", ", parts));
    }
}
