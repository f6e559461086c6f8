/*
 * Fetches aurora forecast data from a primary server, falls back to a backup server, stores the
 * parsed values in AuroraStore and then notifies listeners; it also registers notification
 * settings with the server and posts viewing reports. startForecastTimer must run first, because
 * it sets the shared context that requestForecastData and its callbacks read, and it schedules a
 * fetch every minute. A failed fetch is tried on the backup at once, and a failed backup fetch
 * schedules retryForecastFetch 10 seconds later, which starts again at the primary. Notification
 * updates share updateSemaphore with the runnable, worker and task classes: the caller holds its
 * single permit and updateNotifications gives it back when its request chain ends.
 */
package app.aurora;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.BestLocation;
import com.evlalor.myauroraforecast.models.BlockedLongitudes;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.evlalor.myauroraforecast.models.ForecastProbability;
import com.evlalor.myauroraforecast.models.GalleryImage;
import com.evlalor.myauroraforecast.models.HemisphericPower;
import com.evlalor.myauroraforecast.models.KPForecast;
import com.evlalor.myauroraforecast.models.ReportedViewing;
import com.evlalor.myauroraforecast.models.SolarWindConditions;
import com.evlalor.myauroraforecast.models.SolarWindSpeed;
import com.evlalor.myauroraforecast.models.WeatherDay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static, so the process has one fetch schedule, one pending retry and one shared
 * context.
 */
public class ForecastService {

    /**
     * Runs the forecast fetch every 60 seconds. startForecastTimer replaces it and cancelTimers
     * stops it.
     */
    private static Timer fetchTimer;
    /**
     * Holds at most one pending 10-second retry after a backup-server failure. A later failure
     * cancels and replaces it, and a successful response cancels it and sets it to null.
     */
    private static Timer retryTimer;
    /**
     * Set at the start of each forecast request, so it tells which server was asked last, not
     * which one answered.
     */
    private static boolean useBackupServer;
    /**
     * One permit, created on the main thread by DataUpdateRunnable or NotificationUpdateRunnable
     * when still null. Both chains share it, so only one notification update is in flight at a
     * time, and whoever acquires it relies on updateNotifications or the task that called it to
     * release it.
     */
    static Semaphore updateSemaphore;
    /**
     * Wall-clock time of the last fully processed forecast response. It stays 0 until then, which
     * makes startForecastTimer fetch at once.
     */
    private static long lastFetchTime = 0;
    /**
     * Set by startForecastTimer and read by requestForecastData and its callbacks. The retry path
     * casts it to Activity, and the update dialog is built with it.
     */
    private static Context context;
    /**
     * Guards the required-update dialog so it is queued at most once per process, even though
     * every response repeats the version check.
     */
    private static boolean updateDialogShown = false;
    /**
     * Private, and only ever set to true in this class, when a response's recommended version code
     * is above the installed one.
     */
    private static boolean recommendedUpdate = false;

    /**
     * Fetches from the primary server with the with-location listener flag off.
     */
    static void refreshForecast() {
        fetchInitialForecast();
    }

    /**
     * Returns the pending retry timer, or null when none is pending.
     */
    static Timer getRetryTimer() {
        return retryTimer;
    }

