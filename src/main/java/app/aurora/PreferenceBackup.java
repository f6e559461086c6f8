/*
 * Tells BackupManager that data has changed; the system then runs the backup later at a time it
 * chooses, and nothing is sent from here.
 */
package app.aurora;

import android.app.backup.BackupManager;
import android.content.Context;

/**
 * Asks Android's backup service to back up the app's preferences.
 */
public class PreferenceBackup {

    public static void backupAllPreferences(Context context) {
        new BackupManager(context).dataChanged();
    }
}
