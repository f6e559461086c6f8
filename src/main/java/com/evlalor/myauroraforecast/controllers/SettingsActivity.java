/*
 * Hosts the app's settings screen and offers two public static helpers: one opens an FAQ web page,
 * and the other gathers device, app, location, permission, ad and notification-setting details for
 * support. onCreate places SettingsFragment into the host layout. onPostCreate then registers a
 * listener on the default shared preferences, locks orientation when a resource flag asks for it,
 * and adds a toolbar whose menu opens the upgrade screen. Each preference change runs
 * ForecastService.scheduleNotificationUpdate on a new background thread, and onDestroy unregisters
 * the listener held in prefs and prefsListener. sendDebugInfo prefers a web hand-off with the
 * report encoded in the URL and falls back to a prefilled email.
 */
package com.evlalor.myauroraforecast.controllers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.evlalor.myauroraforecast.R;

import app.aurora.AdManager;
import app.aurora.ForecastService;
import app.aurora.LocationHelper;
import app.aurora.PushRegistration;
import app.aurora.ServerClock;
import app.aurora.SettingsStore;
import app.aurora.UserIdentity;
import app.fragments.SettingsFragment;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Lint's NewApi check is off for every member of this class, so any call that needs a newer API
 * level than the minimum must be guarded by hand, as the SDK_INT branches in sendDebugInfo are.
 */
@SuppressLint("NewApi")
public class SettingsActivity extends AppCompatActivity {

    /**
     * Set in onPostCreate and read again in onDestroy to unregister; it stays null if the lookup
     * in onPostCreate throws.
     */
    private SharedPreferences prefs;
    /**
     * Kept in a field because SharedPreferences does not hold a strong reference to registered
     * listeners, and because onDestroy must unregister this same instance.
     */
    private OnSharedPreferenceChangeListener prefsListener;

    /**
     * Static, so it outlives any one activity; openFaq sets it to true and nothing in this class
     * resets it.
     */
    private static boolean faqLaunched;

    /**
     * True for every screen size class below xlarge, since it is the plain negation of
     * isLargeScreen.
     */
    private static boolean isSinglePane(Context context) {
        return !isLargeScreen(context);

    }

