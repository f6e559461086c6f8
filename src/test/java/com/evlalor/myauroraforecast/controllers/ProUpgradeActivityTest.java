/*
 * Checks the upgrade screen's logging. When the user opens the screen and taps the button twice,
 * it opens the store listing and logs a single yes event. When the screen opens unprompted and is
 * closed with back, it logs a no event. Events are read from AdManager's private events list by
 * reflection. Each test compares the list's size and last entry before and after, because the list
 * belongs to a shared instance and may already hold entries from other tests.
 */
package com.evlalor.myauroraforecast.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evlalor.myauroraforecast.R;

import app.aurora.AdManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProUpgradeActivityTest {

    @SuppressWarnings("unchecked")
    private static List<String> loggedEvents() throws Exception {
        Field events = AdManager.class.getDeclaredField("events");
        events.setAccessible(true);
        // Copied into a new list so the before snapshot does not change as later events are added.
        return new ArrayList<>((List<String>) events.get(AdManager.getInstance(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void opensStoreListingAndLogsYesOnce() throws Exception {
        List<String> before = loggedEvents();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProUpgradeActivity.class).putExtra("userInitiated", true);
        ProUpgradeActivity activity = Robolectric.buildActivity(ProUpgradeActivity.class, intent).setup().get();

        activity.findViewById(R.id.permission_button).performClick();
        // The second tap and the back press check the once rule: neither may add another event.
        activity.findViewById(R.id.permission_button).performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();

        // The store intent carries a market: URI for the pro package.
        assertEquals("market://details?id=com.skyvendor.myauroraforecastpro", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        List<String> logged = loggedEvents();
        assertEquals(before.size() + 1, logged.size());
        assertEquals("pro_upgrade_user_init_yes", logged.get(logged.size() - 1));
    }

    @Test
    public void backLogsNoForAnUnaskedScreen() throws Exception {
        List<String> before = loggedEvents();
        // No userInitiated extra is given, so back on this screen logs the no event.
        ProUpgradeActivity activity = Robolectric.buildActivity(ProUpgradeActivity.class).setup().get();
        activity.getOnBackPressedDispatcher().onBackPressed();

        assertTrue(activity.isFinishing());
        List<String> logged = loggedEvents();
        assertEquals(before.size() + 1, logged.size());
        assertEquals("pro_upgrade_new_no", logged.get(logged.size() - 1));
    }
}
