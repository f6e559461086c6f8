/*
 * Handles Firebase Cloud Messaging callbacks. Each data message's "message" field becomes a
 * notification that opens MainActivity with a WAS_NOTIFIED extra, and each new token is saved and
 * followed by a scheduled notification update. Notification ids come from a counter kept in
 * default shared preferences, so successive alerts are posted as separate notifications. Android
 * 8.0 and later build the notification on a fixed channel id. Older versions use
 * NotificationCompat and pick lights, vibration and sound from the user's settings.
 */
package com.evlalor.myauroraforecast.models;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.controllers.MainActivity;

import java.util.Date;
import java.util.Map;
import java.util.Random;

import app.aurora.ForecastService;
import app.aurora.PushRegistration;
import app.aurora.SettingsStore;

public class NotificationIntentService extends FirebaseMessagingService {

    /**
     * Increments the stored id and persists it, so a stored 41 returns 42. Reaching
     * Integer.MAX_VALUE wraps the id to 0, so it stays non-negative.
     */
    private static int getNextNotificationID(final Context context) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int notificationID = preferences.getInt("PREFERENCE_LAST_NOTIF_ID", 0);
            ++notificationID;
            if (notificationID == Integer.MAX_VALUE) {
                notificationID = 0;
            }
            // apply() writes to disk asynchronously, but the new value is visible in memory at
            // once for the next call.
            preferences.edit().putInt("PREFERENCE_LAST_NOTIF_ID", notificationID).apply();
            return notificationID;
        } catch (final Exception e) {
            // If preferences fail, the id is the current time in seconds modulo Integer.MAX_VALUE
            // plus a random 0–99 offset.
            return (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE) + new Random().nextInt(100);
        }
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        message.getFrom();
        final Map<String, String> data = message.getData();
        // Null when the data payload lacks a "message" key; the notification is built regardless.
        final String msg = data.get("message");

        final NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("WAS_NOTIFIED", true);
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front instead of
        // stacking a new one.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final int notificationId = getNextNotificationID(this);

        // From Android 8.0, notifications need a channel and take their sound and vibration from
        // it, so no defaults are set on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Notification.Builder builder = NotificationBuilders.createNotificationBuilder(this, "com.evlalor.myauroraforecast.alerts")
                    .setSmallIcon(R.mipmap.ic_launcher_notifications)
                    .setContentTitle(getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setStyle(new Notification.BigTextStyle().bigText(msg))
                    .setTicker(msg)
                    .setShowWhen(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentText(msg);

            // The large icon is attached only below Android 13.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round));
            }

            // Request code 0 with FLAG_UPDATE_CURRENT means these notifications share one
            // PendingIntent whose extras are refreshed. A mutability flag is required on Android
            // 12 and later.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            try {
                // Posting is skipped when the user has disabled notifications for the app.
                if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    // The package name as tag, together with the counter id, identifies the
                    // notification, so each post adds a new one rather than replacing the last.
                    notifyManager.notify(getPackageName(), notificationId, builder.build());
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before Android 8.0 there are no channels, so priority and defaults are set on the
            // builder itself.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher_round).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round)).setContentTitle(getString(R.string.app_name)).setStyle(
                    new NotificationCompat.BigTextStyle().bigText(msg)
            ).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setTicker(msg).setShowWhen(true).setWhen(System.currentTimeMillis()).setContentText(msg);

            // The two settings give four combinations, and lights are on in every one.
            if (SettingsStore.isVibrateEnabled(this)) {
                if (SettingsStore.areNotificationSoundsEnabled(this)) {
                    builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                } else {
                    builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                }
            } else {
                if (SettingsStore.areNotificationSoundsEnabled(this)) {
                    builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
                } else {
                    builder.setDefaults(Notification.DEFAULT_LIGHTS);
                }
            }

            try {
                builder.setShowWhen(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            builder.setContentIntent(PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            try {
                notifyManager.notify(getPackageName(), notificationId, builder.build());
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(final String token) {
        System.err.println("Token refresh");

        if (token != null) {
            try {
                if (token.length() > 0) {
                    PushRegistration.saveRegistrationId(getApplicationContext(), token);
                    ForecastService.scheduleNotificationUpdate(getApplicationContext(), false);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
