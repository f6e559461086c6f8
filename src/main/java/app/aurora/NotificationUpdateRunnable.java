/*
 * First step of the notification-update chain. On the main thread it creates the shared one-permit
 * update semaphore if it is still null, then starts a new thread for NotificationUpdateWorker, so
 * waiting for the permit never blocks the main thread.
 */
package app.aurora;

import android.content.Context;

import java.util.concurrent.Semaphore;

class NotificationUpdateRunnable implements Runnable {

    final Context context;
    final boolean useBackup;

    NotificationUpdateRunnable(Context context, boolean backup) {
        this.context = context;
        this.useBackup = backup;
    }

    @Override
    public void run() {
        try {
            if (ForecastService.updateSemaphore == null) {
                ForecastService.updateSemaphore = new Semaphore(1);
            }
            new Thread(new NotificationUpdateWorker(this)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
