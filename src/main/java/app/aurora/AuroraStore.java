/*
 * Holds the latest parsed forecast values in static volatile fields, each with a plain setter and,
 * for most, a getter. Setters store the given reference and getters return it as is, so callers
 * share list instances; only the gallery getter hands out a copy. Volatile makes each new
 * reference visible to other threads at once. Changes made to the elements of a list that has
 * already been handed out are not covered by that guarantee. Readers see whichever value was set
 * last, or the sentinel until the first set.
 */
package app.aurora;

import com.evlalor.myauroraforecast.models.BestLocation;
import com.evlalor.myauroraforecast.models.BlockedLongitudes;
import com.evlalor.myauroraforecast.models.ForecastImage;
import com.evlalor.myauroraforecast.models.ForecastProbability;
import com.evlalor.myauroraforecast.models.GalleryImage;
import com.evlalor.myauroraforecast.models.HemisphericPower;
import com.evlalor.myauroraforecast.models.KPForecast;
import com.evlalor.myauroraforecast.models.ReportedViewing;
import com.evlalor.myauroraforecast.models.SolarWindConditions;
import com.evlalor.myauroraforecast.models.SolarWindSpeed;
import com.evlalor.myauroraforecast.models.WeatherDay;

import java.util.ArrayList;

/**
 * Process-wide forecast store, written by ForecastService on the network thread and read by the
 * screens. Each value is named after the JSON key it holds; useTileServer 2 means the static
 * image host, and kpForecastOld holds the past readings. -999 and null mean "not received yet".
 */
public class AuroraStore {

    /**
     * -999 is outside any real Kp value, so readers can tell "not received" apart from a reading
     * of 0.
     */
    private static volatile double currentKp = -999;
    /**
     * The same -999 sentinel is used here; a real probability is never negative.
     */
    private static volatile int probability = -999;
    /**
     * Defaults to 0, not a sentinel, so before any data arrives it simply reads as "not 2".
     */
    private static volatile int useTileServer;
    /**
     * False until a response sets it.
     */
    private static volatile boolean noaaLowChance;
    private static volatile String satelliteRadarUseTimestamp;
    private static volatile String satelliteRadarCorrectTime;
    private static volatile String lastMapUpdate;
    private static volatile String lastMapData;
    /**
     * This and the other lists without an initializer are null until their first set, so readers
     * must check for null before iterating.
     */
    private static volatile ArrayList<ForecastProbability> forecastProbabilities;
    private static volatile ArrayList<KPForecast> kpForecastMinutely;
    private static volatile ArrayList<KPForecast> kpForecastHourly;
    private static volatile ArrayList<KPForecast> kpForecastDaily;
    private static volatile ArrayList<KPForecast> kpForecastOld;
    private static volatile ArrayList<SolarWindSpeed> solarWindSpeeds;
    private static volatile ArrayList<SolarWindConditions> solarWindConditions;
    private static volatile ArrayList<HemisphericPower> hemisphericPowers;
    /**
     * These four lists start empty rather than null, so screens can iterate them before data
     * arrives. A setter called with null still puts null back.
     */
    private static volatile ArrayList<BestLocation> bestLocations = new ArrayList<>();
    private static volatile ArrayList<ReportedViewing> reportedViewings = new ArrayList<>();
    private static volatile ArrayList<GalleryImage> galleryImages = new ArrayList<>();
    private static volatile ArrayList<BlockedLongitudes> blockedLongitudes = new ArrayList<>();
    private static volatile ArrayList<WeatherDay> weatherDays;

    /**
     * Returns -999 until setCurrentKp has been called.
     */
    public static double getCurrentKp() { return currentKp; }
    public static void setCurrentKp(double value) { currentKp = value; }

    public static int getProbability() { return probability; }
    public static void setProbability(int value) { probability = value; }

    public static int getUseTileServer() { return useTileServer; }
    public static void setUseTileServer(int value) { useTileServer = value; }

    public static boolean isNoaaLowChance() { return noaaLowChance; }
    public static void setNoaaLowChance(boolean value) { noaaLowChance = value; }

    public static void setSatelliteRadarUseTimestamp(String value) { satelliteRadarUseTimestamp = value; }
    public static void setSatelliteRadarCorrectTime(String value) { satelliteRadarCorrectTime = value; }
    public static void setLastMapUpdate(String value) { lastMapUpdate = value; }
    public static void setLastMapData(String value) { lastMapData = value; }

    public static ArrayList<ForecastProbability> getForecastProbabilities() { return forecastProbabilities; }
    public static void setForecastProbabilities(ArrayList<ForecastProbability> list) { forecastProbabilities = list; }

    public static ArrayList<KPForecast> getKpForecastMinutely() { return kpForecastMinutely; }
    public static void setKpForecastMinutely(ArrayList<KPForecast> list) { kpForecastMinutely = list; }

    public static ArrayList<KPForecast> getKpForecastHourly() { return kpForecastHourly; }
    public static void setKpForecastHourly(ArrayList<KPForecast> list) { kpForecastHourly = list; }

    public static ArrayList<KPForecast> getKpForecastDaily() { return kpForecastDaily; }
    public static void setKpForecastDaily(ArrayList<KPForecast> list) { kpForecastDaily = list; }

    public static ArrayList<KPForecast> getKpForecastOld() { return kpForecastOld; }
    public static void setKpForecastOld(ArrayList<KPForecast> list) { kpForecastOld = list; }

    public static ArrayList<SolarWindSpeed> getSolarWindSpeeds() { return solarWindSpeeds; }
    public static void setSolarWindSpeeds(ArrayList<SolarWindSpeed> list) { solarWindSpeeds = list; }

    public static ArrayList<SolarWindConditions> getSolarWindConditions() { return solarWindConditions; }
    public static void setSolarWindConditions(ArrayList<SolarWindConditions> list) { solarWindConditions = list; }

    public static ArrayList<HemisphericPower> getHemisphericPowers() { return hemisphericPowers; }
    public static void setHemisphericPowers(ArrayList<HemisphericPower> list) { hemisphericPowers = list; }

    public static ArrayList<BestLocation> getBestLocations() { return bestLocations; }
    public static void setBestLocations(ArrayList<BestLocation> list) { bestLocations = list; }

    public static ArrayList<ReportedViewing> getReportedViewings() { return reportedViewings; }
    public static void setReportedViewings(ArrayList<ReportedViewing> list) { reportedViewings = list; }

    /** As the list GalleryAdapter takes; every entry is a GalleryImage. */
    public static ArrayList<ForecastImage> getGalleryImages() { return new ArrayList<ForecastImage>(galleryImages); }
    /**
     * The getter above copies into a new list typed as the supertype, so adding to that copy never
     * changes the stored list. The setter, by contrast, keeps the caller's reference.
     */
    public static void setGalleryImages(ArrayList<GalleryImage> list) { galleryImages = list; }

    public static ArrayList<BlockedLongitudes> getBlockedLongitudes() { return blockedLongitudes; }
    public static void setBlockedLongitudes(ArrayList<BlockedLongitudes> list) { blockedLongitudes = list; }

    public static ArrayList<WeatherDay> getWeatherDays() { return weatherDays; }
    public static void setWeatherDays(ArrayList<WeatherDay> list) { weatherDays = list; }
}
