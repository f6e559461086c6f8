/*
 * Returns one lasting random UUID per installation, created on the first call and read back from
 * private preferences on every later call.
 */
package app.aurora;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id for this installation, made on first use and kept in the preferences. It is sent
 * as App-User-ID and userID.
 */
public class UserIdentity {

    private static final String PREFS = "UserIdentity";
    private static final String KEY = "user_id";

    /**
     * Synchronized so two first calls in this process cannot make two ids; apply() updates the
     * in-memory preferences at once, so the second caller reads the first one's id.
     */
    public static synchronized String getOrCreateUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
