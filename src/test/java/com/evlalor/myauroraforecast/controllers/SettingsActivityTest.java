/*
 * Two checks of the settings screen. First, changing a notification preference sends the settings
 * to the server, and once the reply is accepted the sent value is stored. Second, the screen is
 * locked to portrait, its toolbar opens the pro screen marked as a user choice, and its navigation
 * button finishes the activity. The first test polls shared preferences because the sync finishes
 * asynchronously, then confirms the POST in the request log named by the standin.log property.
 */
package com.evlalor.myauroraforecast.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;

import com.evlalor.myauroraforecast.R;

import app.aurora.PushRegistration;
import app.aurora.SettingsStore;
import app.fragments.SettingsFragment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void changedNotificationSettingIsSentToTheServer() throws Exception {
        // A saved token is needed because the request is sent with it as pushID.
        PushRegistration.saveRegistrationId(context, "settings-test-token");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment is looked up in the settings_content container to reach its preferences.
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_content);

        ((ListPreference) fragment.findPreference(SettingsStore.HIGH_KP_KEY)).setValue("5");

        // the server's "1" makes the app keep what it sent
        SharedPreferences lastSent = context.getSharedPreferences("LastSent", Context.MODE_PRIVATE);
        // Waits up to 20 s; each pass advances the main looper by 50 ms of simulated time and
        // sleeps 20 ms of real time, so both background and posted work can finish.
        long end = System.currentTimeMillis() + 20_000;
        while (!"5".equals(lastSent.getString(SettingsStore.HIGH_KP_KEY, "")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals("5", lastSent.getString(SettingsStore.HIGH_KP_KEY, ""));
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.log"))));
        // (?s) lets .* cross newlines so the request may sit anywhere in the log, while [^\n]*
        // keeps pushID and highKPValue=5 on the same line.
        assertTrue(log.matches("(?s).*POST https://www.forecast-server.example/app-apis/aurora/notifications.php\tpushID=settings-test-token&[^\n]*highKPValue=5.*"));
    }

    @Test
    public void toolbarOpensProScreenAndGoesBackInPortrait() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // The toolbar is taken as the first child of settings_layout.
        Toolbar toolbar = (Toolbar) ((ViewGroup) activity.findViewById(R.id.settings_layout)).getChildAt(0);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.removeads, 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProUpgradeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("userInitiated", false));

        // The navigation button is found as the ImageButton whose drawable is the toolbar's
        // navigation icon, then clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
