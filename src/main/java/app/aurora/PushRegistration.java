/*
 * Stores the messaging token and the token it replaced in the "PushRegistration" preferences.
 * saveRegistrationId moves a changed token into the old slot and forces the next settings upload.
 * initPushNotifications creates the alert channel from the sound and vibrate settings, then asks
 * Firebase for a token and, on success, saves it and schedules the upload.
 */
package app.aurora;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.evlalor.myauroraforecast.R;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The push token, kept in the "PushRegistration" preferences with the one it replaced, which the
 * server gets as oldID so that it can drop it.
 */
public class PushRegistration {

    /**
     * The channel id identifies the alert channel to the system; notifications must use the same
     * id.
     */
    private static final String CHANNEL_ID = "com.evlalor.myauroraforecast.alerts";
    private static final String PREFS = "PushRegistration";

    /** The current token, or "" before one is known. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "");
    }

    /** The token the current one replaced, or "". */
    public static String getOldRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("old_registration_id", "");
    }

    /**
     * Stores a token; a different stored token becomes the old one. A new token makes the next
     * push-settings upload go out even when the settings and location did not change.
     */
    public static void saveRegistrationId(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // An empty string means no token has been stored yet.
        String current = prefs.getString("registration_id", "");
        SharedPreferences.Editor editor = prefs.edit().putString("registration_id", token);
        // Stored A and new B makes old A. Stored "" and new B leaves the old slot untouched, and
        // stored A with new A changes nothing.
        if (current.length() > 0 && !current.equals(token)) {
            editor.putString("old_registration_id", current);
        }
        // commit, so the new token is on disk before the forced update is requested.
        editor.commit();
        // A first token also counts as changed, since "" differs from it.
        if (!current.equals(token)) {
            SettingsStore.requestForceUpdate(context);
        }
    }

    /**
     * Creates the alerts channel with the sound and vibrate settings, then asks Firebase for the
     * token and sends it with the push settings.
     */
    public static void initPushNotifications(Activity activity) {
        // The application context is captured by the async listener, so the activity is not kept
        // alive by it.
        final Context context = activity.getApplicationContext();
        try {
            // Notification channels exist only from Android O; older versions skip straight to the
            // token request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.enableVibration(SettingsStore.isVibrateEnabled(context));
                if (!SettingsStore.areNotificationSoundsEnabled(context)) {
                    // A null sound makes the channel silent.
                    channel.setSound(null, null);
                } else {
                    channel.setSound(Uri.parse(SettingsStore.getNotificationSound(context)), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }
                // Android keeps the user-visible settings of an existing channel, so re-creating
                // it with changed preferences does not change its sound or vibration.
                context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Fails while Firebase is not set up in this process; the token then comes only
            // through NotificationIntentService.onNewToken.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                // Null or empty tokens are ignored and nothing is saved or scheduled.
                if (token != null && token.length() > 0) {
                    saveRegistrationId(context, token);
                    ForecastService.scheduleNotificationUpdate(context, false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
