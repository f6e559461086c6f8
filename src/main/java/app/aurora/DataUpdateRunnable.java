/*
 * First step of the data-update chain. On the main thread it creates the shared one-permit update
 * semaphore if it is still null. It then starts a new thread for DataUpdateWorker, so waiting for
 * the permit never blocks the main thread.
 */
package app.aurora;

import android.content.Context;

import java.util.concurrent.Semaphore;

class DataUpdateRunnable implements Runnable {

    final Context context;
    final boolean useBackup;

    DataUpdateRunnable(Context context, boolean backup) {
        this.context = context;
        this.useBackup = backup;
    }

    @Override
    public void run() {
        try {
            if (ForecastService.updateSemaphore == null) {
                ForecastService.updateSemaphore = new Semaphore(1);
            }
            new Thread(new DataUpdateWorker(this)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