    /**
     * Posts a DataUpdateRunnable to the main looper, so the semaphore setup and the worker start
     * happen on the main thread whatever thread calls this.
     */
    public static void scheduleDataUpdate(Context context, boolean backup) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new DataUpdateRunnable(context, backup));
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True once any response recommended a newer version code than the installed one.
     */
    public static boolean getRecommendedUpdate() {
        return recommendedUpdate;
    }

    /**
     * Requests forecast data asynchronously from the primary server, or from the backup server
     * when backup is true. withLocation is only passed along, to pick which listener method a
     * successful response calls. The static context must already be set by startForecastTimer.
     */
    private static void requestForecastData(boolean backup, boolean withLocation) {
        String urlString = "https://www.forecast-server.example/app-apis/aurora/get-data-v2.php";
        if (backup) {
            urlString = "https://www.forecast-backup.example/app-apis/aurora/get-data-v2.php";
        }

        useBackupServer = backup;

        // A saved custom location takes priority over the device's last location and brings its
        // own timezone instead of the device default.
        CustomLocation customLocation = LocationHelper.loadCustomLocation(context);
        String timezone = "";
        Location location = null;
        if (customLocation != null) {
            location = new Location("");
            location.setLatitude(customLocation.getLatitude());
            location.setLongitude(customLocation.getLongitude());
            timezone = customLocation.getTimezone();
        } else {
            location = LocationHelper.getLastLocation();
            try {
                java.util.TimeZone tz = java.util.TimeZone.getDefault();
                timezone = tz.getID();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A custom location without a timezone is sent with an empty value rather than the text
        // null, which String.format would otherwise write.
        if (timezone == null) {
            timezone = "";
        }

        // Without any location the request goes out with no query string. Coordinates are
        // formatted with five decimals under Locale.US so the decimal separator is always a dot;
        // for example, 64.8378 becomes 64.83780.
        if (location != null) {
            urlString = String.format(Locale.US, urlString+"?latitude=%.5f&longitude=%.5f&timezone=%s",
                    location.getLatitude(),location.getLongitude(),timezone);
        }

        // The backup client doubles each primary timeout: 6 to 12 seconds to connect, and 10 to 20
        // seconds to read or write.
        OkHttpClient okHttpClient = null;
        if (!backup) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(6, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        } else {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(12, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }

        // The request time is sent in whole seconds since the epoch; for example, 1700000000123 ms
        // becomes 1700000000.
        Request request = new Request.Builder()
                .url(urlString)
                .header("User-Agent", "My Aurora Forecast Android")
                .header("App-User-ID", UserIdentity.getOrCreateUserId(context))
                .header("App-Request-Time", String.valueOf((System.currentTimeMillis()/1000)))
                .build();

        // Both callbacks run on OkHttp's background thread, so work that needs the main thread is
        // handed over explicitly below.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    // A primary failure is retried on the backup at once and keeps withLocation. A
                    // backup failure instead schedules a delayed retry that starts over at the
                    // primary.
                    if (!backup) {
                        requestForecastData(true, withLocation);
                    } else {
                        // context must be an Activity here. If the cast fails, the outer catch
                        // logs it and no retry is scheduled, and with a null context nothing is
                        // scheduled either.
                        if (context != null) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Created inside runOnUiThread, so this Handler is bound
                                        // to the main looper and the timer thread's task posts
                                        // retryForecastFetch back to the main thread.
                                        final Handler handler = new Handler();
                                        // Kept in retryTimer so that a successful response or
                                        // cancelTimers can cancel the pending retry. A retry still
                                        // pending from an earlier failure is cancelled first.
                                        if (retryTimer != null) {
                                            retryTimer.cancel();
                                        }
                                        retryTimer = new Timer();
                                        TimerTask retryTask = new TimerTask() {
                                            @Override
                                            public void run() {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            retryForecastFetch();
                                                            return;
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        };
                                        // Fires once, after 10000 ms, that is 10 seconds.
                                        getRetryTimer().schedule(retryTask, 10000);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read before the response is closed below; closing it first
                // would leave nothing to read.
                String data = response.body().string();

                try {
                    // A positive Server-Timestamp header is passed to ServerClock.syncTime. A
                    // missing or empty header is skipped, and a non-numeric one throws into the
                    // catch, so the clock is left alone in both cases.
                    String serverTimeStamp = response.header("Server-Timestamp", "");
                    if (serverTimeStamp != null && serverTimeStamp.length() > 0) {
                        long timestamp = Long.parseLong(serverTimeStamp);
                        if (timestamp > 0) {
                            ServerClock.syncTime(timestamp);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    response.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The JSON payload sits between the start and end markers
                if (data.contains("<--STARTOFCONTENT-->") && data.contains("<--ENDOFCONTENT-->")) {
                    // The start marker is 20 characters long, so adding 20 skips it; a marker
                    // found at index 5 gives JSON starting at 25. The end marker is searched only
                    // in the text after the start.
                    int startIndex = data.indexOf("<--STARTOFCONTENT-->")+20;
                    String jsonText = data.substring(startIndex);
                    int endIndex = jsonText.indexOf("<--ENDOFCONTENT-->");
                    jsonText = jsonText.substring(0, endIndex);
                    try {
                        // Everything from here up to notifying listeners sits in one try. If a
                        // required array is missing, it throws, and later fields are not stored,
                        // listeners are not notified, the retry timer is kept and lastFetchTime
                        // stays unchanged. Values already stored before the throw remain stored.
                        JSONObject json = new JSONObject(jsonText);

                        // versionCode of the installed app, which is compared with the server's
                        // minimum and recommended codes.
                        int appVersion = ForecastService.context.getPackageManager()
                                .getPackageInfo(ForecastService.context.getPackageName(), 0).versionCode;
                        int minVersion = 0;
                        int recommendedVersion = 0;
                        // The version checks have their own try, so a malformed minimumVersions
                        // block only skips the checks and the update prompt, not the data
                        // processing below.
                        try {
                            JSONObject minimumVersions = json.optJSONObject("minimumVersions");
                            int sdkVersion = Build.VERSION.SDK_INT;
                            if (minimumVersions != null) {
                                JSONObject minimumVersion = minimumVersions.optJSONObject("minimumVersion");
                                JSONObject recommendedVersionObj = minimumVersions.optJSONObject("recommendedVersion");
                                if (minimumVersion != null && minimumVersion.optJSONObject("android") != null) {
                                    // Keys of the android object are SDK levels and values are app
                                    // version codes, and the highest code whose SDK level the
                                    // device meets wins. For example, {21: 100, 26: 150} gives 150
                                    // on SDK 30, 100 on SDK 23, and leaves 0 on SDK 19.
                                    JSONArray minVersions = minimumVersion.optJSONObject("android").names();
                                    for (int i = 0; i < minVersions.length(); i++) {
                                        int sdkVersion_i = Integer.parseInt(minVersions.getString(i));
                                        int minVersion_i = Integer.parseInt(minimumVersion.optJSONObject("android").getString(minVersions.getString(i)));
                                        if (sdkVersion >= sdkVersion_i) {
                                            if (minVersion_i > minVersion) {
                                                minVersion = minVersion_i;
                                            }
                                        }
                                    }
                                }
                                // Same selection rule for the recommended version. This value only
                                // sets the recommendedUpdate flag and never shows a dialog.
                                if (recommendedVersionObj != null && recommendedVersionObj.optJSONObject("android") != null) {
                                    JSONArray recVersions = recommendedVersionObj.optJSONObject("android").names();
                                    for (int i = 0; i < recVersions.length(); i++) {
                                        int sdkVersion_i = Integer.parseInt(recVersions.getString(i));
                                        int recVersion_i = Integer.parseInt(recommendedVersionObj.optJSONObject("android").getString(recVersions.getString(i)));
                                        if (sdkVersion >= sdkVersion_i) {
                                            if (recVersion_i > recommendedVersion) {
                                                recommendedVersion = recVersion_i;
                                            }
                                        }
                                    }
                                    if (appVersion < recommendedVersion) {
                                        recommendedUpdate = true;
                                    }
                                }
                            }

                            System.err.println("MIN VERSION: " + minVersion);
                            System.err.println("REC VERSION: " + recommendedVersion);

                            // An installed version below the minimum gets a blocking dialog,
                            // posted to the main looper because this code runs on OkHttp's thread.
                            if (minVersion > appVersion && !updateDialogShown) {
                                Handler mainHandler = new Handler(ForecastService.context.getMainLooper());
                                mainHandler.post(() -> {
                                    try {
                                        // The dialog is not cancelable, so back presses and
                                        // outside touches do nothing, and its single button opens
                                        // the store listing.
                                        new AlertDialog.Builder(ForecastService.context)
                                                .setTitle(R.string.update_required)
                                                .setCancelable(false)
                                                .setMessage(R.string.update_required_text)
                                                .setPositiveButton(R.string.update_required_button_google_play, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                                                            try {
                                                                // Tries the store app's market link first and falls
                                                                // back to the web listing when no activity can
                                                                // handle it.
                                                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                            }
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                });
                                // Set before the posted dialog runs, so responses that arrive in
                                // the meantime do not queue a second dialog.
                                updateDialogShown = true;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Save magnitude
                        double currentKP = json.optDouble("currentKP", -999);
                        if (currentKP >= 0) {
                            AuroraStore.setCurrentKp(currentKP);
                        }

                        // Save activity level
                        int probability = json.optInt("probability", -999);
                        if (probability >= 0) {
                            AuroraStore.setProbability(probability);
                            System.err.println("PROBABILITY: " + probability);
                        }

                        // Save tile server useage
                        int useTileServer = json.optInt("useTileServer", 0);
                        AuroraStore.setUseTileServer(useTileServer);

                        // Save low KP
                        int noaaLowChance = json.optInt("noaaLowChance", 0);
                        // Only the value 1 turns the flag on; any other value or a missing key
                        // turns it off.
                        if (noaaLowChance == 1) {
                            AuroraStore.setNoaaLowChance(true);
                        } else {
                            AuroraStore.setNoaaLowChance(false);
                        }
                        // These four strings are stored even when their keys are missing, as empty
                        // strings.
                        AuroraStore.setSatelliteRadarUseTimestamp(json.optString("satellite-radar-use-timestamp", ""));
                        AuroraStore.setSatelliteRadarCorrectTime(json.optString("satellite-radar-correct-time", ""));
                        AuroraStore.setLastMapUpdate(json.optString("lastMapUpdate", ""));
                        AuroraStore.setLastMapData(json.optString("lastMapData", ""));

                        // Save probability array
                        JSONArray probabilityArray = json.optJSONArray("probabilityArray");
                        ArrayList<ForecastProbability> forecastProbabilities = new ArrayList<>();
                        // A missing array keeps the previous list. A present one replaces it,
                        // dropping entries with no time or a time not after the epoch.
                        if (probabilityArray != null) {
                            for (int k = 0; k < probabilityArray.length(); k++) {
                                JSONObject item = probabilityArray.getJSONObject(k);
                                ForecastProbability forecastProbability = new ForecastProbability(item);
                                if (forecastProbability.getTime() != null && forecastProbability.getTime().getTime() > 0) {
                                    forecastProbabilities.add(forecastProbability);
                                }
                            }
                            AuroraStore.setForecastProbabilities(forecastProbabilities);
                        }

                        // KP forecasts
                        JSONArray kpForecastsMinutely = json.optJSONObject("kpForecasts").optJSONArray("minutely");
                        ArrayList<KPForecast> kpForecastMinutely = new ArrayList<>();
                        for (int i = 0; i < kpForecastsMinutely.length(); i++) {
                            JSONObject item = kpForecastsMinutely.getJSONObject(i);
                            KPForecast kpForecast = new KPForecast(item);
                            if (kpForecast.getForecastID().length() > 0) {
                                kpForecastMinutely.add(kpForecast);
                            }
                        }
                        JSONArray kpForecastsHourly = json.optJSONObject("kpForecasts").optJSONArray("hourly");
                        ArrayList<KPForecast> kpForecastHourly = new ArrayList<>();
                        ArrayList<KPForecast> finalToday = new ArrayList<>();
                        for (int i = 0; i < kpForecastsHourly.length(); i++) {
                            JSONObject item = kpForecastsHourly.getJSONObject(i);
                            KPForecast kpForecast = new KPForecast(item);
                            if (kpForecast.getForecastID().length() > 0) {
                                kpForecastHourly.add(kpForecast);
                            }
                        }
                        // Keep an hourly entry only while the entry after it has not started yet
                        Date today = new Date();
                        for (int i = 0; i < kpForecastHourly.size(); i++) {
                            KPForecast forecast = kpForecastHourly.get(i);
                            if (i + 1 < kpForecastHourly.size()) {
                                KPForecast nextForecast = kpForecastHourly.get(i + 1);
                                // A difference of zero or less means the next entry starts now or
                                // later, so the current one still applies.
                                long difference = today.getTime() - nextForecast.getTime().getTime();
                                if (difference <= 0) {
                                    finalToday.add(forecast);
                                }
                            } else {
                                finalToday.add(forecast);
                            }
                        }
                        JSONArray kpForecastsDaily = json.optJSONObject("kpForecasts").optJSONArray("daily");
                        ArrayList<KPForecast> kpForecastDaily = new ArrayList<>();
                        for (int i = 0; i < kpForecastsDaily.length(); i++) {
                            JSONObject item = kpForecastsDaily.getJSONObject(i);
                            KPForecast kpForecast = new KPForecast(item);
                            if (kpForecast.getForecastID().length() > 0) {
                                kpForecastDaily.add(kpForecast);
                            }
                        }
                        ArrayList<KPForecast> kpForecastOld = new ArrayList<>();
                        // A missing or malformed "old" array only leaves the old list short; the
                        // rest of the update continues.
                        try {
                            JSONArray kpForecastsOld = json.optJSONObject("kpForecasts").optJSONArray("old");
                            for (int i = 0; i < kpForecastsOld.length(); i++) {
                                JSONObject item = kpForecastsOld.getJSONObject(i);
                                KPForecast kpForecast = new KPForecast(item);
                                if (kpForecast.getForecastID().length() > 0) {
                                    kpForecastOld.add(kpForecast);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The four lists are replaced together, and the hourly one is stored after
                        // filtering.
                        AuroraStore.setKpForecastMinutely(kpForecastMinutely);
                        AuroraStore.setKpForecastHourly(finalToday);
                        AuroraStore.setKpForecastDaily(kpForecastDaily);
                        AuroraStore.setKpForecastOld(kpForecastOld);

                        // Solar Wind Speeds
                        JSONArray solarWindSpeeds = json.optJSONArray("solarWindSpeeds");
                        ArrayList<SolarWindSpeed> solarWindSpeedsArray = new ArrayList<>();
                        for (int i = 0; i < solarWindSpeeds.length(); i++) {
                            JSONObject item = solarWindSpeeds.getJSONObject(i);
                            SolarWindSpeed solarWindSpeed = new SolarWindSpeed(item);
                            if (solarWindSpeed.getWindSpeed() != -999 && solarWindSpeed.getDensity() != -999) {
                                solarWindSpeedsArray.add(solarWindSpeed);
                            }
                        }

                        // Solar Wind Conditions
                        JSONArray solarWindConditions = json.optJSONArray("solarWindConditions");
                        ArrayList<SolarWindConditions> solarWindConditionsArray = new ArrayList<>();
                        for (int i = 0; i < solarWindConditions.length(); i++) {
                            JSONObject item = solarWindConditions.getJSONObject(i);
                            SolarWindConditions solarWindCondition = new SolarWindConditions(item);
                            if (solarWindCondition.getWindBt() != -999 && solarWindCondition.getWindBz() != -999) {
                                solarWindConditionsArray.add(solarWindCondition);
                            }
                        }

                        // Hemispheric Power
                        JSONArray hemisphericPowers = json.optJSONArray("hemisphericPower");
                        ArrayList<HemisphericPower> hemisphericPowerArray = new ArrayList<>();
                        if (hemisphericPowers != null) {
                            for (int i = 0; i < hemisphericPowers.length(); i++) {
                                JSONObject item = hemisphericPowers.getJSONObject(i);
                                HemisphericPower hemisphericPower = new HemisphericPower(item);
                                if (hemisphericPower.getNorthern() >= 0 && hemisphericPower.getSouthern() >= 0) {
                                    hemisphericPowerArray.add(hemisphericPower);
                                }
                            }
                        }

                        // The three solar lists are stored only after all three are built, so a
                        // throw while building any of them leaves all three unchanged.
                        AuroraStore.setSolarWindSpeeds(solarWindSpeedsArray);
                        AuroraStore.setSolarWindConditions(solarWindConditionsArray);
                        AuroraStore.setHemisphericPowers(hemisphericPowerArray);


                        // Best locations
                        JSONArray bestLocations = json.optJSONArray("bestLocations");
                        ArrayList<BestLocation> bestLocationArray = new ArrayList<>();
                        for (int i = 0; i < bestLocations.length(); i++) {
                            JSONObject item = bestLocations.getJSONObject(i);
                            BestLocation bestLocation = new BestLocation(item);
                            if (bestLocation.getLatitude() != -999 && bestLocation.getLongitude() != -999) {
                                bestLocationArray.add(bestLocation);
                            }
                        }
                        AuroraStore.setBestLocations(bestLocationArray);

                        // Gallery images
                        JSONArray galleryImages = json.optJSONArray("galleryImages");
                        // Optional array. An entry needs a non-empty image URL and a non-empty
                        // description to be kept.
                        ArrayList<GalleryImage> galleryImageArray = new ArrayList<>();
                        if (galleryImages != null) {
                            for (int i = 0; i < galleryImages.length(); i++) {
                                JSONObject item = galleryImages.getJSONObject(i);
                                GalleryImage galleryImage = new GalleryImage(item);
                                if (galleryImage.getImageURL() != null && !galleryImage.getImageURL().isEmpty() &&
                                        galleryImage.getGalleryDescription() != null && !galleryImage.getGalleryDescription().isEmpty()) {
                                    galleryImageArray.add(galleryImage);
                                }
                            }
                        }
                        AuroraStore.setGalleryImages(galleryImageArray);

                        // Reported viewings
                        JSONArray reportedViewings = json.optJSONArray("reportedViewings");
                        ArrayList<ReportedViewing> reportedViewingArray = new ArrayList<>();
                        for (int i = 0; i < reportedViewings.length(); i++) {
                            JSONObject item = reportedViewings.getJSONObject(i);
                            ReportedViewing reportedViewing = new ReportedViewing(item);
                            if (reportedViewing.getLatitude() != -999 && reportedViewing.getLongitude() != -999 &&
                                    reportedViewing.getRadiusLatitude() > 0 && reportedViewing.getRadiusLongitude() > 0) {
                                reportedViewingArray.add(reportedViewing);
                            }
                        }
                        AuroraStore.setReportedViewings(reportedViewingArray);

                        // Blocked longitudes
                        JSONArray blockedLongitudes = json.optJSONArray("satelliteLongitudesUseBackup");
                        ArrayList<BlockedLongitudes> blockedLongitudesArray = new ArrayList<>();
                        for (int i = 0; i < blockedLongitudes.length(); i++) {
                            JSONObject item = blockedLongitudes.getJSONObject(i);
                            BlockedLongitudes blockedLongitude = new BlockedLongitudes(item);
                            if (blockedLongitude.getStartLongitude() != -999 && blockedLongitude.getEndLongitude() != -999) {
                                blockedLongitudesArray.add(blockedLongitude);
                            }
                        }
                        AuroraStore.setBlockedLongitudes(blockedLongitudesArray);

                        // Weather Days
                        JSONArray weatherDays = json.optJSONArray("weather");
                        ArrayList<WeatherDay> weatherDayArray = new ArrayList<>();
                        if (weatherDays != null) {
                            for (int i = 0; i < weatherDays.length(); i++) {
                                // Each element is cast to JSONObject, so an element that is not an
                                // object throws into the outer catch.
                                JSONObject item = (JSONObject) weatherDays.get(i);
                                if (item != null) {
                                    WeatherDay weatherDay = new WeatherDay(item);
                                    weatherDayArray.add(weatherDay);
                                }
                            }
                        }
                        // Stored only when non-empty, so a missing or empty weather array keeps
                        // the previous days.
                        if (weatherDayArray.size() > 0) {
                            AuroraStore.setWeatherDays(weatherDayArray);
                        }

                        // Image URL invalidation
                        JSONArray images = json.optJSONArray("images");
                        android.content.SharedPreferences invalPrefs = context.getSharedPreferences("ImageInvalidation", Context.MODE_PRIVATE);
                        android.content.SharedPreferences.Editor invalEditor = invalPrefs.edit();
                        for (int i = 0; i < images.length(); i++) {
                            JSONObject imageObj = images.getJSONObject(i);
                            String imageId = imageObj.optString("id", "");
                            long lastUpdated = imageObj.optLong("lastUpdated", 0);
                            if (ImageInvalidator.needsUpdate(context, imageId, lastUpdated)) {
                                invalEditor.putBoolean(imageId, true);
                                ImageInvalidator.markUpdated(context, imageId, lastUpdated);
                            }
                        }
                        // All flags are written with one apply, which saves them in the
                        // background.
                        invalEditor.apply();

                        // withLocation is true only on the retry path, and only when a last
                        // device location exists. Ordinary timer fetches pass false.
                        if (withLocation) {
                            // The listeners run here on OkHttp's callback thread, not on the main
                            // thread.
                            ListenerRegistry.notifyDataUpdatedWithLocation();
                        } else {
                            ListenerRegistry.notifyDataUpdated();
                        }
                        // A success cancels any retry still pending from an earlier failure.
                        if (getRetryTimer() != null) {
                            getRetryTimer().cancel();
                            retryTimer = null;
                        }

                        // Read by startForecastTimer, which holds off the next fetch until a
                        // minute after this one.
                        lastFetchTime = System.currentTimeMillis();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // A body without the content markers counts as a failed request and gets the
                    // same fallback as onFailure: the backup first, then a 10-second delayed
                    // retry.
                    try {
                        if (!backup) {
                            requestForecastData(true, withLocation);
                        } else {
                            if (context != null) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            final Handler handler = new Handler();
                                            if (retryTimer != null) {
                                                retryTimer.cancel();
                                            }
                                            retryTimer = new Timer();
                                            TimerTask retryTask = new TimerTask() {
                                                @Override
                                                public void run() {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                retryForecastFetch();
                                                                return;
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            };
                                            getRetryTimer().schedule(retryTask, 10000);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the user's position to the viewing-report endpoint and blocks the calling thread on
     * execute until an answer or a timeout. It returns true only for a body of exactly 1. Any
     * other body, or an exception on the primary attempt, leads to one more attempt on the backup
     * with retry true, and that attempt's failure returns false, so at most two requests are made.
     */
    public static boolean submitViewingReport(Context context, boolean retry) {
        try {
            String pushID = PushRegistration.getRegistrationId(context);
            // A missing push id is sent as an empty id.
            if (pushID == null) {
                pushID = "";
            }
            android.location.Location location = LocationHelper.getLastLocation();
            CustomLocation customLocation = LocationHelper.loadCustomLocation(context);
            int isCustom = 0;
            // A custom location overrides the device location and is flagged with c set to 1;
            // otherwise c is 0.
            if (customLocation != null) {
                location = new android.location.Location("");
                location.setLatitude(customLocation.getLatitude());
                location.setLongitude(customLocation.getLongitude());
                isCustom = 1;
            }

            // With neither location, nothing is sent and false is returned without trying the
            // backup.
            if (location != null) {
                FormBody.Builder theBody = new FormBody.Builder()
                        .add("id", pushID)
                        .add("latitude", String.valueOf(location.getLatitude()))
                        .add("longitude", String.valueOf(location.getLongitude()))
                        .add("userID", UserIdentity.getOrCreateUserId(context))
                        .add("c", String.valueOf(isCustom));

                Response response = null;
                OkHttpClient okHttpClient;
                Request request;
                // The first attempt goes to the primary server; the retry uses the backup server
                // with doubled timeouts.
                if (!retry) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .build();

                    String urlString = "https://www.forecast-server.example/app-apis/aurora/viewing.php";
                    request = new Request.Builder()
                            .url(urlString)
                            .header("App-User-ID", UserIdentity.getOrCreateUserId(context))
                            .header("App-Request-Time", String.valueOf((System.currentTimeMillis()/1000)))
                            .post(theBody.build())
                            .build();
                } else {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(12, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();

                    String urlString = "https://www.forecast-backup.example/app-apis/aurora/viewing.php";
                    request = new Request.Builder()
                            .url(urlString)
                            .header("App-User-ID", UserIdentity.getOrCreateUserId(context))
                            .header("App-Request-Time", String.valueOf((System.currentTimeMillis()/1000)))
                            .post(theBody.build())
                            .build();
                }
                response = okHttpClient.newCall(request).execute();

                String data = response.body().string();
                try {
                    response.close();
                } catch (Exception ex) {}

                // A null body is treated as a failed answer, the same as any body other than 1.
                if (data == null) {
                    data = "";
                }
                if (data.equals("1")) {
                    return true;
                } else {
                    if (!retry) {
                        return submitViewingReport(context, true);
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            if (!retry) {
                return submitViewingReport(context, true);
            } else {
                return false;
            }
        }
    }

    /**
     * Replaces any running schedule with a fetch every 60 seconds at a fixed rate. It must be
     * called on a thread with a Looper, because the Handler is bound to it and each tick posts
     * refreshForecast there. A null newContext keeps the previous context.
     */
    public static void startForecastTimer(Context newContext) {
        // Cancelling first keeps a single fetch timer and also drops any pending retry.
        cancelTimers();
        if (newContext != null) {
            context = newContext;
        }

        long currentTime = System.currentTimeMillis();
        final Handler handler = new Handler();
        fetchTimer = new Timer();
        TimerTask fetchTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            refreshForecast();
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        };
        // Waits out the rest of the minute since the last successful fetch; a fetch 45 seconds ago
        // gives a 15-second delay. With lastFetchTime at 0 the difference is far above a minute,
        // so the first fetch starts at once.
        long initialDelay = 0;
        if (currentTime-lastFetchTime < 60000) {
            initialDelay = 60000 - (currentTime-lastFetchTime);
        }
        fetchTimer.scheduleAtFixedRate(fetchTask, initialDelay, 60000);
    }

    /**
     * Stops both timers and clears them; a timer that is already null is left alone.
     */
    public static void cancelTimers() {
        if (fetchTimer != null) {
            fetchTimer.cancel();
            fetchTimer = null;
        }
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    private static void fetchInitialForecast() {
        requestForecastData(false, false);
    }

    /**
     * Starts again at the primary server. The flag is true whenever the device has a last
     * location, even when a custom location is used for the request.
     */
    public static void retryForecastFetch() {
        requestForecastData(false, LocationHelper.getLastLocation() != null);
    }

    /**
     * Same path as scheduleDataUpdate, except that the chain calls updateNotifications without
     * calling SettingsStore.requestForceUpdate first.
     */
    public static void scheduleNotificationUpdate(Context context, boolean backup) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new NotificationUpdateRunnable(context, backup));
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends notification settings and location to the server when something has changed since the
     * last confirmed send. The caller must hold the single updateSemaphore permit, and each exit
     * gives it back, either here or in the callback. A primary failure calls this method again
     * with backup true, which carries the permit on instead of releasing it.
     */
    public static void updateNotifications(Context context, boolean backup) {

        final String pushID = PushRegistration.getRegistrationId(context);
        // Without a push registration there is nothing to register, so the permit is returned
        // right away.
        if (pushID.length() == 0) {

            try {
                updateSemaphore.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        System.err.println("UPDATE NOTIFICATIONS");

        // The saved location is replaced by a custom location when one exists, and the custom
        // location also supplies the timezone if it has one.
        android.location.Location location = LocationHelper.loadSavedLocation(context);
        Location lastSentLocation = LocationHelper.loadLastSentLocation(context);

        CustomLocation customLocation = LocationHelper.loadCustomLocation(context);
        String timezoneID = TimeZone.getDefault().getID();

        if (customLocation != null) {
            location = new android.location.Location("");
            location.setLatitude(customLocation.getLatitude());
            location.setLongitude(customLocation.getLongitude());
            if (customLocation.getTimezone() != null) {
                timezoneID = customLocation.getTimezone();
            }
        }

        // A move of 0.04 degrees or more, or a first known location, counts as a change
        boolean locationChanged = false;
        // For example, a last sent latitude of 64.80 and a current one of 64.83 differ by 0.03,
        // which is no change, while 64.85 differs by 0.05, which is a change. With no current
        // location, only a settings change triggers a send.
        if (location != null && lastSentLocation != null) {
            double latitudeDiff = Math.abs(location.getLatitude()-lastSentLocation.getLatitude());
            double longitudeDiff = Math.abs(location.getLongitude()-lastSentLocation.getLongitude());
            if (!(latitudeDiff < 0.04 && longitudeDiff < 0.04)) {
                locationChanged = true;
            }
        } else if (location != null) {
            locationChanged = true;
        }

        if (locationChanged || SettingsStore.hasSettingsChanged(context)) {


            String lang = null;
            try {
                // The language code comes from a string resource and defaults to en when it cannot
                // be read.
                lang = context.getString(R.string.notification_language);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (lang == null) {
                lang = "en";
            }

            String urlString = "https://www.forecast-server.example/app-apis/aurora/notifications.php";
            if (backup) {
                urlString = "https://www.forecast-backup.example/app-apis/aurora/notifications.php";
            }
            String oldID = PushRegistration.getOldRegistrationId(context);

            // These booleans are sent as 1 or 0.
            String nextHour = SettingsStore.isNextHour(context) ? "1" : "0";
            String notInSummer = SettingsStore.isNotInSummer(context) ? "1" : "0";

            // Daily Forecast
            String dailyForecast = SettingsStore.getDailyForecast(context);
            String highKPValue = SettingsStore.getHighKpValue(context);
            // If the app's notifications are off at system level, the server is sent dailyForecast
            // disabled, highKPValue 10 and nextHour 0 instead of the saved choices.
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                dailyForecast = "disabled";
                highKPValue = "10";
                nextHour = "0";
            }

            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("pushID", pushID)
                    .add("type", "free")
                    .add("os", "android")
                    .add("timezone", timezoneID)
                    .add("nextHour", nextHour)
                    .add("notInSummer", notInSummer)
                    .add("lang", lang)
                    .add("notificationVersion", "2");

            formBuilder = formBuilder.add("dailyForecast", dailyForecast)
                    .add("highKPValue", highKPValue);

            // lat and long are left out when no location is known.
            if (location != null) {
                formBuilder = formBuilder
                        .add("lat", String.valueOf(location.getLatitude()))
                        .add("long", String.valueOf(location.getLongitude()));
            }
            // oldID is sent only when it is non-empty.
            if (oldID.length() > 0) {
                formBuilder = formBuilder.add("oldID", oldID);
            }
            if (customLocation != null) {
                try {
                    // Only the part before the first comma is sent, so Fairbanks, Alaska becomes
                    // Fairbanks. If this throws, the field is left out.
                    formBuilder = formBuilder.add("customLocationName", customLocation.getLocationName().split(",")[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Snapshot taken before sending, so the settings saved on success are the ones read at
            // send time, even if they change while the request is in flight.
            final Map<String, ?> settingsToSend = SettingsStore.buildSyncParams(context);

            // Default OkHttp timeouts apply here, unlike the forecast and viewing requests.
            OkHttpClient okHttpClient = new OkHttpClient();

            // Final copy for the callback. It is saved as the last sent location only when the
            // server confirms.
            final Location sentLocation = location;

            Request request = new Request.Builder()
                    .url(urlString)
                    .header("App-User-ID", UserIdentity.getOrCreateUserId(context))
                    .header("App-Request-Time", String.valueOf((System.currentTimeMillis()/1000)))
                    .post(formBuilder.build())
                    .build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A primary failure keeps the permit and retries on the backup; only a backup
                    // failure releases it.
                    if (!backup) {
                        ForecastService.updateNotifications(context, true);
                    } else {
                        try {
                            ForecastService.updateSemaphore.release();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A body that breaks off counts as a failed answer, so the permit still comes
                    // back below.
                    String data = "";
                    try {
                        data = response.body().string();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        response.close();
                    } catch (Exception ex) {}

                    if (data == null) {
                        data = "";
                    }
                    // A body of exactly 1 confirms the update, so the sent location and the
                    // settings snapshot are saved before the permit is released.
                    if (data.equals("1")) {
                        LocationHelper.saveLastSentLocation(context, sentLocation);
                        SettingsStore.saveSentSettings(context, settingsToSend);

                        System.err.println("Notifications updated.");

                        try {
                            ForecastService.updateSemaphore.release();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Any other body is handled like a network failure.
                        if (!backup) {
                            ForecastService.updateNotifications(context, true);
                        } else {
                            try {
                                ForecastService.updateSemaphore.release();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            // Nothing has changed, so no request is made and the permit is released at once.
            System.err.println("Already up-to-date.");

            try {
                updateSemaphore.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reflects the server used by the most recent forecast request, which is set before that
     * request's outcome is known.
     */
    public static boolean getUseBackupServer() {
        return useBackupServer;
    }
}
