/*
 * Stores one long per image id in the "ImageLastUpdated" preferences; needsUpdate compares a
 * server time against it, and markUpdated records it once the image is handled. The static reload
 * flag is a separate signal that shouldReload reads and clears.
 */
package app.aurora;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the server's lastUpdated time of each forecast image, so that ForecastService flags an
 * image as stale only when the server has a newer one. Also carries the one-shot "custom location
 * changed" flag that LocationHelper.saveCustomLocation sets.
 */
public class ImageInvalidator {

    private static final String PREFS = "ImageLastUpdated";
    /**
     * Package-private so that LocationHelper can set it directly; volatile so the write is seen by
     * other threads.
     */
    static volatile boolean reload;

    public static boolean needsUpdate(Context context, String imageId, long lastUpdated) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // An unseen id reads as 0, so any positive time counts as newer. An equal time is not
        // newer: with 1000 stored, 1000 gives false and 1001 gives true.
        return lastUpdated > prefs.getLong(imageId, 0);
    }

    public static void markUpdated(Context context, String imageId, long lastUpdated) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(imageId, lastUpdated).apply();
    }

    /** Reports a custom location change once. */
    public static boolean shouldReload() {
        // The first call after a change returns true, and later calls return false until the flag
        // is set again.
        boolean result = reload;
        reload = false;
        return result;
    }
}
