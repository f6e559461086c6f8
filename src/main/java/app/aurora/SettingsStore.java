/*
 * Each getter reads one setting from the default preferences with its own default.
 * hasSettingsChanged compares five of them, plus the system notification switch, with the
 * "LastSent" snapshot and also honours a force flag. The expected order is buildSyncParams, send,
 * then saveSentSettings with the same map. requestForceUpdate sets the flag so the next check
 * reports a change.
 */
package app.aurora;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationManagerCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Static accessors over the default shared preferences. A separate "LastSent" file keeps a
 * snapshot of the values last sent, which is used to detect changes since then.
 */
public class SettingsStore {

    public static final String SHOW_TOURS_KEY = "show_tours";
    public static final String HIGH_KP_KEY = "high_kp_value";
    public static final String NEXT_HOUR_KEY = "next_hour";
    public static final String NEXT_NIGHT_KEY = "next_night";
    public static final String NOT_IN_SUMMER_KEY = "not_in_summer";
    public static final String DAILY_FORECAST_KEY = "daily_forecast";
    public static final String REDUCE_ON_CELLULAR = "reduce_on_cellular";
    /**
     * FORCE_UPDATE and NOTIFICATIONS_ENABLED are keys in the "LastSent" file, not user settings in
     * the default preferences.
     */
    public static final String FORCE_UPDATE = "force_update";
    public static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
    public static final String MAP_TYPE_KEY = "map_type";
    public static final String UNIT_OF_MEASURE_KEY = "unit_of_measure";
    public static final String NOTIFICATION_SOUND_KEY = "notification_sound";
    public static final String NOTIFICATION_SOUNDS_KEY = "notification_sounds";
    public static final String VIBRATE_KEY = "notification_vibrate";


