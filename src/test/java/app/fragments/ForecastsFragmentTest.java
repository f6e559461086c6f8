/*
 * Drives the forecasts tab of the main activity under Robolectric and checks that every chart
 * draws what AuroraStore holds after a real fetch. setUp saves a custom location, builds
 * MainActivity, pages the ViewPager to its second page and keeps the ForecastsFragment's root
 * view. It then calls download, which triggers ForecastService.retryForecastFetch and spins the
 * main looper until the hour chart holds a new data object. The helpers chart, value, entries and
 * label read chart data back by view id. Every test relies on setUp having finished one download,
 * so that the store and the charts describe the same fetch.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.controllers.MainActivity;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.evlalor.myauroraforecast.models.ForecastProbability;
import com.evlalor.myauroraforecast.models.HemisphericPower;
import com.evlalor.myauroraforecast.models.KPForecast;
import com.evlalor.myauroraforecast.models.SolarWindConditions;
import com.evlalor.myauroraforecast.models.SolarWindSpeed;
import com.evlalor.myauroraforecast.models.WeatherDay;
import com.evlalor.myauroraforecast.models.WeatherForecast;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.aurora.AuroraStore;
import app.aurora.ForecastService;
import app.aurora.LocationHelper;

/** The forecasts tab in the main screen, filled by downloads from the stand-in forecast server. */
@RunWith(RobolectricTestRunner.class)
public class ForecastsFragmentTest {
    /**
     * Kept so tearDown can walk the activity through pause, stop and destroy after each test.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Root view of the ForecastsFragment. It stays null if no such fragment is attached, and then
     * every chart lookup fails.
     */
    private View view;

