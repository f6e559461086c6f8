/*
 * Backs the app's settings screen with a preference fragment and static helpers that other screens
 * can also call. onCreatePreferences inflates the preference XML and attaches a click listener to
 * each action entry. It then removes entries that do not apply: the rating entry when rating is
 * blocked, the summer option below the isHighLatitude threshold, and the pro category on every
 * creation. The support entry goes through contactSupport. That method gathers device, location,
 * permission and setting details from the app's helper classes into a web page request, or into a
 * prefilled email when that path is off or fails. onViewCreated only adjusts list padding for
 * system bar insets.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.controllers.PrivacyPolicyActivity;
import com.evlalor.myauroraforecast.controllers.SettingsActivity;
import com.evlalor.myauroraforecast.models.CustomLocation;

import app.aurora.AdManager;
import app.aurora.AppRater;
import app.aurora.ForecastService;
import app.aurora.LocationHelper;
import app.aurora.PushRegistration;
import app.aurora.ServerClock;
import app.aurora.SettingsStore;
import app.aurora.UserIdentity;

import java.util.Locale;

import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragmentCompat {

    public SettingsFragment() {
    }

    /**
     * Opens a support request that carries a diagnostic snapshot. With the main server in use, it
     * builds a JSON object, Base64-encodes it and opens a support web page with it as the p query
     * parameter; a successful launch returns early. If the backup server is in use, or anything in
     * the JSON path throws (including startActivity finding no browser), control falls through to
     * the plain-text email report below.
     */
    public static void contactSupport(final Activity activity) {

        // The web session is only tried against the main server; in backup mode the email path is
        // used directly.
        if (!ForecastService.getUseBackupServer()) {
            try {

                JSONObject params = new JSONObject();
                params.put("appID", "9");
                params.put("appUserID", UserIdentity.getOrCreateUserId(activity));
                params.put("androidVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
                // getPackageInfo is called once per field; a NameNotFoundException here is caught
                // by the outer catch, so the web path is abandoned for the email fallback.
                params.put("appVersion", String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName));
                params.put("appVersionCode", String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode));
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("model", String.format("%s %s", android.os.Build.MANUFACTURER, android.os.Build.MODEL));

                // pushID is "-" both when no registration ID is stored and when notifications are
                // disabled for the app, so a token is sent only if notifications are enabled.
                if (PushRegistration.getRegistrationId(activity).length() > 0) {
                    if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                        params.put("pushID", PushRegistration.getRegistrationId(activity));
                    } else {
                        params.put("pushID", "-");
                    }
                } else {
                    params.put("pushID", "-");
                }

                if (LocationHelper.getLastLocation() != null) {
                    // Locale.US fixes the decimal separator and %.5f keeps five places, e.g.
                    // 64.837781 becomes "64.83778" even on a device whose locale writes decimal
                    // commas.
                    params.put("lastLat", String.format(Locale.US, "%.5f", LocationHelper.getLastLocation().getLatitude()));
                    params.put("lastLng", String.format(Locale.US, "%.5f", LocationHelper.getLastLocation().getLongitude()));
                } else {
                    params.put("lastLat", "-");
                    params.put("lastLng", "-");
                }

                // A null sent location writes "-" for both keys, so the payload has sentLat and
                // sentLng in every case.
                if (LocationHelper.loadLastSentLocation(activity) != null) {
                    params.put("sentLat", String.format(Locale.US, "%.5f", LocationHelper.loadLastSentLocation(activity).getLatitude()));
                    params.put("sentLng", String.format(Locale.US, "%.5f", LocationHelper.loadLastSentLocation(activity).getLongitude()));
                } else {
                    params.put("sentLat", "-");
                    params.put("sentLng", "-");
                }

                // Before Q, only the fine-location check below can lower this, so a device with
                // fine location granted reports "always".
                String locPermission = "always";
                boolean preciseLocPermission = true;

                // From Android 12 (S) the app may hold coarse location without fine, so coarse
                // decides whether any access exists and background decides between whenInUse and
                // always.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        locPermission = "never";
                    } else {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            locPermission = "whenInUse";
                        } else {
                            locPermission = "always";
                        }
                    }
                    // Precise is false only when coarse is granted but fine is not; with no
                    // location access at all it stays true. Example: coarse granted, fine and
                    // background denied gives locPermission "whenInUse" and preciseLocPermission
                    // false.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        preciseLocPermission = false;
                    }

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android 10 and 11, fine location decides whether any access exists, and
                    // background location picks whenInUse or always; preciseLocPermission stays
                    // true.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            locPermission = "whenInUse";
                        } else {
                            locPermission = "always";
                        }
                    } else {
                        locPermission = "never";
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        locPermission = "never";
                    }
                }

                // The advertising ID is optional. A null or empty value, or any exception from the
                // ad manager, leaves the aaid key out without abandoning the report.
                try {
                    String aaid = AdManager.getInstance(activity).getAaid();
                    if (aaid != null && aaid.length() > 0) {
                        params.put("aaid", aaid);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                params.put("versionType","free");

                try {
                    // Network names are joined with commas, e.g. ["a", "b"] gives "a,b"; if the ad
                    // manager throws, the adNetworks key is omitted.
                    StringBuilder networks = new StringBuilder();
                    boolean first=true;
                    for(String network : AdManager.getInstance(activity).getAdNetworks()){
                        if(!first) networks.append(",");
                        networks.append(network);
                        first=false;
                    }
                    params.put("adNetworks",networks.toString());
                }catch(Exception e){
                    e.printStackTrace();
                }

                params.put("locPermission", locPermission);
                params.put("preciseLocPermission", preciseLocPermission);
                params.put("usingBackupServer",ForecastService.getUseBackupServer());

                // With a custom location, its latitude, longitude and name (or "-") are added as
                // three keys; without one, only a single customLocation key set to "-" is written.
                if (LocationHelper.loadCustomLocation(activity)!= null) {
                    params.put("customLocationLatitude", LocationHelper.loadCustomLocation(activity).getLatitude());
                    params.put("customLocationLongitude", LocationHelper.loadCustomLocation(activity).getLongitude());

                    if(LocationHelper.loadCustomLocation(activity).getLocationName() != null) {
                        params.put("customLocationName", LocationHelper.loadCustomLocation(activity).getLocationName());
                    }else {
                        params.put("customLocationName", "-");
                    }
                } else {
                    params.put("customLocation", "-");
                }
                params.put("unitOfMeasure",SettingsStore.getUnitOfMeasure(activity));

                params.put("notificationSoundURI",SettingsStore.getNotificationSound(activity));
                params.put("notificationSounds",SettingsStore.areNotificationSoundsEnabled(activity));
                params.put("notificationVibrate",SettingsStore.isVibrateEnabled(activity));
                params.put("mapType",SettingsStore.getMapType(activity));

                params.put("dailyForecastNotification",SettingsStore.getDailyForecast(activity));
                params.put("suddenHighKPNotification",SettingsStore.getHighKpValue(activity));
                params.put("nextHourNotification",SettingsStore.isNextHour(activity));
                params.put("notInSummerNotification",SettingsStore.isNotInSummer(activity));

                // incorrectTime is added only when the clock check fails; a correct clock leaves
                // the key out rather than writing false.
                if(!ServerClock.isTimeCorrect()){
                    params.put("incorrectTime",true);
                }

                String encoded = "";
                try {
                    // Base64.DEFAULT output contains line breaks and may contain '+', '/' and '=',
                    // which is why the result goes through Uri.encode before it is put in the
                    // query string.
                    encoded = Base64.encodeToString(params.toString().getBytes("UTF-8"), Base64.DEFAULT);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                String url = String.format("https://www.forecastapps.example/faqs/support/session.php?p=%s",Uri.encode(encoded));
                activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                // Returning here skips the email fallback once the browser intent has started.
                return;

            } catch (Exception e) {
                // Reached when building the payload or starting the browser throws; execution
                // continues into the email report.
                e.printStackTrace();
            }
        }

        // The body puts the user's free text above a marked block of diagnostics: the SDK level,
        // the app version line, the push token and the last, saved and sent coordinates.
        String message = "";
        message += "If you have any comments, write them here: ";
        message += "\n\n";
        message += "<-- Do not change the information below -->\n\n";
        message += "Android Version: " + android.os.Build.VERSION.SDK_INT + "\n";
        message += "App Version: 358\n";
        message += "Token: " + PushRegistration.getRegistrationId(activity) + "\n";

        if (LocationHelper.getLastLocation() != null) {
            message += "Last Lat: " + LocationHelper.getLastLocation().getLatitude() + "\n";
            message += "Last Lng: " + LocationHelper.getLastLocation().getLongitude() + "\n";
        } else {
            message += "Last Location Unknown\n";
        }
       if (LocationHelper.loadSavedLocation(activity) != null) {
            message += "Last C. Lat: " + LocationHelper.loadSavedLocation(activity).getLatitude() + "\n";
            message += "Last C. Lng: " + LocationHelper.loadSavedLocation(activity).getLongitude() + "\n";
        } else {
            message += "Last C. Location Unknown\n";
        }
        if (LocationHelper.loadLastSentLocation(activity) != null) {
            message += "Sent Lat: " + LocationHelper.loadLastSentLocation(activity).getLatitude() + "\n";
            message += "Sent Lng: " + LocationHelper.loadLastSentLocation(activity).getLongitude() + "\n";
        } else {
            message += "Last Sent Location Unknown\n";
        }

        // Only the backup-server state is flagged, and with the main server the line is absent.
        // The main-server path returns early unless it fails, so most emails come from backup
        // mode.
        if(ForecastService.getUseBackupServer()){
            message += "Main: Disconnected\n";
        }

        message += "\n<-- Do not change the information above -->";

        String emailAddress = "support@forecastapps.example";
        String emailSubject = "My Aurora Forecast Debug Report";

        // ACTION_SEND carries the recipient, subject and body. The ACTION_SENDTO mailto: selector
        // limits the resolved apps to those that handle email, so the chooser lists mail apps
        // rather than every share target.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));

        Intent selectorIntent = new Intent(Intent.ACTION_SEND);
        selectorIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        selectorIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        selectorIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        selectorIntent.setSelector(emailIntent);
        activity.startActivity(Intent.createChooser(selectorIntent, "Send support email..."));
    }

    /**
     * Opens the FAQ page in a browser; if no activity can handle the link, the exception is
     * printed and nothing else happens.
     */
    public static void openFaq(Activity activity) {

        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.forecastapps.example/faqs/apps/overview.php?app=9"));
            activity.startActivity(browserIntent);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether the not_in_summer option is shown. A custom location takes precedence, and
     * the saved location is consulted only when no custom location exists. The test is strictly
     * greater than 58 degrees: 58.0 gives false and 64.8 gives true, and a latitude such as -65
     * also gives false. Any exception while loading returns false.
     */
    protected static boolean isHighLatitude(@NonNull Context context) {

        try {
            CustomLocation customLocation = LocationHelper.loadCustomLocation(context);
            if (customLocation != null) {
                // A custom location at or below the threshold returns false here without the saved
                // location being checked.
                if (customLocation.getLatitude() > 58) return true;
            }else if(LocationHelper.loadSavedLocation(context) != null) {
                if (LocationHelper.loadSavedLocation(context).getLatitude() > 58) return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences must be inflated before any findPreference call below; a key missing from
        // the XML makes findPreference return null.
        setPreferencesFromResource(R.xml.settings, rootKey);
        Preference reportSend = findPreference("report_send");
        // The host is cast to SettingsActivity. Most listeners below capture this reference as the
        // Context for dialogs and launches.
        final SettingsActivity activity = (SettingsActivity) getActivity();

        reportSend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {


                // When an update is recommended, the support flow is blocked. A non-cancelable
                // dialog offers only the store button, and returning true keeps contactSupport
                // from running.
                if(ForecastService.getRecommendedUpdate()) {
                    new AlertDialog.Builder(activity)
                        .setTitle(R.string.update_required)
                        .setCancelable(false)
                        .setMessage(R.string.update_required_text)
                        .setPositiveButton(R.string.update_required_button_google_play, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    String packageName = activity.getPackageName();
                                    try {
                                        // The market: URI opens the store app. When no activity
                                        // handles it, the https store page is tried, and any
                                        // further failure is only printed.
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
                    return true;
                }

                contactSupport(activity);
                return true;
            }
        });

        Preference viewNotificationHelp = findPreference("report_notifications");
        viewNotificationHelp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                String manufacturer = "";
                String device = "";
                try {
                    // Manufacturer and model are URL-encoded because they may contain spaces or
                    // symbols, e.g. a model "A B" becomes "A+B". If encoding throws, both stay as
                    // initialised and the page still opens.
                    manufacturer = java.net.URLEncoder.encode(android.os.Build.MANUFACTURER, "utf-8");
                    device = java.net.URLEncoder.encode(android.os.Build.MODEL, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String url = "https://forecastapps.example/faqs/android-notifications/index.php?app=9&v=f&type=n&manufacturer=" + manufacturer + "&model=" + device + "&android=" + android.os.Build.VERSION.SDK_INT;
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    activity.startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }

                return true;
            }
        });

        Preference rateApp = findPreference("rate_app");
        rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evlalor.myauroraforecast")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        try{
            // When rating is blocked, the rate entry is removed from the other category. An
            // exception, such as a missing category, is printed and the entry stays.
            if(AppRater.isRatingBlocked(activity)){
                PreferenceCategory prefCat = (PreferenceCategory)findPreference("other");
                prefCat.removePreference(rateApp);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        Preference shareApp = findPreference("share_app");
        shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Uses the fragment's own getString and startActivity, so this click needs the
                // fragment to still be attached.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_search_message) + " https://aurora-app.example");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_the_app)));
                return true;
            }
        });

        Preference privacyPolicy = findPreference("privacy_policy");
        privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Intent browserIntent = new Intent(activity, PrivacyPolicyActivity.class);
                    activity.startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        Preference viewFaq = findPreference("view_faq");
        viewFaq.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openFaq(activity);
                return true;
            }
        });

        Preference moreApps = findPreference("more_apps");
        moreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        Preference notificationPrefs = findPreference("notification_redirect");
        // This entry is null-checked, so the screen builds even if the XML has no
        // notification_redirect key.
        if(notificationPrefs != null) {
            notificationPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    try {
                        // Opens the system settings page for the app's alerts notification
                        // channel. This action exists only from Android 8 (O), and any launch
                        // failure is caught and printed.
                        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "com.evlalor.myauroraforecast.alerts");
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }

        // buy_us_a_coffee
        Preference supportDev = findPreference("buy_us_a_coffee");
        supportDev.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                try {

                    // The dialog is cancelable. OK opens the store listing of another package, and
                    // the negative button's empty handler just lets the dialog dismiss.
                    new AlertDialog.Builder(activity)
                        .setTitle(R.string.donate_title)
                        .setCancelable(true)
                        .setMessage(R.string.donate_subtitle)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evlalor.myauroraforecastpro")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(R.string.no_polite, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        try{
            Preference notInSummer = findPreference("not_in_summer");
            // The summer option stays only for locations above the isHighLatitude threshold;
            // otherwise it is removed from the notifications category. A null entry skips the
            // removal.
            if(notInSummer!=null && !isHighLatitude(activity)){
                PreferenceCategory prefCat = (PreferenceCategory)findPreference("notifications");
                prefCat.removePreference(notInSummer);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            PreferenceCategory prefCat = (PreferenceCategory)findPreference("pro_settings");
            // The pro_settings category is removed on every creation, so its entries are never
            // shown by this fragment.
            getPreferenceScreen().removePreference(prefCat);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            // Turning off clipToPadding lets list rows scroll through the bottom padding instead
            // of being cut off at it.
            getListView().setClipToPadding(false);
            ViewCompat.setOnApplyWindowInsetsListener(getListView(), (v, insets) -> {
                // The bottom padding follows the system bars' bottom inset so the last entry can
                // scroll clear of the navigation bar; the insets are returned unchanged.
                v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                return insets;
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