    public static boolean isFlightTabEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_TOURS_KEY, true);
    }

    public static String getDailyForecast(Context context) {
        // The value is stored and compared as a string, so "7" and "07" count as different.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(DAILY_FORECAST_KEY, "7");
    }

    public static String getHighKpValue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(HIGH_KP_KEY, "7");
    }

    public static boolean isNextHour(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NEXT_HOUR_KEY, true);
    }

    public static boolean getNextNight(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NEXT_NIGHT_KEY, true);
    }

    public static boolean isNotInSummer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOT_IN_SUMMER_KEY, true);
    }

    public static boolean getReduceOnCellular(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(REDUCE_ON_CELLULAR, false);
    }

    /** "satellite", "standard", or anything else for hybrid. */
    public static String getMapType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(MAP_TYPE_KEY, "hybrid");
    }

    /** "automatic" (miles in the US and GB), "miles", or anything else for kilometres. */
    public static String getUnitOfMeasure(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(UNIT_OF_MEASURE_KEY, "automatic");
    }

    public static String getNotificationSound(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(NOTIFICATION_SOUND_KEY, "content://settings/system/notification_sound");
    }

    public static boolean areNotificationSoundsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATION_SOUNDS_KEY, true);
    }

    public static boolean isVibrateEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(VIBRATE_KEY, true);
    }


    /**
     * Returns true if any of the five compared settings or the system notification switch differs from the snapshot, or if the force
     * flag is set. Tours and cellular settings are not compared, so changing them alone never
     * reports a change.
     */
    public static boolean hasSettingsChanged(Context context) {

        SharedPreferences lastSent = context.getSharedPreferences("LastSent", Context.MODE_PRIVATE);

        String dailyForecast = getDailyForecast(context);
        String highKP = getHighKpValue(context);
        boolean nextHour = isNextHour(context);
        boolean nextNight = getNextNight(context);
        boolean notInSummer = isNotInSummer(context);
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

        // Before anything has been saved these read "", which never equals the live defaults, so
        // the first check after install always reports a change.
        String lastDailyForecast = lastSent.getString(DAILY_FORECAST_KEY, "");
        String lastHighKP = lastSent.getString(HIGH_KP_KEY, "");
        // Snapshot booleans default to true, the same as the live defaults. A missing boolean
        // snapshot therefore only counts as changed once the live value is false.
        boolean wasNextHour = lastSent.getBoolean(NEXT_HOUR_KEY, true);
        boolean wasNextNight = lastSent.getBoolean(NEXT_NIGHT_KEY, true);
        boolean wasNotInSummer = lastSent.getBoolean(NOT_IN_SUMMER_KEY, true);
        // Off-system notifications are sent as "disabled", so turning them back on counts too.
        boolean wasEnabled = lastSent.getBoolean(NOTIFICATIONS_ENABLED, true);
        // The force flag is set by requestForceUpdate and cleared by saveSentSettings.
        boolean mustRefresh = lastSent.getBoolean(FORCE_UPDATE, false);

        // Any single difference, or the force flag alone, returns true.
        if (!dailyForecast.equals(lastDailyForecast) ||
            !highKP.equals(lastHighKP) ||
            nextHour != wasNextHour ||
            nextNight != wasNextNight ||
            notInSummer != wasNotInSummer ||
            enabled != wasEnabled ||
            mustRefresh)
            return true;

        return false;
    }

    /**
     * Snapshot of the compared values, taken when an upload is built.
     */
    public static Map<String, ?> buildSyncParams(Context context) {
        // The notification switch is read now, when the snapshot is built. A change between
        // building and saving therefore shows up at the next check.
        Map<String, Object> params = new HashMap<>();
        params.put(DAILY_FORECAST_KEY, getDailyForecast(context));
        params.put(HIGH_KP_KEY, getHighKpValue(context));
        params.put(NEXT_HOUR_KEY, isNextHour(context));
        params.put(NEXT_NIGHT_KEY, getNextNight(context));
        params.put(NOT_IN_SUMMER_KEY, isNotInSummer(context));
        params.put(NOTIFICATIONS_ENABLED, NotificationManagerCompat.from(context).areNotificationsEnabled());
        return params;
    }

    /**
     * Call this once a snapshot has been sent. It stores it as the new snapshot and clears the
     * force flag, so the next check compares values only.
     */
    public static void saveSentSettings(Context context, Map<String, ?> params) {
        SharedPreferences lastSentSettings = context.getSharedPreferences("LastSent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = lastSentSettings.edit();
        // The map must hold all six keys with these types; a missing boolean throws when it is
        // unboxed.
        editor.putString(DAILY_FORECAST_KEY, (String) params.get(DAILY_FORECAST_KEY));
        editor.putString(HIGH_KP_KEY, (String) params.get(HIGH_KP_KEY));
        editor.putBoolean(NEXT_HOUR_KEY, (Boolean) params.get(NEXT_HOUR_KEY));
        editor.putBoolean(NEXT_NIGHT_KEY, (Boolean) params.get(NEXT_NIGHT_KEY));
        editor.putBoolean(NOT_IN_SUMMER_KEY, (Boolean) params.get(NOT_IN_SUMMER_KEY));
        editor.putBoolean(NOTIFICATIONS_ENABLED, (Boolean) params.get(NOTIFICATIONS_ENABLED));
        // Clearing the flag here means a forced upload happens once per request.
        editor.putBoolean(FORCE_UPDATE, false); // Reset this to false
        // apply writes in the background, whereas requestForceUpdate uses commit.
        editor.apply();
    }

    /**
     * Makes the next hasSettingsChanged return true whatever the values are. The write
     * uses commit, so it is on disk before this returns.
     */
    public static void requestForceUpdate(Context context) {
        SharedPreferences lastSentSettings = context.getSharedPreferences("LastSent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = lastSentSettings.edit();
        editor.putBoolean(FORCE_UPDATE, true);
        // commit returns only after the write, so the flag is stored before the caller goes on.
        editor.commit();
    }
}
