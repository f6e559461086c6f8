/*
 * Onboarding completion is a boolean in the default preferences and survives restarts, while
 * "skipped" is a static flag that resets with the process. Events are appended to an in-memory
 * list and drained in one step by takePending. Both list methods lock on the class.
 */
package app.aurora;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding state: completion is kept in the preferences, "skipped" lasts for the process, and
 * the analytics events raised during onboarding wait in a queue until AdManager logs them.
 */
public class Onboarding {

    private static final String COMPLETE_KEY = "onboarding_complete";
    /**
     * Never cleared in this class; only a new process resets it.
     */
    private static volatile boolean skipped;
    /**
     * Accessed only inside the synchronized methods below.
     */
    private static final List<String> pending = new ArrayList<>();

    public static boolean isOnboardingComplete(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(COMPLETE_KEY, false);
    }

    public static void markOnboardingComplete(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(COMPLETE_KEY, true).apply();
    }

    public static boolean isSkipped() {
        return skipped;
    }

    public static void markSkipped() {
        skipped = true;
    }

    public static synchronized void addPending(String event) {
        pending.add(event);
    }

    /** Empties the queue and returns what it held. */
    public static synchronized List<String> takePending() {
        // Copy and clear happen under one lock, so no event is lost or returned twice between
        // them; an empty queue gives an empty list.
        List<String> events = new ArrayList<>(pending);
        pending.clear();
        return events;
    }
}
