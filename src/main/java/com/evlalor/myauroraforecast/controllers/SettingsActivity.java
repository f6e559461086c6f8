package com.evlalor.myauroraforecast.controllers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.evlalor.myauroraforecast.R;

import helpers.AdManager;
import helpers.AppConfig;
import helpers.AppPreferences;
import helpers.ClockValidator;
import helpers.LocationStore;
import helpers.ProStatus;
import helpers.PushTokenStore;
import helpers.UserIdProvider;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class SettingsActivity extends PreferenceActivity {

    private SharedPreferences prefs;
    private OnSharedPreferenceChangeListener prefsListener;

    /**
     * Static, so it survives this activity for as long as the process lives. openFaq sets it and
     * nothing here clears it.
     */
    private static boolean faqLaunched;

    /**
     * Single pane is used whenever the screen is below XLARGE.
     */
    private static boolean isSinglePane(Context context) {
        return !isLargeScreen(context);

    }

    /**
     * Masks out the size bits of screenLayout. Only XLARGE and above count as large, so LARGE
     * tablets still get the single-pane screen.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Mirrors a preference's new value into its summary. Because it is static, it holds no
     * activity reference.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // newValue must be non-null, since toString is called on it.
            String stringValue = newValue.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 for a value that is not in entryValues. That clears
                // the summary instead of indexing out of range.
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
            // Returning true lets the new value be stored.
            return true;
        }
    };

    /**
     * Opens the support web page with the device's diagnostic state Base64-encoded into the p
     * parameter. When the backup server is in use, or anything in building or launching that URL
     * throws, it falls back to a prefilled support email instead.
     */
    public static void sendDebugInfo(final Activity activity) {

        // On the backup server the web path is skipped entirely and only the email below is
        // offered.
        if (!AppConfig.isUsingBackupServer()) {

            // Any exception in this block falls through to the email fallback. That includes a
            // failed getPackageInfo lookup, a failed JSON put and a failed launch.
            try {
                final JSONObject jsonObject = new JSONObject();

                jsonObject.put("appID", "9");
                jsonObject.put("appUserID", UserIdProvider.getUserId(activity));
                // Numbers are sent as strings, so SDK 33 goes out as "33" rather than 33.
                jsonObject.put("androidVersion", Build.VERSION.SDK_INT + "");
                jsonObject.put("appVersion", activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionName + "");
                jsonObject.put("appVersionCode", activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).versionCode + "");
                jsonObject.put("lang", Locale.getDefault().getLanguage() + "");
                jsonObject.put("model", String.format("%s %s", Build.MANUFACTURER, Build.MODEL));

                // pushID is "-" when no token is stored or when notifications are turned off for
                // the app. getToken must return non-null, because length() is called on it.
                if (PushTokenStore.getToken(activity).length() > 0) {
                    if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                        jsonObject.put("pushID", PushTokenStore.getToken(activity));
                    } else {
                        jsonObject.put("pushID", "-");
                    }
                } else {
                    jsonObject.put("pushID", "-");
                }

                // Locale.US fixes the decimal separator. A latitude of 51.5 becomes "51.50000" and
                // not "51,50000", whatever the device language.
                if (LocationStore.getLastLocation() != null) {
                    jsonObject.put("lastLat",
                            String.format(Locale.US, "%.5f", LocationStore.getLastLocation().getLatitude()));
                    jsonObject.put("lastLng",
                            String.format(Locale.US, "%.5f", LocationStore.getLastLocation().getLongitude()));
                } else {
                    // "-" is the placeholder for any absent value in this report.
                    jsonObject.put("lastLat", "-");
                    jsonObject.put("lastLng", "-");
                }

                if (LocationStore.getSentLocation(activity) != null) {
                    jsonObject.put("sentLat",
                            String.format(Locale.US, "%.5f", LocationStore.getSentLocation(activity).getLatitude()));
                    jsonObject.put("sentLng",
                            String.format(Locale.US, "%.5f", LocationStore.getSentLocation(activity).getLongitude()));
                } else {
                    jsonObject.put("sentLat", "-");
                    jsonObject.put("sentLng", "-");
                }

                // locationPermission always ends as one of "never", "whenInUse" or "always". Every
                // SDK branch below assigns it.
                String locationPermission = "never";
                boolean preciseLocationPermission = false;

                // From API 31: without coarse the value is "never". With coarse but no background
                // access it is "whenInUse". Otherwise it is "always".
                if (Build.VERSION.SDK_INT >= 31) {
                    locationPermission = "always";
                    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        locationPermission = "never";
                    } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        locationPermission = "whenInUse";
                    }

                    // Only approximate location granted means no precise permission
                    preciseLocationPermission = true;
                    // Precise is reported false only when coarse is granted and fine is not. If
                    // coarse is denied, the value set just above is kept.
                    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            preciseLocationPermission = false;
                        }
                    }

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    locationPermission = "always";
                    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            locationPermission = "whenInUse";
                        }
                    } else if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        locationPermission = "never";
                    }

                    preciseLocationPermission = true;

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    locationPermission = "always";
                    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        locationPermission = "never";
                    }

                    preciseLocationPermission = true;

                } else {
                    locationPermission = "always";
                    preciseLocationPermission = true;
                }

                // The advertising ID lookup is isolated so a failure there does not lose the
                // report. The key is left out when the ID is null or empty.
                try {

                    String aaID = AdManager.getInstance(activity).getAdvertisingId();

                    if (aaID != null) {
                        if (aaID.length() > 0) {
                            jsonObject.put("aaid", aaID);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                jsonObject.put("versionType", "free");

                // Comma-joins the ad network names. Despite its name, first becomes true after the
                // first append, so a comma goes before every later name. For example [A, B, C]
                // gives "A,B,C", and an empty list gives "".
                try {

                    StringBuilder stringBuilder = new StringBuilder();
                    boolean first = false;
                    for (String adNetworkName : AdManager.getInstance(activity).getAdNetworks()) {
                        if (first) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(adNetworkName);
                        first = true;
                    }
                    // If the lookup throws, adNetworks is left out and the rest of the report is
                    // still sent.
                    jsonObject.put("adNetworks", stringBuilder.toString() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                jsonObject.put("locPermission", locationPermission);

                jsonObject.put("preciseLocPermission", preciseLocationPermission);

                jsonObject.put("usingBackupServer", AppConfig.isUsingBackupServer());

                // With a custom location, both coordinates go in as numbers and the name falls
                // back to "-". Without one, only the single key customLocation is set to "-".
                if (LocationStore.getCustomLocation(activity) != null) {
                    jsonObject.put("customLocationLatitude", LocationStore.getCustomLocation(activity).getLatitude());
                    jsonObject.put("customLocationLongitude", LocationStore.getCustomLocation(activity).getLongitude());
                    if (LocationStore.getCustomLocation(activity).getLocationName() != null) {
                        jsonObject.put("customLocationName", LocationStore.getCustomLocation(activity).getLocationName());
                    } else {
                        jsonObject.put("customLocationName", "-");
                    }
                } else {
                    jsonObject.put("customLocation", "-");
                }

                jsonObject.put("unitOfMeasure", AppPreferences.getUnitOfMeasure(activity));
                jsonObject.put("notificationSoundURI", AppPreferences.getNotificationSoundUri(activity));
                jsonObject.put("notificationSounds", AppPreferences.getNotificationSounds(activity));
                jsonObject.put("notificationVibrate", AppPreferences.getNotificationVibrate(activity));
                jsonObject.put("mapType", AppPreferences.getMapType(activity));

                jsonObject.put("dailyForecastNotification", AppPreferences.getDailyForecastNotification(activity));
                jsonObject.put("suddenHighKPNotification", AppPreferences.getSuddenHighKpNotification(activity));
                jsonObject.put("nextHourNotification", AppPreferences.getNextHourNotification(activity));
                jsonObject.put("nextNightNotification", AppPreferences.getNextNightNotification(activity));
                jsonObject.put("notInSummerNotification", AppPreferences.getNotInSummerNotification(activity));

                // incorrectTime is only present when the clock check fails. Its absence means the
                // clock passed.
                if (!ClockValidator.isTimeCorrect()) {
                    jsonObject.put("incorrectTime", true);
                }

                // If encoding throws, the page is opened with an empty p parameter.
                String convertedMessageString = "";

                try {
                    // Base64.DEFAULT uses '+' and '/' and inserts a newline every 76 output
                    // characters. The result is placed into the URL exactly as produced.
                    convertedMessageString = Base64.encodeToString(
                            jsonObject.toString().getBytes("UTF-8"), Base64.DEFAULT);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String launchURL = String.format("https://www.auroradev.example/faqs/support/session.php?p=%s", convertedMessageString);

                activity.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(launchURL)));

                // Returning here after a successful launch keeps the email chooser from also
                // opening.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // backup
        String body = "If you have any comments, write them here: " + "\n\n";

        // The diagnostic block sits between the two markers. The user's own text goes above them.
        body += "<-- Do not change the information below -->\n\n";

        body += "Android Version: " + Build.VERSION.SDK_INT + "\n";
        body += "App Version: 283\n";
        // Unlike the web path, the raw token is included here even when it is empty.
        body += "Token: " + PushTokenStore.getToken(activity) + "\n";

        if (LocationStore.getLastLocation() != null) {
            body += "Last Lat: " + LocationStore.getLastLocation().getLatitude() + "\n";
            body += "Last Lng: " + LocationStore.getLastLocation().getLongitude() + "\n";
        } else {
            body += "Last Location Unknown\n";
        }

        if (LocationStore.getLastCachedLocation(activity) != null) {
            body += "Last C. Lat: " + LocationStore.getLastCachedLocation(activity).getLatitude() + "\n";
            body += "Last C. Lng: " + LocationStore.getLastCachedLocation(activity).getLongitude() + "\n";
        } else {
            body += "Last C. Location Unknown\n";
        }

        if (LocationStore.getSentLocation(activity) != null) {
            body += "Sent Lat: " + LocationStore.getSentLocation(activity).getLatitude() + "\n";
            body += "Sent Lng: " + LocationStore.getSentLocation(activity).getLongitude() + "\n";
        } else {
            body += "Last Sent Location Unknown\n";
        }

        // This line is only added while the backup server is in use.
        body += (AppConfig.isUsingBackupServer()) ? "Main: Disconnected\n" : "";

        body += "\n<-- Do not change the information above -->";

        // Used as the selector, this mailto intent limits the chooser to email apps. The
        // ACTION_SEND intent still carries the recipient, subject and body.
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        selectorIntent.setData(Uri.parse("mailto:"));

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@auroradev.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Aurora Forecast Debug Report");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        //noinspection ConstantConditions
        emailIntent.setSelector(selectorIntent);

        activity.startActivity(Intent.createChooser(emailIntent, "Send support email..."));
    }

    /**
     * Builds the whole single-pane screen. Each addPreferencesFromResource call appends to the
     * existing screen, so every category header is added just before its XML. That order puts each
     * group's items under its own header.
     */
    private void setupPreferences() {
        if (!isSinglePane(this)) {
            // Multi-pane layouts are built from the headers instead
            return;
        }

        // pref_top has to be loaded first. It creates the screen that the getPreferenceScreen()
        // calls below add to.
        addPreferencesFromResource(R.xml.pref_top);

        Preference general = new PreferenceCategory(this);
        general.setTitle(getResources().getString(R.string.general));
        getPreferenceScreen().addPreference(general);
        addPreferencesFromResource(R.xml.pref_general);

        Preference notifications = new PreferenceCategory(this);
        notifications.setTitle(getResources().getString(R.string.notifications));
        getPreferenceScreen().addPreference(notifications);
        addPreferencesFromResource(R.xml.pref_notifications);

        Preference other = new PreferenceCategory(this);
        other.setTitle(getResources().getString(R.string.other));
        getPreferenceScreen().addPreference(other);
        addPreferencesFromResource(R.xml.pref_other);

        final Activity settings = this;

        // The results of findPreference for these keys are used without null checks, so each key
        // must exist in the XML loaded above. notification_redirect is the only optional one.
        final Preference reportSend = findPreference("report_send");
        reportSend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {

                // When an update is required, this dialog replaces the report. It cannot be
                // cancelled, so it is left only through its button.
                if (AppConfig.isUpdateRequired()) {

                    new AlertDialog.Builder(settings)
                            .setTitle(R.string.update_required)
                            .setCancelable(false)
                            .setMessage(R.string.update_required_text)
                            .setPositiveButton(R.string.update_required_button_google_play, new DialogInterface.OnClickListener() {

                                @SuppressWarnings("deprecation")
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    try {

                                        final String appPackageName = getPackageName();

                                        try {
                                            // The market scheme opens the store app. If no app
                                            // handles it, ActivityNotFoundException falls back to
                                            // the store's web page.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                                    + appPackageName)));
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            startActivity(new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                                            + appPackageName)));
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            }).show();

                    return true;

                } else {
                    sendDebugInfo(settings);
                }

                return true;
            }

        });

        // Manufacturer and model are URL-encoded because they can contain spaces or '&'. If
        // encoding fails, both are sent empty.
        final Preference reportNotifications = findPreference("report_notifications");
        reportNotifications.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {

                String manufacturer = "", model = "";

                try {
                    manufacturer = URLEncoder.encode(Build.MANUFACTURER, "utf-8");
                    model = URLEncoder.encode(Build.MODEL, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://auroradev.example/faqs/android-notifications/index.php?app=9&v=f&type=n&manufacturer=" + manufacturer + "&model=" + model + "&android=" + Build.VERSION.SDK_INT)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

        });

        final Preference rateApp = findPreference("rate_app");
        rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.evlalor.myauroraforecast")));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

        });

        // rate_app is removed once the user has rated, and its click listener goes with it.
        try {
            if (ProStatus.hasRatedApp(this)) {
                getPreferenceScreen().removePreference(rateApp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Preference shareApp = findPreference("share_app");
        shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.main_search_message)
                                + " https://aurora-forecast.example");
                startActivity(Intent.createChooser(share,
                        getString(R.string.share_the_app)));

                return true;
            }

        });

        Preference privacyPolicy = findPreference("privacy_policy");
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {

                try {
                    Intent myIntent = new Intent(settings, PrivacyPolicyActivity.class);
                    startActivity(myIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

        });

        Preference faq = findPreference("view_faq");
        faq.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference pref) {
                openFaq(settings);
                return true;
            }

        });

        // notification_redirect may be absent from the XML, hence the null check. The channel
        // settings screen needs API 26, so on older devices the failed launch lands in the catch.
        Preference notificationRedirect = findPreference("notification_redirect");
        if (notificationRedirect != null) {
            notificationRedirect.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference pref) {

                    try {

                        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, settings.getPackageName());
                        // This ID must match the one the alerts notification channel was created
                        // with, or the settings page opens for a channel the app does not have.
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "com.evlalor.myauroraforecast.alerts");
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            });
        }

        // The positive button opens the store listing of the pro package. The negative button only
        // dismisses the dialog.
        Preference buyAndroidACoffee = findPreference("buy_us_a_coffee");
        buyAndroidACoffee.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                try {
                    new AlertDialog.Builder(settings)
                            .setTitle(R.string.donate_title)
                            .setCancelable(true)
                            .setMessage(R.string.donate_subtitle)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=com.evlalor.myauroraforecastpro")));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            )
                            .setNegativeButton(R.string.no_polite,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }
                            ).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

    }

    public static void openFaq(final Activity activity) {

        // Set before the launch, so it is true even if opening the page then fails.
        faqLaunched = true;

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://www.auroradev.example/faqs/apps/overview.php?app=9")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Headers are loaded only in multi-pane mode. In single pane the header list stays empty and
     * setupPreferences fills the screen directly.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        if (!isSinglePane(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    /**
     * Only these fragment class names may be loaded through headers or intent extras. Any other
     * name is rejected, so an incoming intent cannot make this activity create an arbitrary
     * fragment. A new header fragment must be added here or it will not open.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || NotificationPreferenceFragment.class.getName().equals(fragmentName)
                || OtherPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Runs after onCreate. By then PreferenceActivity has set its content view, so
     * android.R.id.list can be found.
     */
    @SuppressLint("RtlHardcoded")
    @SuppressWarnings("deprecation")
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final Activity settings = this;

        // Fires for every key, and each change starts its own thread running a full sync. Three
        // quick toggles therefore start three syncs. syncSettings always runs off the main thread.
        prefsListener = new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {

                try {

                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                AppConfig.syncSettings(settings, false);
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

            // registerOnSharedPreferenceChangeListener keeps only a weak reference to the
            // listener. The prefsListener field is what keeps it alive for as long as this
            // activity exists.
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Portrait is locked only where the portrait_only resource is true for the current
            // configuration.
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Walks three parents up from the list to reach the LinearLayout that holds it, then
            // inserts the toolbar at index 0 so it sits above the list. The cast assumes
            // PreferenceActivity's own layout nesting. If the walk or the cast fails, the catch
            // leaves the screen without a toolbar and also skips the status bar colour set later
            // in the same try.
            ViewGroup list = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            // Inflated against list with attachToRoot false, so layout params come from that
            // parent but the view is only added by the addView call below.
            Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.activity_settings, list, false);
            toolbar.inflateMenu(R.menu.menu_settings);
            list.addView(toolbar, 0);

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
                        // Only removeads is acted on, but every menu click reports itself handled.
                        if (item.getItemId() == R.id.removeads) {

                            try {
                                Intent intent = new Intent(settings, ProUpgradeActivity.class);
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

            int color = 0xFFCCCCCC;
            getWindow().setStatusBarColor(color);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getListView().setBackgroundColor(0xFFFFFFFF);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs last, once the listener and toolbar are in place.
        setupPreferences();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        try {
            // prefs is null if registration failed. The catch absorbs that, and otherwise
            // unregistering stops syncs once the activity is gone.
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This is true exactly when the screen is XLARGE. The second term is the complement of the
     * first, so the result matches isLargeScreen.
     */
    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this) && !isSinglePane(this);
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_general);

            Preference notificationRedirect = findPreference("notification_redirect");
            if (notificationRedirect != null) {
                notificationRedirect.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference pref) {

                        try {

                            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "com.evlalor.myauroraforecast.alerts");
                            startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return true;
                    }

                });
            }
        }
    }

    /**
     * This fragment shows notification preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_notifications);

        }

    }

    /**
     * This fragment shows other preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class OtherPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_other);

            // Assumes this fragment is only ever hosted by SettingsActivity. The instance is
            // captured once here, so every listener below uses it.
            final SettingsActivity settings = ((SettingsActivity) getActivity());

            final Preference reportSend = findPreference("report_send");
            reportSend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference pref) {

                    // Same flow as the single-pane report_send handler.
                    if (AppConfig.isUpdateRequired()) {

                        new AlertDialog.Builder(settings)
                                .setTitle(R.string.update_required)
                                .setCancelable(false)
                                .setMessage(R.string.update_required_text)
                                .setPositiveButton(R.string.update_required_button_google_play, new DialogInterface.OnClickListener() {

                                    @SuppressWarnings("deprecation")
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        try {

                                            final String appPackageName = settings.getPackageName();

                                            try {
                                                settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                                        + appPackageName)));
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                settings.startActivity(new Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                                + appPackageName)));
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }).show();

                        return true;

                    } else {
                        sendDebugInfo(settings);
                    }

                    return true;
                }

            });

            final Preference reportNotifications = findPreference("report_notifications");
            reportNotifications.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference pref) {

                    String manufacturer = "", model = "";

                    try {
                        manufacturer = URLEncoder.encode(Build.MANUFACTURER, "utf-8");
                        model = URLEncoder.encode(Build.MODEL, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        settings.startActivity(new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("https://auroradev.example/faqs/android-notifications/index.php?app=9&v=f&type=n&manufacturer=" + manufacturer + "&model=" + model + "&android=" + Build.VERSION.SDK_INT)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            });

            final Preference rateApp = findPreference("rate_app");
            rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference pref) {

                    try {
                        settings.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.evlalor.myauroraforecast")));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            });

            try {
                // rate_app is removed after its listener is set, matching the single-pane screen.
                if (ProStatus.hasRatedApp(settings)) {
                    getPreferenceScreen().removePreference(rateApp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Preference shareApp = findPreference("share_app");
            shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference pref) {

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(
                            Intent.EXTRA_TEXT,
                            getString(R.string.main_search_message)
                                    + " https://aurora-forecast.example");
                    startActivity(Intent.createChooser(share,
                            getString(R.string.share_the_app)));

                    return true;
                }

            });

            Preference privacyPolicy = findPreference("privacy_policy");
            privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference pref) {

                    try {
                        Intent myIntent = new Intent(settings, PrivacyPolicyActivity.class);
                        settings.startActivity(myIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            });

            Preference faq = findPreference("view_faq");
            faq.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference pref) {
                    openFaq(settings);
                    return true;
                }

            });

            Preference buyAndroidACoffee = findPreference("buy_us_a_coffee");
            buyAndroidACoffee.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    try {
                        new AlertDialog.Builder(settings)
                                .setTitle(R.string.donate_title)
                                .setCancelable(true)
                                .setMessage(R.string.donate_subtitle)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    settings.startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=com.evlalor.myauroraforecastpro")));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                )
                                .setNegativeButton(R.string.no_polite,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }
                                ).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

        }

    }
}
