/*
 * Tests SettingsActivity's SettingsFragment. Values set through the preference widgets must read
 * back through SettingsStore, each clickable entry must start its intent, and the support report
 * must carry base64-encoded JSON diagnostics. Which entries appear depends on the saved latitude.
 * open optionally saves a custom location and builds the activity. click calls a preference's
 * listener and returns the next activity the application started. recommendUpdate sets
 * ForecastService's private static flag by reflection and must be reset afterwards.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.controllers.PrivacyPolicyActivity;
import com.evlalor.myauroraforecast.controllers.SettingsActivity;
import com.evlalor.myauroraforecast.models.CustomLocation;

import app.aurora.ForecastService;
import app.aurora.LocationHelper;
import app.aurora.SettingsStore;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The application context, which is also what SettingsStore reads in the assertions.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A null latitude saves nothing, so the screen opens with whatever location is already stored.
     */
    private SettingsFragment open(Double latitude) {
        if (latitude != null) {
            CustomLocation place = new CustomLocation();
            place.setLatitude(latitude);
            // The longitude is fixed; the tests only vary the latitude.
            place.setLongitude(20);
            LocationHelper.saveCustomLocation(context, place);
        }
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_content);
    }

    private Intent click(SettingsFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // The listener is called directly instead of performing a click; a preference without a
        // listener throws here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started nothing, as when it only opened a dialog.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachPreferenceIsStoredAndReadBack() {
        SettingsFragment fragment = open(65.0);
        ((ListPreference) fragment.findPreference(SettingsStore.UNIT_OF_MEASURE_KEY)).setValue("km");
        ((ListPreference) fragment.findPreference(SettingsStore.MAP_TYPE_KEY)).setValue("standard");
        ((ListPreference) fragment.findPreference(SettingsStore.NOTIFICATION_SOUND_KEY)).setValue("content://settings/system/alarm_alert");
        ((ListPreference) fragment.findPreference(SettingsStore.DAILY_FORECAST_KEY)).setValue("disabled");
        ((ListPreference) fragment.findPreference(SettingsStore.HIGH_KP_KEY)).setValue("9");
        // Every switch is turned off, so the single assertFalse below fails if any getter still
        // reads true.
        for (String key : new String[]{SettingsStore.SHOW_TOURS_KEY, SettingsStore.NEXT_HOUR_KEY, SettingsStore.NOT_IN_SUMMER_KEY,
                SettingsStore.NOTIFICATION_SOUNDS_KEY, SettingsStore.VIBRATE_KEY}) {
            ((TwoStatePreference) fragment.findPreference(key)).setChecked(false);
        }

        assertEquals("km", SettingsStore.getUnitOfMeasure(context));
        assertEquals("standard", SettingsStore.getMapType(context));
        assertEquals("content://settings/system/alarm_alert", SettingsStore.getNotificationSound(context));
        assertEquals("disabled", SettingsStore.getDailyForecast(context));
        assertEquals("9", SettingsStore.getHighKpValue(context));
        // SHOW_TOURS_KEY is read back through isFlightTabEnabled.
        assertFalse(SettingsStore.isFlightTabEnabled(context) || SettingsStore.isNextHour(context) || SettingsStore.isNotInSummer(context)
                || SettingsStore.areNotificationSoundsEnabled(context) || SettingsStore.isVibrateEnabled(context));
    }

    private static void recommendUpdate(boolean value) throws Exception {
        // The field is private and static, so it is set by reflection with a null target.
        Field recommended = ForecastService.class.getDeclaredField("recommendedUpdate");
        recommended.setAccessible(true);
        recommended.set(null, value);
    }

    @Test
    public void supportReportOpensSupportPageWithEncodedDiagnostics() throws Exception {
        recommendUpdate(false);   // a forecast of an earlier test may have set it
        SettingsFragment fragment = open(null);
        // Query parameter p holds the diagnostics as base64 of UTF-8 JSON.
        Uri page = click(fragment, "report_send").getData();

        // The query is stripped so the base page can be compared on its own.
        assertEquals("https://www.forecastapps.example/faqs/support/session.php", page.buildUpon().clearQuery().toString());
        JSONObject report = new JSONObject(new String(Base64.decode(page.getQueryParameter("p"), Base64.DEFAULT), "UTF-8"));
        assertEquals("9", report.getString("appID"));
        assertEquals("automatic", report.getString("unitOfMeasure"));
        // "-" stands for having no custom location.
        assertEquals("-", report.getString("customLocation"));
    }

    @Test
    public void supportReportGivesWayToUpdateRequiredDialog() throws Exception {
        recommendUpdate(true);
        try {
            SettingsFragment fragment = open(null);
            // No page is opened; an update-required dialog is shown instead, and its positive
            // button leads to the store page.
            assertNull(click(fragment, "report_send"));
            assertEquals("market://details?id=com.evlalor.myauroraforecast",
                    clickDialogButton(DialogInterface.BUTTON_POSITIVE).getDataString());
        } finally {
            // Reset in finally so later tests are not sent to the update dialog.
            recommendUpdate(false);
        }
    }

    @Test
    public void entriesOpenTheirTargets() {
        SettingsFragment fragment = open(null);
        assertEquals("market://details?id=com.evlalor.myauroraforecast", click(fragment, "rate_app").getDataString());
        Intent share = click(fragment, "share_app");
        // The share intent is wrapped in a chooser, and its text ends with the app's link.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://aurora-app.example"));
        assertEquals(PrivacyPolicyActivity.class.getName(), click(fragment, "privacy_policy").getComponent().getClassName());
        assertEquals("https://www.forecastapps.example/faqs/apps/overview.php?app=9", click(fragment, "view_faq").getDataString());
        assertTrue(click(fragment, "more_apps").getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        assertTrue(click(fragment, "report_notifications").getDataString()
                .startsWith("https://forecastapps.example/faqs/android-notifications/index.php?app=9&v=f&type=n&manufacturer="));
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, click(fragment, "notification_redirect").getAction());
        // The coffee entry only opens a dialog; its positive button opens the pro app's store
        // page.
        assertNull(click(fragment, "buy_us_a_coffee"));
        assertEquals("market://details?id=com.evlalor.myauroraforecastpro", clickDialogButton(DialogInterface.BUTTON_POSITIVE).getDataString());
    }

    @Test
    public void summerOptionOnlyNorthOf58AndProCategoryRemoved() {
        // At latitude 50 the summer option is absent.
        assertNull(open(50.0).findPreference(SettingsStore.NOT_IN_SUMMER_KEY));
        // At 58.5 the summer option is present, and the pro category is removed.
        SettingsFragment north = open(58.5);
        assertNotNull(north.findPreference(SettingsStore.NOT_IN_SUMMER_KEY));
        assertNull(north.findPreference("pro_settings"));
    }
}