    /**
     * Masks screenLayout down to its size bits and compares them with XLARGE; the size constants
     * rise small=1, normal=2, large=3, xlarge=4, so a large screen (3) gives false and only xlarge
     * (4) gives true.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Keeps a preference's summary showing the value just chosen, with list preferences showing
     * the entry label rather than the raw stored value.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // newValue must not be null, because toString is called on it unguarded.
            String stringValue = newValue.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not one of the entry values, which
                // clears the summary instead of indexing entries[-1]. For example, values [0,1,2]
                // with entries [Off, Low, High] and a new value of "2" give index 2 and the
                // summary High.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference
                        .setSummary(index >= 0 ? listPreference.getEntries()[index]
                                : null);

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the framework store newValue; returning false would reject the
            // change.
            return true;
        }
    };

    /**
     * Opens a browser on the support page with the report in the URL, or opens an email chooser
     * instead when the backup-server flag is set or when anything in the web path throws before
     * returning.
     */
    public static void sendDebugInfo(final Activity activity) {

        if (!ForecastService.getUseBackupServer()) {

            try {
                // The SDK level and version code are turned into strings with + "", so the report
                // carries them as text.
                final JSONObject jsonObject = new JSONObject();

                jsonObject.put("appID", "9");
                jsonObject.put("appUserID", UserIdentity.getOrCreateUserId(activity));
                jsonObject.put("androidVersion", Build.VERSION.SDK_INT + "");
                // getPackageInfo can throw NameNotFoundException; the outer catch takes it, and
                // the email fallback then runs.
                jsonObject.put("appVersion", activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionName + "");
                jsonObject.put("appVersionCode", activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionCode + "");
                jsonObject.put("lang", Locale.getDefault().getLanguage() + "");
                jsonObject.put("model", String.format("%s %s", Build.MANUFACTURER, Build.MODEL));

                // A real push ID is sent only when a registration ID exists and notifications are
                // enabled; both other cases send "-", so the server cannot tell them apart.
                if (PushRegistration.getRegistrationId(activity).length() > 0) {
                    if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                        jsonObject.put("pushID", PushRegistration.getRegistrationId(activity));
                    } else {
                        jsonObject.put("pushID", "-");
                    }
                } else {
                    jsonObject.put("pushID", "-");
                }

                // Coordinates are formatted with Locale.US to five decimals, so the separator is a
                // dot whatever the device locale; for example, 64.1234567 becomes "64.12346".
                if (LocationHelper.getLastLocation() != null) {
                    jsonObject.put("lastLat",
                            String.format(Locale.US, "%.5f", LocationHelper.getLastLocation().getLatitude()));
                    jsonObject.put("lastLng",
                            String.format(Locale.US, "%.5f", LocationHelper.getLastLocation().getLongitude()));
                } else {
                    jsonObject.put("lastLat", "-");
                    jsonObject.put("lastLng", "-");
                }

                // The same format is used for the last location sent, with "-" for both keys when
                // none is stored.
                if (LocationHelper.loadLastSentLocation(activity) != null) {
                    jsonObject.put("sentLat",
                            String.format(Locale.US, "%.5f", LocationHelper.loadLastSentLocation(activity).getLatitude()));
                    jsonObject.put("sentLng",
                            String.format(Locale.US, "%.5f", LocationHelper.loadLastSentLocation(activity).getLongitude()));
                } else {
                    jsonObject.put("sentLat", "-");
                    jsonObject.put("sentLng", "-");
                }

                String locationPermission = "never";
                boolean preciseLocationPermission = false;

                // On Android 12 and up the level comes from the coarse and background grants: no
                // coarse gives never, coarse without background gives whenInUse, and both give
                // always.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    locationPermission = "always";
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        locationPermission = "never";
                    } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        locationPermission = "whenInUse";
                    }

