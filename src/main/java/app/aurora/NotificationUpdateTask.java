/*
 * Last step of the notification-update chain, run on the main thread with the permit held. It
 * calls updateNotifications, which takes over the permit, and releases the permit here only when
 * that call throws.
 */
package app.aurora;

class NotificationUpdateTask implements Runnable {

    final NotificationUpdateWorker worker;

    NotificationUpdateTask(NotificationUpdateWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        try {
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
