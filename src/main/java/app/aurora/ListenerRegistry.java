package app.aurora;

import com.evlalor.myauroraforecast.models.ForecastImage;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static registry of update callbacks. Data events and the ad layer's reset go to the same
 * listeners; register and unregister are the same list as addListener and removeListener.
 */
public class ListenerRegistry {

    public interface Lifecycle {
        void onDataUpdated();
        void onDataUpdatedWithLocation();
        void onReset();
    }

    public interface ImageListener {
        void onImageReady(ForecastImage image);
    }

    private static CopyOnWriteArrayList<Lifecycle> listeners;

    public static void addListener(Lifecycle listener) {
        if (listeners == null)
            listeners = new CopyOnWriteArrayList<>();

        // Duplicates are ignored, so each listener is called once per event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(Lifecycle listener) {
        if (listeners == null)
            listeners = new CopyOnWriteArrayList<>();

        listeners.remove(listener);
    }

    public static void register(Lifecycle listener) {
        addListener(listener);
    }

    public static void unregister(Lifecycle listener) {
        removeListener(listener);
    }

    public static void notifyDataUpdated() {
        // The inner catch keeps one failing listener from skipping the rest. The loop runs over a
        // snapshot, so a listener may add or remove listeners, on any thread, while it runs.
        try {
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
    public static void notifyReset() {
        try {
            if (listeners != null)
                for (Lifecycle listener : listeners)
                    try {
                        listener.onReset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
