/*
 * refreshLocation first checks the foreground flag, the location permission and whether the last
 * fix is under five minutes old. It then requests one fix from the fused provider on the main
 * looper and drops the callback after its first result. applyLocation keeps the fix in memory and
 * under "saved", starts a country lookup on its own thread, and schedules the push-settings
 * upload; a foreground fix also retries the forecast fetch. Coordinates are stored as the raw long
 * bits of the doubles because SharedPreferences has no double type. Saving a custom location sets
 * ImageInvalidator.reload.
 */
package app.aurora;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.evlalor.myauroraforecast.models.CustomGeocoder;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.util.Locale;

/**
 * The device, saved, custom and last-sent locations. The last fix lives for the process; the
 * others are kept in the "LocationHelper" preferences. A custom location overrides the device
 * location wherever the app uses one.
 */
public class LocationHelper {

    /**
     * Location keys are prefixed with "saved", "sent" or "custom" followed by _lat, _lng and _time
     * or name/tz.
     */
    private static final String PREFS = "LocationHelper";
    /** A fix younger than this is reused by refreshLocation unless requestRefresh was called. */
    private static final long REFRESH_INTERVAL = 5 * 60 * 1000;

    /** True while an activity is in the foreground; refreshLocation asks for fixes only then. */
    public static boolean locationEnabled;
    /**
     * Set only by applyLocation and never loaded from preferences, so it is null until the first
     * fix in this process.
     */
    private static volatile Location lastLocation;
    /**
     * Consumed by the next refreshLocation that passes the foreground and permission checks.
     */
    private static volatile boolean refreshRequested;
    /**
     * Written on the geocoder thread and read on others, hence volatile.
     */
    private static volatile String countryCode;

    public static Location getLastLocation() {
        return lastLocation;
    }

    public static Location loadSavedLocation(Context context) {
        return loadLocation(context, "saved");
    }

    public static Location loadLastSentLocation(Context context) {
        return loadLocation(context, "sent");
    }

    /** A null location clears it. */
    public static void saveLastSentLocation(Context context, Location location) {
        saveLocation(context, "sent", location);
    }

    public static CustomLocation loadCustomLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Presence of the latitude key alone decides whether a custom location exists.
        if (!prefs.contains("custom_lat")) {
            return null;
        }
        CustomLocation customLocation = new CustomLocation();
        // longBitsToDouble reverses doubleToLongBits exactly, so coordinates come back with full
        // precision.
        customLocation.setLatitude(Double.longBitsToDouble(prefs.getLong("custom_lat", 0)));
        customLocation.setLongitude(Double.longBitsToDouble(prefs.getLong("custom_lng", 0)));
        // Name and timezone may be null if they were saved as null.
        customLocation.setLocationName(prefs.getString("custom_name", null));
        customLocation.setTimezone(prefs.getString("custom_tz", null));
        return customLocation;
    }

    /** A null location clears it. Either way the next ImageInvalidator.shouldReload reports it. */
    public static void saveCustomLocation(Context context, CustomLocation customLocation) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (customLocation == null) {
            editor.remove("custom_lat").remove("custom_lng").remove("custom_name").remove("custom_tz");
        } else {
            editor.putLong("custom_lat", Double.doubleToLongBits(customLocation.getLatitude()))
                    .putLong("custom_lng", Double.doubleToLongBits(customLocation.getLongitude()))
                    .putString("custom_name", customLocation.getLocationName())
                    .putString("custom_tz", customLocation.getTimezone());
        }
        // commit writes to disk before returning, so the change is stored before the reload flag
        // below is raised.
        editor.commit();
        // Set after both branches, so clearing the custom location triggers a reload as well.
        ImageInvalidator.reload = true;
    }

    /** Makes the next refreshLocation ask for a new fix even when the last one is recent. */
    public static void requestRefresh() {
        refreshRequested = true;
    }

    /**
     * Asks the fused location provider for one fix, in the foreground only and with location
     * permission; the fix goes through applyLocation.
     */
    public static void refreshLocation(Context context) {
        final Context appContext = context.getApplicationContext();
        // Returns silently when in the background or without coarse permission; no fix is
        // requested and no flag is cleared.
        if (!locationEnabled
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location last = lastLocation;
        // The age is measured from the fix's own time. A fix taken at 12:00:00 is reused at 12:04,
        // but at 12:06 it is past the five minutes and a new fix is requested.
        if (!refreshRequested && last != null && System.currentTimeMillis() - last.getTime() < REFRESH_INTERVAL) {
            return;
        }
        // Cleared before requesting, so a forced refresh is used up even if the request then
        // fails.
        refreshRequested = false;
        try {
            final FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
            // Balanced power with a 10000 ms interval; only the first result is used because the
            // callback removes itself.
            LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 10000).build();
            client.requestLocationUpdates(request, new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    try {
                        // Removing the callback first ensures one fix per refreshLocation call.
                        client.removeLocationUpdates(this);
                        // The application context is passed, so the callback keeps no activity
                        // alive; a null last location is ignored by applyLocation.
                        applyLocation(locationResult.getLastLocation(), appContext, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Thrown if permission is withdrawn between the check above and the request.
            e.printStackTrace();
        }
    }

    /**
     * Takes a new device fix: keeps it as the last and saved location, looks up its country, and
     * schedules the push-settings upload. A foreground fix also refetches the forecast.
     */
    public static void applyLocation(final Location location, final Context context, boolean foreground) {
        // A null fix changes nothing.
        if (location == null) {
            return;
        }
        lastLocation = location;
        saveLocation(context, "saved", location);
        // The lookup runs off the calling thread, so countryCode may still hold the previous value
        // when applyLocation returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String code = new CustomGeocoder(context).getCountryCodeFromLocation(location.getLatitude(), location.getLongitude());
                    if (code != null) {
                        // Upper-casing with Locale.US keeps the code the same whatever the
                        // device's language rules for letter case.
                        countryCode = code.toUpperCase(Locale.US);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // The upload is scheduled for every fix, foreground or not.
        ForecastService.scheduleNotificationUpdate(context, false);
        if (foreground) {
            // Only foreground fixes trigger a new forecast fetch.
            ForecastService.retryForecastFetch();
        }
    }

    /** Upper-case ISO country code of the last fix, or null before one is known. */
    public static String getCountryCode() {
        return countryCode;
    }

    /**
     * The key prefix also becomes the provider name of the returned Location; a missing time reads
     * as 0.
     */
    private static Location loadLocation(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(name + "_lat")) {
            return null;
        }
        Location location = new Location(name);
        location.setLatitude(Double.longBitsToDouble(prefs.getLong(name + "_lat", 0)));
        location.setLongitude(Double.longBitsToDouble(prefs.getLong(name + "_lng", 0)));
        location.setTime(prefs.getLong(name + "_time", 0));
        return location;
    }

    private static void saveLocation(Context context, String name, Location location) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (location == null) {
            editor.remove(name + "_lat").remove(name + "_lng").remove(name + "_time");
        } else {
            editor.putLong(name + "_lat", Double.doubleToLongBits(location.getLatitude()))
                    .putLong(name + "_lng", Double.doubleToLongBits(location.getLongitude()))
                    .putLong(name + "_time", location.getTime());
        }
        // apply updates memory at once and writes to disk in the background, unlike the commit
        // used for the custom location.
        editor.apply();
    }
}
