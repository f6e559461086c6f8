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
 * screens. Several names differ from the JSON keys they hold: refreshCount is "useTileServer"
 * (2 = static image host), dataLoaded is "noaaLowChance", kpForecastDaily holds the past
 * ("old") readings, kpForecastThreeDay the daily ones, and the four strings hold the
 * satellite-radar and map values. -999 and null mean "not received yet".
 */
public class AuroraStore {

    private static volatile double magnitudeValue = -999;
    private static volatile int currentLevel = -999;
    private static volatile int refreshCount;
    private static volatile boolean dataLoaded;
    private static volatile String locationName;
    private static volatile String timeZoneId;
    private static volatile String countryCode;
    private static volatile String cityName;
    private static volatile ArrayList<ForecastProbability> forecastProbabilities;
    private static volatile ArrayList<KPForecast> kpForecastWeekly;
    private static volatile ArrayList<KPForecast> kpForecastHourly;
    private static volatile ArrayList<KPForecast> kpForecastThreeDay;
    private static volatile ArrayList<KPForecast> kpForecastDaily;
    private static volatile ArrayList<SolarWindSpeed> solarWindSpeeds;
    private static volatile ArrayList<SolarWindConditions> solarWindConditions;
    private static volatile ArrayList<HemisphericPower> hemisphericPowers;
    private static volatile ArrayList<BestLocation> bestLocations = new ArrayList<>();
    private static volatile ArrayList<ReportedViewing> reportedViewings = new ArrayList<>();
    private static volatile ArrayList<GalleryImage> galleryImages = new ArrayList<>();
    private static volatile ArrayList<BlockedLongitudes> blockedLongitudes = new ArrayList<>();
    private static volatile ArrayList<WeatherDay> weatherDays;

    public static double getMagnitudeValue() { return magnitudeValue; }
    public static void setMagnitudeValue(double value) { magnitudeValue = value; }

    public static int getCurrentLevel() { return currentLevel; }
    public static void setCurrentLevel(int level) { currentLevel = level; }

    public static int getRefreshCount() { return refreshCount; }
    public static void setRefreshCount(int count) { refreshCount = count; }

    public static boolean isDataLoaded() { return dataLoaded; }
    public static void setDataLoaded(boolean loaded) { dataLoaded = loaded; }

    public static void setLocationName(String value) { locationName = value; }
    public static void setTimeZoneId(String value) { timeZoneId = value; }
    public static void setCountryCode(String value) { countryCode = value; }
    public static void setCityName(String value) { cityName = value; }

    public static ArrayList<ForecastProbability> getForecastProbabilities() { return forecastProbabilities; }
    public static void setForecastProbabilities(ArrayList<ForecastProbability> list) { forecastProbabilities = list; }

    public static ArrayList<KPForecast> getKpForecastWeekly() { return kpForecastWeekly; }
    public static void setKpForecastWeekly(ArrayList<KPForecast> list) { kpForecastWeekly = list; }

    public static ArrayList<KPForecast> getKpForecastHourly() { return kpForecastHourly; }
    public static void setKpForecastHourly(ArrayList<KPForecast> list) { kpForecastHourly = list; }

    public static ArrayList<KPForecast> getKpForecastThreeDay() { return kpForecastThreeDay; }
    public static void setKpForecastThreeDay(ArrayList<KPForecast> list) { kpForecastThreeDay = list; }

    public static ArrayList<KPForecast> getKpForecastDaily() { return kpForecastDaily; }
    public static void setKpForecastDaily(ArrayList<KPForecast> list) { kpForecastDaily = list; }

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
    public static void setGalleryImages(ArrayList<GalleryImage> list) { galleryImages = list; }

    public static ArrayList<BlockedLongitudes> getBlockedLongitudes() { return blockedLongitudes; }
    public static void setBlockedLongitudes(ArrayList<BlockedLongitudes> list) { blockedLongitudes = list; }

    public static ArrayList<WeatherDay> getWeatherDays() { return weatherDays; }
    public static void setWeatherDays(ArrayList<WeatherDay> list) { weatherDays = list; }
}