                    // Only approximate location granted means no precise permission
                    preciseLocationPermission = true;
                    // Precise becomes false only when coarse is granted and fine is not; with no
                    // coarse grant at all, it stays true.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            preciseLocationPermission = false;
                        }
                    }

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android 10 and 11, fine plus background gives always, fine alone gives
                    // whenInUse and no fine gives never, while precise is reported as true
                    // whatever is granted.
                    locationPermission = "always";
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            locationPermission = "whenInUse";
                        }
                    } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        locationPermission = "never";
                    }

                    preciseLocationPermission = true;

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Before Android 10 there is no separate background permission, so the runtime
                    // fine grant alone decides between always and never.
                    locationPermission = "always";
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        locationPermission = "never";
                    }

                    preciseLocationPermission = true;

                } else {
                    // Below Android 6, permissions are granted at install time, so always is
                    // reported without any check.
                    locationPermission = "always";
                    preciseLocationPermission = true;
                }

                // The advertising ID lookup has its own catch, so a failure there drops only the
                // aaid key instead of sending the whole report down the email path.
                try {

                    String aaID = AdManager.getInstance(activity).getAaid();

                    // When the ID is null or empty the key is left out entirely, not set to "-".
                    if (aaID != null) {
                        if (aaID.length() > 0) {
                            jsonObject.put("aaid", aaID);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                jsonObject.put("versionType", "free");

                // Comma-joins the ad network names. needsComma becomes true after the first
                // append, so a comma goes before every later name. For example [A, B, C]
                // gives "A,B,C", and an empty list gives "".
                try {

                    StringBuilder stringBuilder = new StringBuilder();
                    boolean needsComma = false;
                    for (String adNetworkName : AdManager.getInstance(activity).getAdNetworks()) {
                        if (needsComma) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(adNetworkName);
                        needsComma = true;
                    }
                    jsonObject.put("adNetworks", stringBuilder.toString() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                jsonObject.put("locPermission", locationPermission);

                jsonObject.put("preciseLocPermission", preciseLocationPermission);

                // Read again at this point; it was false when this branch was entered.
                jsonObject.put("usingBackupServer", ForecastService.getUseBackupServer());

                // Without a custom location, the single key customLocation is set to "-". With
                // one, the three customLocation* keys are written instead, so the server sees a
                // different set of keys in the two cases.
                if (LocationHelper.loadCustomLocation(activity) != null) {
                    jsonObject.put("customLocationLatitude", LocationHelper.loadCustomLocation(activity).getLatitude());
                    jsonObject.put("customLocationLongitude", LocationHelper.loadCustomLocation(activity).getLongitude());
                    if (LocationHelper.loadCustomLocation(activity).getLocationName() != null) {
                        jsonObject.put("customLocationName", LocationHelper.loadCustomLocation(activity).getLocationName());
                    } else {
                        jsonObject.put("customLocationName", "-");
                    }
                } else {
                    jsonObject.put("customLocation", "-");
                }

                jsonObject.put("unitOfMeasure", SettingsStore.getUnitOfMeasure(activity));
                jsonObject.put("notificationSoundURI", SettingsStore.getNotificationSound(activity));
                jsonObject.put("notificationSounds", SettingsStore.areNotificationSoundsEnabled(activity));
                jsonObject.put("notificationVibrate", SettingsStore.isVibrateEnabled(activity));
                jsonObject.put("mapType", SettingsStore.getMapType(activity));

                jsonObject.put("dailyForecastNotification", SettingsStore.getDailyForecast(activity));
                jsonObject.put("suddenHighKPNotification", SettingsStore.getHighKpValue(activity));
                jsonObject.put("nextHourNotification", SettingsStore.isNextHour(activity));
                jsonObject.put("nextNightNotification", SettingsStore.getNextNight(activity));
                jsonObject.put("notInSummerNotification", SettingsStore.isNotInSummer(activity));

                // incorrectTime is present only when ServerClock reports a wrong clock; otherwise
                // the key is absent rather than false.
                if (!ServerClock.isTimeCorrect()) {
                    jsonObject.put("incorrectTime", true);
                }

                // Stays empty if encoding fails, so the page then opens with an empty p parameter.
                String convertedMessageString = "";

                try {
                    // Base64.DEFAULT uses '+' and '/' and inserts a newline every 76 output
                    // characters, so the result is URL-encoded below.
                    convertedMessageString = Base64.encodeToString(
                            jsonObject.toString().getBytes("UTF-8"), Base64.DEFAULT);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Uri.encode escapes '+', '/', '=' and the inserted newlines, so the Base64 text
                // survives as one query value; for example, "ab+/" becomes "ab%2B%2F".
                String launchURL = String.format("https://www.auroradev.example/faqs/support/session.php?p=%s", Uri.encode(convertedMessageString));

                // If no app handles ACTION_VIEW, startActivity throws ActivityNotFoundException,
                // which the outer catch takes before the email fallback runs.
                activity.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(launchURL)));

                // Returning here keeps a successful web hand-off from also opening the email
                // chooser.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // backup
        String body = "If you have any comments, write them here: " + "\n\n";

        // The email body is plain text with one fact per line, placed between two marker lines.
        body += "<-- Do not change the information below -->\n\n";

        body += "Android Version: " + Build.VERSION.SDK_INT + "\n";
        body += "App Version: 283\n";
        body += "Token: " + PushRegistration.getRegistrationId(activity) + "\n";

        if (LocationHelper.getLastLocation() != null) {
            body += "Last Lat: " + LocationHelper.getLastLocation().getLatitude() + "\n";
            body += "Last Lng: " + LocationHelper.getLastLocation().getLongitude() + "\n";
        } else {
            body += "Last Location Unknown\n";
        }

        // The email includes the saved location from loadSavedLocation, which the web report does
        // not carry, but it leaves out the custom location and the settings values.
        if (LocationHelper.loadSavedLocation(activity) != null) {
            body += "Last C. Lat: " + LocationHelper.loadSavedLocation(activity).getLatitude() + "\n";
            body += "Last C. Lng: " + LocationHelper.loadSavedLocation(activity).getLongitude() + "\n";
        } else {
            body += "Last C. Location Unknown\n";
        }

        if (LocationHelper.loadLastSentLocation(activity) != null) {
            body += "Sent Lat: " + LocationHelper.loadLastSentLocation(activity).getLatitude() + "\n";
            body += "Sent Lng: " + LocationHelper.loadLastSentLocation(activity).getLongitude() + "\n";
        } else {
            body += "Last Sent Location Unknown\n";
        }

        // The Main line is added only while the backup flag is set; when this path is reached
        // through an exception instead, the flag is false and the line is left out.
        body += (ForecastService.getUseBackupServer()) ? "Main: Disconnected\n" : "";

        body += "\n<-- Do not change the information above -->";

        // The mailto: SENDTO selector limits the chooser to email apps, while the SEND intent
        // still carries the recipient, subject and body extras.
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        selectorIntent.setData(Uri.parse("mailto:"));

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@auroradev.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Aurora Forecast Debug Report");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        //noinspection ConstantConditions
        emailIntent.setSelector(selectorIntent);

        // createChooser shows the app picker each time, even if the user has a default email app.
        activity.startActivity(Intent.createChooser(emailIntent, "Send support email..."));
    }

    /**
     * Sets faqLaunched before the launch, so the flag is true even when startActivity throws and
     * the catch only prints the error.
     */
    public static void openFaq(final Activity activity) {

        faqLaunched = true;

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://www.auroradev.example/faqs/apps/overview.php?app=9")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hosts the settings screen, SettingsFragment, below the toolbar that onPostCreate adds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_host);
        // savedInstanceState is null only on first creation; after a rotation the fragment manager
        // restores SettingsFragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_content, new SettingsFragment()).commit();
        }
    }

    /**
     * Runs after onCreate, once the content view is set.
     */
    @SuppressLint("RtlHardcoded")
    @SuppressWarnings("deprecation")
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Captured so the anonymous preference listener and the menu handler can reach this
        // activity.
        final Activity settings = this;

        // Fires for every key, and each change starts its own thread running a full sync. Three
        // quick toggles therefore start three syncs, each sending only what changed.
        prefsListener = new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                try {

                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                // Errors inside the thread must be caught here, because the outer
                                // try covers only creating and starting the thread.
                                ForecastService.scheduleNotificationUpdate(settings, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };

        try {

            // The listener is registered only after it has been built; if this lookup throws,
            // prefs stays null and no preference change triggers a sync.
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // portrait_only is a resource boolean, so it can differ by resource qualifier; when it
            // is true, the activity is locked to portrait.
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Inserts the toolbar at index 0 of the host's LinearLayout so it sits above the
            // settings. If that fails, the catch leaves the screen without a toolbar and also
            // skips the status bar colour set later in the same try.
            ViewGroup list = findViewById(R.id.settings_layout);
            // Inflated with attachToRoot set to false, so that addView below chooses the position.
            Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.activity_settings, list, false);
            toolbar.inflateMenu(R.menu.menu_settings);
            list.addView(toolbar, 0);

            // The navigation icon simply finishes this activity, returning to whatever screen
            // launched it.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsActivity.this.finish();
                }
            });

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    try {
                        // Only removeads is handled, yet every item returns true and so counts as
                        // consumed.
                        if (item.getItemId() == R.id.removeads) {

                            try {
                                Intent intent = new Intent(settings, ProUpgradeActivity.class);
                                // Launches ProUpgradeActivity with the userInitiated extra set to
                                // true.
                                intent.putExtra("userInitiated", true);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });

            getWindow().setStatusBarColor(Color.LTGRAY);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        try {
            // Must pass the same listener instance that onPostCreate registered; if prefs is null
            // because that registration failed, the catch absorbs the NullPointerException.
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
