/*
 * Middle step of the data-update chain. On its own thread it waits for the shared update permit,
 * then posts DataUpdateTask to the main looper. It releases the permit itself only if posting
 * throws, so a failed post does not leave later updates stuck.
 */
package app.aurora;

import android.os.Handler;
import android.os.Looper;

class DataUpdateWorker implements Runnable {

    final DataUpdateRunnable runnable;

    DataUpdateWorker(DataUpdateRunnable runnable) {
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
                handler.post(new DataUpdateTask(this));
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
