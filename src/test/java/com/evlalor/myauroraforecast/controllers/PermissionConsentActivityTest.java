/*
 * Steps through the onboarding consent screen one step at a time and checks the chain of steps,
 * the final completion state and the analytics events queued along the way; a second test checks
 * the privacy link in the screen's text. Each step is a fresh activity built from an intent
 * carrying a nextStep extra. answer taps a button, lets the main looper run for a second, and
 * reads the nextStep of the activity that was started. Before each test the static step and
 * Onboarding's pending events are reset, since both live for the whole JVM and would leak between
 * tests.
 */
package com.evlalor.myauroraforecast.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.evlalor.myauroraforecast.R;

import app.aurora.Onboarding;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionConsentActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void firstLaunch() throws Exception {
        // the step is kept in a static field for the process; a first launch finds it unset
        Field step = PermissionConsentActivity.class.getDeclaredField("nextStep");
        // The field is private, so reflection must open it before the static can be set to null.
        step.setAccessible(true);
        step.set(null, null);
        // Called only to drain events left by earlier tests, so the list asserted later holds just
        // this test's events.
        Onboarding.takePending();
    }

    /** Opens the step, taps its button (or Skip) and returns the step it moves on to. */
    private String answer(Intent intent, int button) {
        PermissionConsentActivity activity = Robolectric.buildActivity(PermissionConsentActivity.class, intent).setup().get();
        activity.findViewById(button).performClick();
        // Advances the main looper clock by one second so that delayed posts from the click run
        // before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        // A null result means the step started no further activity, as for the finish step.
        return next == null ? null : next.getStringExtra("nextStep");
    }

    private Intent step(String name) {
        return new Intent(app, PermissionConsentActivity.class).putExtra("nextStep", name);
    }

    @Test
    public void onboardingWalksItsStepsAndEndsComplete() {
        assertEquals("location", answer(null, R.id.permission_button));
        // Granted before the location step is answered, which is why that step's event ends in
        // yes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("location-background", answer(step("location"), R.id.permission_button));
        // Skip on the background step produces the _skip event and is why isSkipped is true at the
        // end.
        assertEquals("notifications", answer(step("location-background"), R.id.skip_button));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("finish", answer(step("notifications"), R.id.permission_button));
        // The finish step starts nothing further and leaves onboarding marked complete.
        assertEquals(null, answer(step("finish"), R.id.permission_button));

        assertTrue(Onboarding.isOnboardingComplete(app));
        assertTrue(Onboarding.isSkipped());
        assertEquals(Arrays.asList("permission_location_new_yes", "permission_background_location_new_skip",
                "permission_notifications_new_yes", "onboarding_complete"), Onboarding.takePending());
    }

    @Test
    public void privacyLinkOpensPrivacyPolicy() {
        PermissionConsentActivity activity = Robolectric.buildActivity(PermissionConsentActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.permission_text);
        // Takes the first URLSpan in the text as the privacy link.
        URLSpan link = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0];
        assertEquals("https://www.forecast-primary.example/privacy?t=an-fr-15", link.getURL());

        ((PrivacyPolicyLinkMethod) text.getMovementMethod()).onLinkClicked(link.getURL());
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
