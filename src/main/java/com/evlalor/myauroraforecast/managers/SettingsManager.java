package com.evlalor.myauroraforecast.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static accessors over the default shared preferences. A separate "LastSent" file keeps a
 * snapshot of the values last sent, which is used to detect changes since then.
 */
public class SettingsManager {

    public static final String SHOW_TOURS_KEY = "show_tours";
    public static final String HIGH_KP_KEY = "high_kp_value";
    public static final String NEXT_HOUR_KEY = "next_hour";
    public static final String NEXT_NIGHT_KEY = "next_night";
    public static final String NOT_IN_SUMMER_KEY = "not_in_summer";
    public static final String DAILY_FORECAST_KEY = "daily_forecast";
    public static final String REDUCE_ON_CELLULAR = "reduce_on_cellular";
    public static final String FORCE_UPDATE = "force_update";


    public static boolean getShowTours(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_TOURS_KEY, true);
    }

    public static String getDailyForecast(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(DAILY_FORECAST_KEY, "7");
    }

    public static String getHighKP(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(HIGH_KP_KEY, "7");
    }

    public static boolean getNextHour(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NEXT_HOUR_KEY, true);
    }

    public static boolean getNextNight(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NEXT_NIGHT_KEY, true);
    }

    public static boolean getNotInSummer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOT_IN_SUMMER_KEY, true);
    }

    public static boolean getReduceOnCellular(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(REDUCE_ON_CELLULAR, false);
    }


    /**
     * Returns true if any of the five compared settings differs from the snapshot, or if the force
     * flag is set. Tours and cellular settings are not compared, so changing them alone never
     * reports a change.
     */
    public static boolean getHasChangedSinceLastUpdate(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences lastSent = context.getSharedPreferences("LastSent",0);

        String dailyForecast = getDailyForecast(context);
        String highKP = getHighKP(context);
        boolean nextHour = getNextHour(context);
        boolean nextNight = getNextNight(context);
        boolean notInSummer = getNotInSummer(context);

        String lastDailyForecast = lastSent.getString(DAILY_FORECAST_KEY, "");
        String lastHighKP = lastSent.getString(HIGH_KP_KEY, "");
        // Snapshot booleans default to true, the same as the live defaults. A missing boolean
        // snapshot therefore only counts as changed once the live value is false.
        boolean wasNextHour = lastSent.getBoolean(NEXT_HOUR_KEY, true);
        boolean wasNextNight = lastSent.getBoolean(NEXT_NIGHT_KEY, true);
        boolean wasNotInSummer = lastSent.getBoolean(NOT_IN_SUMMER_KEY, true);
        // The force flag is set by refreshLastSent and cleared by setLastSentValues.
        boolean mustRefresh = lastSent.getBoolean(FORCE_UPDATE, false);

        if (!dailyForecast.equals(lastDailyForecast) ||
            !highKP.equals(lastHighKP) ||
            nextHour != wasNextHour ||
            nextNight != wasNextNight ||
            notInSummer != wasNotInSummer ||
            mustRefresh)
            return true;

        return false;
    }

    /**
     * Call this once the current values have been sent. It stores them as the new snapshot and
     * clears the force flag, so the next check compares values only.
     */
    public static void setLastSentValues(Context context) {
        SharedPreferences lastSentSettings = context.getSharedPreferences("LastSent",0);
        SharedPreferences.Editor editor = lastSentSettings.edit();
        editor.putString(DAILY_FORECAST_KEY, getDailyForecast(context));
        editor.putString(HIGH_KP_KEY, getHighKP(context));
        editor.putBoolean(NEXT_HOUR_KEY, getNextHour(context));
        editor.putBoolean(NEXT_NIGHT_KEY, getNextNight(context));
        editor.putBoolean(NOT_IN_SUMMER_KEY, getNotInSummer(context));
        editor.putBoolean(FORCE_UPDATE, false); // Reset this to false
        editor.apply();
    }

    /**
     * Makes the next getHasChangedSinceLastUpdate return true whatever the values are. The write
     * uses commit, so it is on disk before this returns.
     */
    public static void refreshLastSent(Context context) {
        SharedPreferences lastSentSettings = context.getSharedPreferences("LastSent",0);
        SharedPreferences.Editor editor = lastSentSettings.edit();
        editor.putBoolean(FORCE_UPDATE, true);
        editor.commit();
    }
}
