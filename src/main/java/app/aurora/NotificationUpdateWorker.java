/*
 * Middle step of the notification-update chain. On its own thread it waits for the shared update
 * permit, then posts NotificationUpdateTask to the main looper. It releases the permit itself only
 * if posting throws.
 */
package app.aurora;

import android.os.Handler;
import android.os.Looper;

class NotificationUpdateWorker implements Runnable {

    final NotificationUpdateRunnable runnable;

    NotificationUpdateWorker(NotificationUpdateRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            // Blocks this background thread until any running data or notification update has
            // given the single permit back.
            ForecastService.updateSemaphore.acquire();
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new NotificationUpdateTask(this));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    ForecastService.updateSemaphore.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
