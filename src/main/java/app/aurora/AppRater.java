/*
 * Counts launches in the "AppRater" preferences and, on each call, shows at most one prompt chosen
 * from the new count. Exactly the fifth launch opens the Pro screen unless disableProDialog ran in
 * this process. Otherwise every multiple of ten opens the rating dialog until the "rated" flag is
 * set. Rate and never both set that flag, while later leaves it unset, so the dialog comes back
 * ten launches on. The two note methods share one plain OK dialog.
 */
package app.aurora;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.controllers.ProUpgradeActivity;

/**
 * Launch-count prompts: the Pro upgrade screen once on the 5th launch, and a rating request
 * every 10th launch until the user rates or declines. Also the notes that tell the user which
 * place the alerts now follow.
 */
public class AppRater {

    /**
     * One preferences file holds both the launch count and the "rated" flag that isRatingBlocked
     * reads.
     */
    private static final String PREFS = "AppRater";
    /**
     * Static and not stored, so it starts false again in every new process.
     */
    private static boolean proDialogDisabled;

    /**
     * Each call counts as one launch, so it must run once per launch. For example, calls five, ten
     * and twenty give the Pro screen, rating, rating.
     */
    public static void showAppRaterPrompts(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With no stored count the first call yields 1.
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putInt("launches", launches).apply();
        // The test is equality, so if the Pro prompt is disabled on launch 5 it is never shown
        // automatically later. Five is never a multiple of ten, so the branches never compete.
        if (launches == 5 && !proDialogDisabled) {
            // userInitiated false tells the upgrade screen that it was opened by this prompt and
            // not by the user.
            activity.startActivity(new Intent(activity, ProUpgradeActivity.class).putExtra("userInitiated", false));
        } else if (launches % 10 == 0 && !isRatingBlocked(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.rater_title)
                    .setMessage(R.string.rater_text)
                    .setPositiveButton(R.string.rater_rate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is written before the store is opened, so the prompt stops
                            // whether or not a store page opens.
                            prefs.edit().putBoolean("rated", true).apply();
                            try {
                                // The market scheme needs an app that handles it; when none does,
                                // the web page is opened instead.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                            }
                        }
                    })
                    .setNeutralButton(R.string.rater_later, null)
                    .setNegativeButton(R.string.rater_never, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining writes the same flag as rating, so isRatingBlocked cannot
                            // tell the two apart.
                            prefs.edit().putBoolean("rated", true).apply();
                        }
                    })
                    .show();
        }
    }

    public static void showSpecificNotificationDialog(Activity activity, String placeName) {
        // The place name fills the string's format argument.
        showAlertsNote(activity, activity.getString(R.string.rater_alerts_specific, placeName));
    }

    public static void showLocationNotificationDialog(Activity activity) {
        // Used when alerts follow the device location instead of a named place.
        showAlertsNote(activity, activity.getString(R.string.rater_alerts_location));
    }

    /** True once the user has rated the app or declined to. */
    public static boolean isRatingBlocked(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("rated", false);
    }

    /** Stops the automatic Pro prompt for this process. */
    public static void disableProDialog() {
        proDialogDisabled = true;
    }

    /**
     * The dialog only informs: OK has no action and nothing is stored.
     */
    private static void showAlertsNote(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rater_alerts_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
