package com.evlalor.myauroraforecast.managers;

import java.util.ArrayList;

/**
 * Static registry of update callbacks. Data events go only to listeners, and map events go only to
 * mapListeners.
 */
public class UpdatesManager {

    public interface UpdateInterface {
        void dataUpdated();
        void dataUpdatedWithLocation();
        void mapUpdated();
    }

    private static ArrayList<UpdateInterface> listeners;
    private static ArrayList<UpdateInterface> mapListeners;

    public static void addListener(UpdateInterface listener) {
        if (listeners == null)
            listeners = new ArrayList<>();

        // Duplicates are ignored, so each listener is called once per event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(UpdateInterface listener) {
        if (listeners == null)
            listeners = new ArrayList<>();

        listeners.remove(listener);
    }

    public static void addMapListener(UpdateInterface listener) {
        if (mapListeners == null)
            mapListeners = new ArrayList<>();

        if (!mapListeners.contains(listener)) mapListeners.add(listener);
    }

    public static void removeMapListener(UpdateInterface listener) {
        if (mapListeners == null)
            mapListeners = new ArrayList<>();

        mapListeners.remove(listener);
    }

    public static void dataUpdated() {
        // The inner catch keeps one failing listener from skipping the rest. This outer catch
        // covers list changes during the loop, such as a listener removing itself. That throws
        // ConcurrentModificationException and ends the loop early.
        try {
            if (listeners != null)
                for (UpdateInterface listener : listeners)
                    try { listener.dataUpdated(); } catch (Exception e) { e.printStackTrace(); };

        } catch (Exception e) {e.printStackTrace();}
    }

    public static void dataUpdatedWithLocation() {
        try {
            if (listeners != null)
                for (UpdateInterface listener : listeners)
                    try { listener.dataUpdatedWithLocation(); } catch (Exception e) { e.printStackTrace(); };

        } catch (Exception e) {e.printStackTrace();}
    }

    public static void mapUpdated() {
        try {
            if (mapListeners != null)
                for (UpdateInterface listener : mapListeners)
                    try {
                        listener.mapUpdated();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
