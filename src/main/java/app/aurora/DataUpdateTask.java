/*
 * Last step of the data-update chain, run on the main thread while the update permit is held. It
 * calls SettingsStore.requestForceUpdate and then updateNotifications, which takes over the
 * permit; it releases the permit here only when one of those calls throws.
 */
package app.aurora;

class DataUpdateTask implements Runnable {

    final DataUpdateWorker worker;

    DataUpdateTask(DataUpdateWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        try {
            SettingsStore.requestForceUpdate(worker.runnable.context);
            ForecastService.updateNotifications(worker.runnable.context, worker.runnable.useBackup);
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                ForecastService.updateSemaphore.release();
            } catch (Exception exx) {
                exx.printStackTrace();
            }
        }
    }
}
