/*
 * Keeps the screens' Lifecycle callbacks in one static list. Each notify method calls every
 * registered listener in order of registration. Each call is wrapped in its own try/catch, so one
 * listener's exception is printed and the loop goes on. ImageListener is only a callback type
 * declared here and is not stored by the registry.
 */
package app.aurora;

import com.evlalor.myauroraforecast.models.ForecastImage;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static registry of update callbacks. Data events and the ad layer's close go to the same
 * listeners.
 */
public class ListenerRegistry {

    public interface Lifecycle {
        void onDataUpdated();
        void onDataUpdatedWithLocation();
        void onAdClosed();
    }

    public interface ImageListener {
        void onImageClicked(ForecastImage image);
    }

    /**
     * Null until the first add or remove, which is why every notify checks for null.
     */
    private static CopyOnWriteArrayList<Lifecycle> listeners;

    public static void addListener(Lifecycle listener) {
        // The list is created on first use rather than at class load.
        if (listeners == null)
            listeners = new CopyOnWriteArrayList<>();

        // Duplicates are ignored, so each listener is called once per event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(Lifecycle listener) {
        // Creating the list here too means removing a listener before any was added just does
        // nothing.
        if (listeners == null)
            listeners = new CopyOnWriteArrayList<>();

        listeners.remove(listener);
    }

    public static void notifyDataUpdated() {
        // The inner catch keeps one failing listener from skipping the rest. The loop runs over a
        // snapshot, so a listener may add or remove listeners, on any thread, while it runs.
        try {
            // With no listener ever registered, nothing is called.
            if (listeners != null)
                for (Lifecycle listener : listeners)
                    try { listener.onDataUpdated(); } catch (Exception e) { e.printStackTrace(); };

        } catch (Exception e) {e.printStackTrace();}
    }

    public static void notifyDataUpdatedWithLocation() {
        try {
            if (listeners != null)
                for (Lifecycle listener : listeners)
                    try { listener.onDataUpdatedWithLocation(); } catch (Exception e) { e.printStackTrace(); };

        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Called by the ad layer when an ad closes (or is not shown), releasing the screens that wait
     * for it.
     */
    public static void notifyAdClosed() {
        try {
            if (listeners != null)
                for (Lifecycle listener : listeners)
                    try {
                        // An ad that closes, or one that is never shown, both reach listeners
                        // through this single callback.
                        listener.onAdClosed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