    @Before
    public void setUp() {
        CustomLocation place = new CustomLocation();
        // The location is saved before the activity is built, so the first fetch runs with a
        // custom location present; the hiding test clears it later.
        place.setLatitude(69.65);
        place.setLongitude(18.96);
        place.setLocationName("Tromso, Norway");
        place.setTimezone("Europe/Oslo");
        LocationHelper.saveCustomLocation(RuntimeEnvironment.getApplication(), place);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1);
        // Runs the fragment work that the page switch queued, so the fragment and its view exist
        // before they are searched for below.
        shadowOf(Looper.getMainLooper()).idle();
        // Scans every attached fragment; if more than one is a ForecastsFragment, the last one
        // found supplies the view.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments())
            if (fragment instanceof ForecastsFragment)
                view = fragment.getView();
        // Every test starts from charts that a finished fetch has filled.
        download();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Fetches the forecast as the app's timer does and waits for the tab to redraw. */
    private void download() {
        // A redraw is detected by object identity, not by values, so a fetch that returns the same
        // numbers still counts as a redraw.
        final Object before = chart(R.id.hourChart).getData();
        ForecastService.retryForecastFetch();
        // Twenty-second budget; the assert inside the loop fails the test with "no forecast" once
        // it runs out.
        final long end = System.currentTimeMillis() + 20000;
        BooleanSupplier redrawn = () -> chart(R.id.hourChart).getData() != before;
        while (!redrawn.getAsBoolean()) {
            assertTrue("no forecast", System.currentTimeMillis() < end);
            // Each pass runs the posted main-thread work, which includes the redraw, and then
            // sleeps 20 ms so the fetch can progress off the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private Chart<?> chart(int id) {
        return view.findViewById(id);
    }

    /** The value drawn at an x index, from any data set of the chart. */
    private float value(int id, int xIndex) {
        // Data sets are searched in order and the first entry at the x index wins. Where two sets
        // share an x, as at the join of the hemispheric lines, the earlier set's value is
        // returned.
        for (IDataSet set : chart(id).getData().getDataSets())
            for (Entry e : set.getYVals())
                if (e.getXIndex() == xIndex)
                    return e.getVal();
        // An AssertionError makes a missing point read as a failed test rather than an error.
        throw new AssertionError("no entry at " + xIndex);
    }

    /**
     * Counts points across all data sets, so a point that appears in two sets is counted twice.
     */
    private int entries(int id) {
        int count = 0;
        for (IDataSet set : chart(id).getData().getDataSets())
            count += set.getYVals().size();
        return count;
    }

    private String label(int id, int xIndex) {
        // The x labels belong to the chart data and are shared by all of its data sets.
        return chart(id).getData().getXVals().get(xIndex);
    }

    @Test
    public void probabilityAndCloudChartsShowTheStore() {
        List<ForecastProbability> probabilities = AuroraStore.getForecastProbabilities();
        // The chart runs newest-last. Index size-1 is labelled "Now" and holds getProbability(),
        // and store element x sits at index now-x. With 12 probabilities, element 1 sits at index
        // 10, labelled "5 mins", and element 11 sits at index 0.
        int now = probabilities.size() - 1;
        assertEquals(View.VISIBLE, chart(R.id.probabilityChart).getVisibility());
        assertEquals(probabilities.size(), entries(R.id.probabilityChart));
        assertEquals("Now", label(R.id.probabilityChart, now));
        assertEquals(AuroraStore.getProbability(), value(R.id.probabilityChart, now), 0);
        assertEquals("5 mins", label(R.id.probabilityChart, now - 1));
        for (int x = 1; x < probabilities.size(); x++)
            assertEquals(probabilities.get(x).getProbability(), value(R.id.probabilityChart, now - x), 0);

        // Tonight in the place's zone (before 5am the night that began yesterday): its last 8 hours.
        Calendar night = Calendar.getInstance(TimeZone.getTimeZone("Europe/Oslo"));
        // Hours 0 to 4, that is before 05:00 in the place's zone, still belong to the night that
        // began the day before.
        if (night.get(Calendar.HOUR_OF_DAY) <= 4)
            night.add(Calendar.DATE, -1);
        // The formatter uses the same zone as the calendar, so the date string names the chosen
        // night rather than the date in the JVM's default zone.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        iso.setTimeZone(night.getTimeZone());
        // If no stored day matches the night, hours stays null and the size check below fails the
        // test.
        List<WeatherForecast> hours = null;
        for (WeatherDay day : AuroraStore.getWeatherDays())
            if (day.getDateString().equals(iso.format(night.getTime())))
                hours = day.getForecasts();
        // The chart trims a copy: the store keeps all 12 hours the server sent (weather.hours).
        assertEquals(12, hours.size());
        // subList keeps only the last 8 hours. The chart draws them reversed, so store hour k sits
        // at index 7-k and the latest hour lands at index 0.
        hours = hours.subList(hours.size() - 8, hours.size());
        assertEquals(View.VISIBLE, chart(R.id.cloudChart).getVisibility());
        assertEquals(8, entries(R.id.cloudChart));
        for (int k = 0; k < 8; k++)
            assertEquals((int) hours.get(k).getCloudCoverage(), value(R.id.cloudChart, 7 - k), 0);
    }

    @Test
    public void kpChartsShowTheStoreAndMarkTheCurrentKp() {
        float kp = (float) AuroraStore.getCurrentKp();
        List<KPForecast> past = AuroraStore.getKpForecastOld();
        // Seven points: indices 0 to 5 hold the last six past readings from getKpForecastOld, and
        // index 6, labelled "Now", holds the current Kp.
        assertEquals(7, entries(R.id.hourChart));
        assertEquals("Now", label(R.id.hourChart, 6));
        assertEquals(kp, value(R.id.hourChart, 6), 0);
        for (int x = 0; x < 6; x++)
            assertEquals(past.get(past.size() - 6 + x).getKpValue(), value(R.id.hourChart, x), 0.001);

        List<KPForecast> hourly = AuroraStore.getKpForecastHourly();
        // The first hourly point is replaced by the current Kp; from index 1 on, the chart matches
        // the hourly list one to one.
        assertEquals("Now", label(R.id.hoursChart, 0));
        assertEquals(kp, value(R.id.hoursChart, 0), 0);
        for (int x = 1; x < hourly.size(); x++)
            assertEquals(hourly.get(x).getKpValue(), value(R.id.hoursChart, x), 0.001);

        List<KPForecast> days = AuroraStore.getKpForecastDaily();
        // More than 7 days are needed so that the outlook chart has at least one point.
        assertTrue(days.size() > 7);
        for (int x = 0; x < days.size(); x++)
            assertEquals(days.get(x).getKpValue(), value(R.id.daysChart, x), 0.001);
        // The outlook chart holds the days from index 7 on, shifted down by 7. With 10 daily
        // values it has 3 entries, and day 9 sits at outlook index 2.
        IDataSet outlook = chart(R.id.outlookChart).getData().getDataSets().get(0);
        assertEquals(days.size() - 7, outlook.getYVals().size());
        for (int x = 7; x < days.size(); x++) {
            Entry e = outlook.getYVals().get(x - 7);
            assertEquals(days.get(x).getKpValue(), value(R.id.outlookChart, x - 7), 0.001);
            // The outlook's labels are the rounded whole number of each value; 3.67 prints as "4".
            assertEquals(String.valueOf(Math.round(e.getVal())), outlook.getValueFormatter().getFormattedValue(e.getVal(), e, 0, null));
        }
    }

    @Test
    public void solarWindAndHemisphericChartsShowTheStore() {
        List<SolarWindSpeed> speeds = AuroraStore.getSolarWindSpeeds();
        // Speed and density share their x index, so one loop checks both charts.
        for (int x = 0; x < speeds.size(); x++) {
            assertEquals(speeds.get(x).getWindSpeed(), value(R.id.windSpeedChart, x), 0.001);
            assertEquals(speeds.get(x).getDensity(), value(R.id.windDensityChart, x), 0.001);
        }
        List<SolarWindConditions> conditions = AuroraStore.getSolarWindConditions();
        for (int x = 0; x < conditions.size(); x++) {
            assertEquals(conditions.get(x).getWindBz(), value(R.id.windBzChart, x), 0.001);
            assertEquals(conditions.get(x).getWindBt(), value(R.id.windBtChart, x), 0.001);
        }
        // The past line and the forecast line, which starts at the last past reading.
        List<HemisphericPower> powers = AuroraStore.getHemisphericPowers();
        List<? extends IDataSet> lines = chart(R.id.hemisphericChart).getData().getDataSets();
        assertEquals(2, lines.size());
        // One more than the store holds, because the forecast line repeats the last past point as
        // its first entry.
        assertEquals(powers.size() + 1, entries(R.id.hemisphericChart));
        List<? extends Entry> past = lines.get(0).getYVals();
        assertEquals(past.get(past.size() - 1), lines.get(1).getYVals().get(0));
        for (int x = 0; x < powers.size(); x++)
            assertEquals(powers.get(x).getNorthern(), value(R.id.hemisphericChart, x), 0);
    }

    @Test
    public void aRefreshFromTheRegistryRedrawsEveryChart() {
        // All eleven charts of the tab are checked after one refresh.
        int[] ids = {R.id.probabilityChart, R.id.cloudChart, R.id.hourChart, R.id.hoursChart, R.id.daysChart,
                R.id.outlookChart, R.id.windSpeedChart, R.id.windDensityChart, R.id.windBzChart, R.id.windBtChart,
                R.id.hemisphericChart};
        // References to the current data objects, kept so the comparison below is by identity.
        Object[] before = new Object[ids.length];
        for (int i = 0; i < ids.length; i++)
            before[i] = chart(ids[i]).getData();
        download();
        for (int i = 0; i < ids.length; i++)
            assertNotSame(before[i], chart(ids[i]).getData());
        // After the refresh the current Kp is still the "Now" point at index 6.
        assertEquals(AuroraStore.getCurrentKp(), value(R.id.hourChart, 6), 0.001);
    }

    @Test
    public void withoutALocationProbabilityAndCloudChartsAreHidden() {
        // The location is cleared before the fetch, so the redraw that download waits for sees no
        // location.
        LocationHelper.saveCustomLocation(RuntimeEnvironment.getApplication(), null);
        download();
        assertEquals(View.INVISIBLE, chart(R.id.probabilityChart).getVisibility());
        assertEquals(View.INVISIBLE, chart(R.id.cloudChart).getVisibility());
        // The Kp charts do not depend on a location and stay visible.
        assertEquals(View.VISIBLE, chart(R.id.hourChart).getVisibility());
    }

    @Test
    public void theInfoMenuOpensTheFaqPage() {
        // The menu click may start other activities first. The loop drains started intents until
        // it finds an ACTION_VIEW one; if there is none, intent ends as null and the next line
        // fails.
        shadowOf(controller.get()).clickMenuItem(R.id.info);
        Intent intent;
        while ((intent = shadowOf(controller.get()).getNextStartedActivity()) != null
                && !Intent.ACTION_VIEW.equals(intent.getAction())) {
        }
        assertEquals("https://www.auroraapp.example/faqs/apps/overview.php?app=9", intent.getDataString());
    }
}
