/*
 * Renders the cached forecast data from DataManager into a set of charts from the
 * com.github.mikephil.charting library. The charts are: a near-term KP bar chart, now-cast
 * probability bars, today's cloud cover, an hourly KP line, daily KP bars with a separate outlook
 * beyond the seventh day, and four solar-wind lines. onCreateView looks up the chart views and
 * onDestroyView nulls them. refreshCharts bails out while any chart is null, so it only draws
 * while a view exists. The fragment registers with UpdatesManager in onActivityCreated and
 * unregisters in onDestroy. Update callbacks post refreshCharts to the UI thread through the
 * Activity saved in onAttach, which CacheManager lookups also use.
 */
package com.evlalor.myauroraforecast.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.managers.CacheManager;
import com.evlalor.myauroraforecast.managers.DataManager;
import com.evlalor.myauroraforecast.managers.UpdatesManager;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.evlalor.myauroraforecast.models.ForecastProbability;
import com.evlalor.myauroraforecast.models.IntegerChartFormatter;
import com.evlalor.myauroraforecast.models.KPForecast;
import com.evlalor.myauroraforecast.models.SolarWindConditions;
import com.evlalor.myauroraforecast.models.SolarWindSpeed;
import com.evlalor.myauroraforecast.models.WeatherDay;
import com.evlalor.myauroraforecast.models.WeatherForecast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ForecastFragment extends Fragment implements
        UpdatesManager.UpdateInterface {

    /**
     * Assigned in onActivityCreated; refreshCharts declares locals of the same name, so the hourly
     * block formats with its own "E d" pattern.
     */
    private SimpleDateFormat shortDateFormat;
    private TextView subtitleView;
    /**
     * Locale-aware short time format used for the cloud chart labels; created in
     * onActivityCreated, so refreshCharts needs that call to have run first.
     */
    private DateFormat timeFormat;

    private HorizontalBarChart minuteKpChart;
    /**
     * Each data list below is re-fetched from DataManager on every refresh, and its label list is
     * rebuilt to match entry x indices.
     */
    private ArrayList<KPForecast> minutelyKpForecasts;
    private ArrayList<String> minuteLabels;
    private LineChart hourlyKpChart;
    private ArrayList<KPForecast> hourlyKpForecasts;
    private ArrayList<String> hourLabels;
    private BarChart dailyKpChart;
    private ArrayList<KPForecast> dailyKpForecasts;
    private ArrayList<WeatherDay> weatherDays;
    private ArrayList<String> dayLabels;
    private BarChart outlookChart;
    private ArrayList<String> outlookLabels;
    private LineChart windSpeedChart;
    private LineChart windDensityChart;
    private ArrayList<SolarWindSpeed> solarWindSpeeds;
    private ArrayList<String> windSpeedLabels;
    private LineChart windBzChart;
    private LineChart windBtChart;
    private ArrayList<SolarWindConditions> solarWindConditions;
    private ArrayList<String> windConditionLabels;
    private HorizontalBarChart probabilityChart;
    private ArrayList<ForecastProbability> forecastProbabilities;
    private ArrayList<String> probabilityLabels;
    private HorizontalBarChart cloudChart;
    private ArrayList<String> cloudLabels;
    /**
     * Host activity saved in onAttach and cleared in onDestroy; null means callbacks cannot reach
     * the UI thread and are dropped.
     */
    private Activity activity;
    private View view;
    /**
     * Formats the zone-adjusted current date for matching WeatherDay date strings; its time zone
     * is reset on each refresh.
     */
    private SimpleDateFormat isoDateFormat;


    /**
     * Inflates the layout and caches every chart and the subtitle; refreshCharts relies on these
     * being non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_forecasts,
                container, false);

        this.minuteKpChart = (HorizontalBarChart) view.findViewById(R.id.hourChart);
        this.hourlyKpChart = (LineChart) view.findViewById(R.id.hoursChart);
        this.dailyKpChart = (BarChart) view.findViewById(R.id.daysChart);
        this.outlookChart = (BarChart) view.findViewById(R.id.outlookChart);
        this.windSpeedChart = (LineChart) view.findViewById(R.id.windSpeedChart);
        this.windDensityChart = (LineChart) view.findViewById(R.id.windDensityChart);
        this.windBzChart = (LineChart) view.findViewById(R.id.windBzChart);
        this.windBtChart = (LineChart) view.findViewById(R.id.windBtChart);
        this.probabilityChart = (HorizontalBarChart) view.findViewById(R.id.probabilityChart);
        this.subtitleView = (TextView) view.findViewById(R.id.probabilityForecastSubtitle);
        this.cloudChart = (HorizontalBarChart) view.findViewById(R.id.cloudChart);

        return view;

    }

    /**
     * Clearing the view references makes refreshCharts return early for any update callback that
     * arrives after the view is gone but before onDestroy removes the listener.
     */
    @Override
    public void onDestroyView() {

        view = null;
        minuteKpChart = null;
        hourlyKpChart = null;
        dailyKpChart = null;
        outlookChart = null;
        windSpeedChart = null;
        windDensityChart = null;
        windBzChart = null;
        windBtChart = null;
        probabilityChart = null;
        subtitleView = null;
        cloudChart = null;
        super.onDestroyView();

    }

    /**
     * Registers for data updates and builds the date formats before the first refresh, because
     * refreshCharts dereferences isoDateFormat and timeFormat unconditionally once the charts
     * exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        UpdatesManager.addListener(this);
        shortDateFormat = new SimpleDateFormat("MMM d",
                Locale.getDefault());
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        // Locale.ENGLISH keeps the formatted date independent of the device locale, since it must
        // equal the date strings it is compared with.
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.ENGLISH);

        refreshCharts();

    }

    /**
     * Redraws whenever the fragment returns to the foreground; on first display this runs after
     * onActivityCreated's refresh.
     */
    @Override
    public void onResume() {

        super.onResume();
        refreshCharts();

    }

    /**
     * Stores the host only when the context really is an Activity; any other Context leaves the
     * previous value in place.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        Activity newActivity = null;

        if (context instanceof Activity) {

            newActivity = (Activity) context;

        }

        if (newActivity != null) {

            activity = newActivity;
        }
    }

    /**
     * Deprecated overload; it stores the activity only below API level M, leaving newer platforms
     * to the Context overload above.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            this.activity = activity;

        }

    }

    /**
     * Listener removal happens here rather than in onDestroyView, so callbacks can still arrive
     * between the two; the null view guard in refreshCharts covers that gap.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        activity = null;

        UpdatesManager.removeListener(this);

    }

    /**
     * Rebuilds every chart from DataManager in a fixed order. Each block is skipped when its data
     * list is null, so that chart keeps its previous contents. Only the cloud chart is hidden when
     * no matching weather day is found. Each block follows the same pattern: fill entries, colors
     * and labels, setData, apply a style method, make the chart visible, then notify and
     * invalidate so the new data is drawn.
     */
    private void refreshCharts() {

        // Null references mean onCreateView has not run or onDestroyView has cleared them; drawing
        // is skipped entirely in that case.
        if (minuteKpChart == null || hourlyKpChart == null || dailyKpChart == null ||
                windSpeedChart == null || windDensityChart == null || windBtChart == null ||
                windBzChart == null || probabilityChart == null || cloudChart == null ||
                outlookChart == null) {

            return;

        }

        // Any failure here, including a null subtitle view or a failing location lookup, is
        // printed and ignored so the charts below still refresh.
        try {

            if (CacheManager.getCustomLocation(activity) != null) {

                subtitleView.setText(CacheManager.getCustomLocation(activity)
                        .getLocationName());

            } else {

                subtitleView.setText(R.string.probability_subtitle);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Near-term KP chart: one bar for the current KP plus one bar per forecast step.
        minutelyKpForecasts = DataManager.getMinutelyKPForecasts();

        if (minutelyKpForecasts != null) {

            // Labels start with "now" and add one label per forecast at 15-minute multiples (15,
            // 30, 45, ...).
            minuteLabels = new ArrayList<>();
            minuteLabels.add(getString(R.string.now));

            for (int i = 0; i < minutelyKpForecasts.size(); i++) {

                minuteLabels
                        .add(String.format(getString(R.string.mins), String.valueOf((i + 1) * 15)));

            }

            // After reversing, "now" sits at the last index. With 3 forecasts the labels become
            // [45, 30, 15, now], matching the x indices given to the entries below.
            Collections.reverse(minuteLabels);
            int[] barColors = new int[minutelyKpForecasts.size() + 1];
            KPForecast forecast;
            ArrayList<BarEntry> entries = new ArrayList<>();
            // The current KP takes x = size, the index of "now" after the reverse; its color fills
            // slot 0 because colors are assigned in the order entries are added.
            entries.add(new BarEntry((float) DataManager.getCurrentKP(),
                    minutelyKpForecasts.size()));
            barColors[0] = kpColor(DataManager.getCurrentKP());

            // Forecast i gets x = size - i - 1, so with 3 forecasts i=0 lands on x=2, labeled "15
            // mins".
            for (int i = 0; i < minutelyKpForecasts.size(); i++) {

                forecast = minutelyKpForecasts.get(i);
                entries.add(new BarEntry((float) forecast.getKpValue(),
                        minutelyKpForecasts.size() - i - 1));
                barColors[i + 1] = kpColor(forecast.getKpValue());

            }

            BarDataSet barDataSet = new BarDataSet(entries, "");
            barDataSet.setColors(barColors);
            barDataSet.setValueTextColor(Color.WHITE);
            barDataSet.setValueTextSize(11);
            barDataSet.setBarSpacePercent(5f);
            ArrayList<IBarDataSet> sets = new ArrayList<>();
            sets.add(barDataSet);
            BarData barData = new BarData(minuteLabels, sets);
            barData.setValueTextColor(Color.WHITE);

            minuteKpChart.setData(barData);
            styleKpBarChart(minuteKpChart);

            minuteKpChart.setVisibility(View.VISIBLE);
            minuteKpChart.notifyDataSetChanged();
            minuteKpChart.invalidate();

        }

        // Now-cast probability chart, built like the KP chart but at 5-minute steps and with the
        // first list element left out.
        forecastProbabilities = DataManager.getForecastProbabilities();

        if (forecastProbabilities != null) {

            probabilityLabels = new ArrayList<>();
            probabilityLabels.add(getString(R.string.now));
            // Element 0 of the list is never plotted; DataManager.getProbability() supplies the
            // "now" bar instead, so one label is needed per remaining element.
            int labelCount = forecastProbabilities.size() - 1;

            for (int i = 1; i < forecastProbabilities.size(); i++) {

                probabilityLabels
                        .add(String.format(getString(R.string.mins), String.valueOf(i * 5)));

            }

            Collections.reverse(probabilityLabels);
            ForecastProbability probability;
            ArrayList<BarEntry> entries = new ArrayList<>();
            // With 4 probabilities, labelCount is 3 and the labels after reversing are [15, 10, 5,
            // now]; the current value goes to x=3, the "now" slot.
            entries.add(new BarEntry(DataManager.getProbability(), labelCount));
            int[] colors = new int[labelCount + 2];
            colors[0] = probabilityColor(DataManager.getProbability());
            int index = 0;

            // Element i (from 1) lands at x = labelCount - i, so i=1 maps to x=2, labeled "5
            // mins"; its color goes in slot i.
            for (int i = 1; i < forecastProbabilities.size(); i++) {

                probability = forecastProbabilities.get(i);
                entries.add(new BarEntry(probability.getProbability(), labelCount - index - 1));
                colors[index + 1] = probabilityColor(probability.getProbability());
                index++;

            }

            BarDataSet barDataSet = new BarDataSet(entries, "");
            barDataSet.setColors(colors);
            barDataSet.setValueTextColor(Color.WHITE);
            barDataSet.setValueTextSize(11);
            barDataSet.setBarSpacePercent(5f);
            barDataSet.setValueFormatter(new PercentageValueFormatter());
            ArrayList<IBarDataSet> sets = new ArrayList<>();
            sets.add(barDataSet);
            BarData barData = new BarData(probabilityLabels, sets);
            barData.setValueTextColor(Color.WHITE);

            probabilityChart.setData(barData);
            stylePercentBarChart(probabilityChart);

            probabilityChart.setVisibility(View.VISIBLE);
            probabilityChart.notifyDataSetChanged();
            probabilityChart.invalidate();

        }

        // Cloud chart: pick today's WeatherDay in the location's time zone and plot its forecasts.
        weatherDays = DataManager.getWeatherForecasts();
        TimeZone timeZone = TimeZone.getDefault();

        // Uses the custom location's time zone only when one is set and non-empty; otherwise, or
        // if the lookup throws, the device default zone stays.
        try {

            CustomLocation customLocation = CacheManager.getCustomLocation(activity);

            if (customLocation != null && customLocation.getTimezone() != null &&
                    customLocation.getTimezone().length() > 0) {

                timeZone = TimeZone.getTimeZone(customLocation.getTimezone());

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        // The zone must be set before formatting so the date string reflects the chosen location
        // rather than the device.
        isoDateFormat.setTimeZone(timeZone);
        Date thisDate;
        boolean midnightHour = false;

        // if current time in time zone is between midnight and 4:59am
        //  for this time subtract a day
        if (Calendar.getInstance(timeZone).get(Calendar.HOUR_OF_DAY) <= 4) {

            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long thisTime = calendar.getTime().getTime();

            thisDate = new Date(thisTime);
            midnightHour = true;

        } else {

            thisDate = Calendar.getInstance(timeZone).getTime();

        }

        String dateString = isoDateFormat.format(thisDate);
        WeatherDay weatherDay = null;

        if (weatherDays != null) {

            for (WeatherDay day : weatherDays) {

                if (dateString.equals(day.getDateString())) {

                    weatherDay = day;
                    break;

                }

            }

        }

        // Fallback for the early-morning case. At 02:30 on the 6th the search first tries the 5th;
        // if no day matches, it retries with the 6th.
        if (weatherDays != null && weatherDay == null && midnightHour) {

            dateString = isoDateFormat.format(Calendar.getInstance(timeZone).getTime());

            for (WeatherDay day : weatherDays) {

                if (dateString.equals(day.getDateString())) {

                    weatherDay = day;
                    break;

                }
            }

        }

        // weatherDays is replaced with an empty list here, so it no longer holds the fetched days
        // once a match is found.
        if (weatherDay != null) {

            weatherDays = new ArrayList<>();
            cloudLabels = new ArrayList<>();
            int barCount;
            ArrayList<BarEntry> entries;
            int[] colors;
            int index = 0;

            // Trimming edits the list returned by getForecasts in place. Ten or more entries lose
            // the first and the last, exactly nine lose the first, so 10 becomes 8 and 9 becomes
            // 8. Eight or fewer are left as they are.
            if (weatherDay.getForecasts().size() >= 10) {

                weatherDay.getForecasts().remove(0);
                weatherDay.getForecasts().remove(weatherDay.getForecasts().size() - 1);

            } else if (weatherDay.getForecasts().size() >= 9) {

                weatherDay.getForecasts().remove(0);

            }

            // barCount is read after trimming, so the color array and x indices match the
            // remaining forecasts.
            barCount = weatherDay.getForecasts().size();
            entries = new ArrayList<>();
            colors = new int[barCount];

            for (WeatherForecast forecast : weatherDay.getForecasts()) {

                cloudLabels.add(this.timeFormat.format(forecast.getTime()));
                // Cloud coverage is truncated to a whole number, and x counts down from barCount -
                // 1 so the first forecast is drawn at the highest index.
                entries.add(new BarEntry((int) forecast.getCloudCoverage(), barCount - index - 1));
                colors[index] = cloudColor(forecast.getCloudCoverage());
                index++;

            }

            // Reversing puts the first forecast's time at index barCount - 1, matching the x index
            // of its entry above.
            Collections.reverse(cloudLabels);

            BarDataSet barDataSet = new BarDataSet(entries, "");
            barDataSet.setColors(colors);
            barDataSet.setValueTextColor(Color.WHITE);
            barDataSet.setValueTextSize(11);
            barDataSet.setBarSpacePercent(5f);
            barDataSet.setValueFormatter(new CloudValueFormatter());
            ArrayList<IBarDataSet> sets = new ArrayList<>();
            sets.add(barDataSet);
            BarData barData = new BarData(cloudLabels, sets);
            barData.setValueTextColor(Color.WHITE);

            cloudChart.setData(barData);
            stylePercentBarChart(cloudChart);

            cloudChart.setVisibility(View.VISIBLE);
            cloudChart.notifyDataSetChanged();
            cloudChart.invalidate();

        } else {

            cloudChart.setVisibility(View.INVISIBLE);

        }

        // Hourly KP line chart; hourLabels is rebuilt in step with the entries.
        hourlyKpForecasts = DataManager.getHourlyKPForecasts();

        if (hourlyKpForecasts != null) {

            hourLabels = new ArrayList<>();
            // Local formats shadow the fields of the same names; inside this block timeFormat
            // means the "ha" hour pattern.
            SimpleDateFormat shortDateFormat = new SimpleDateFormat("E d",
                    Locale.getDefault());
            SimpleDateFormat timeFormat = new SimpleDateFormat("ha",
                    Locale.getDefault());
            String shortDate;
            String lastShortDate = "";
            KPForecast forecast;
            ArrayList<Entry> entries = new ArrayList<>();

            for (int i = 0; i < hourlyKpForecasts.size(); i++) {

                forecast = hourlyKpForecasts.get(i);
                shortDate = shortDateFormat.format(forecast.getTime());

                // The first hour of each new day is labeled with its date instead of its time, and
                // the first entry never is because lastShortDate starts empty. For example 10PM,
                // 11PM, then the day-and-date label, then 1AM.
                if (!lastShortDate.equals(shortDate) && lastShortDate.length() > 0) {

                    hourLabels.add(shortDate);

                } else {

                    hourLabels.add(timeFormat.format(forecast.getTime()));

                }

                // BarEntry objects are used as Entry values for the line data set; x is simply the
                // list position.
                entries.add(new BarEntry((float) forecast.getKpValue(), i));
                lastShortDate = shortDate;

            }

            LineDataSet lineDataSet = new LineDataSet(entries, "");
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawFilled(false);
            lineDataSet.setDrawHorizontalHighlightIndicator(false);
            lineDataSet.setDrawVerticalHighlightIndicator(false);
            lineDataSet.setLineWidth(3f);
            lineDataSet.setDrawCubic(true);
            lineDataSet.setFillAlpha(100);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setValueTextColor(Color.WHITE);
            lineDataSet.setValueTextSize(10f);
            lineDataSet.setFillColor(Color.parseColor("#31B863"));
            lineDataSet.setColor(Color.parseColor("#31B863"));
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);
            LineData lineData = new LineData(hourLabels, dataSets);
            lineData.setValueTextColor(Color.WHITE);

            hourlyKpChart.setData(lineData);
            styleKpLineChart(hourlyKpChart);

            hourlyKpChart.setVisibility(View.VISIBLE);
            hourlyKpChart.notifyDataSetChanged();
            hourlyKpChart.invalidate();

        }

        // Daily KP bars for every day, plus an outlook chart for the days from index 7 onward.
        dailyKpForecasts = DataManager.getDailyKPForecasts();

        if (dailyKpForecasts != null) {

            dayLabels = new ArrayList<>();
            SimpleDateFormat dateFormat = new SimpleDateFormat("E d",
                    Locale.getDefault());
            String date;
            KPForecast forecast;
            ArrayList<BarEntry> entries = new ArrayList<>();
            // Colors follow entry order and are reused by the outlook chart below, so they are
            // computed once per day.
            int[] colors = new int[dailyKpForecasts.size()];

            for (int i = 0; i < dailyKpForecasts.size(); i++) {

                forecast = dailyKpForecasts.get(i);
                date = dateFormat.format(forecast.getTime());
                dayLabels.add(date);
                entries.add(new BarEntry((float) forecast.getKpValue(), i));
                colors[i] = kpColor(forecast.getKpValue());

            }

            BarDataSet barDataSet = new BarDataSet(entries, "");
            barDataSet.setValueTextColor(Color.WHITE);
            barDataSet.setValueTextSize(11);
            barDataSet.setColors(colors);
            barDataSet.setBarSpacePercent(5f);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(barDataSet);

            BarData barData = new BarData(dayLabels, dataSets);
            barData.setValueTextColor(Color.WHITE);

            dailyKpChart.setData(barData);
            styleDailyKpBarChart(dailyKpChart);

            dailyKpChart.setVisibility(View.VISIBLE);
            dailyKpChart.notifyDataSetChanged();
            dailyKpChart.invalidate();

            // Only lists longer than seven days feed the outlook. With 10 days, indices 7, 8 and 9
            // are re-plotted at x 0, 1 and 2 with their original labels and colors.
            if (dailyKpForecasts.size() > 7) {

                outlookLabels = new ArrayList<>();
                entries = new ArrayList<>();
                int[] outlookColors = new int[dailyKpForecasts.size() - 7];

                for (int i = 7; i < dailyKpForecasts.size(); i++) {

                    forecast = dailyKpForecasts.get(i);
                    entries.add(new BarEntry((float) forecast.getKpValue(), i - 7));
                    outlookColors[i - 7] = colors[i];
                    outlookLabels.add(dayLabels.get(i));

                }

                barDataSet = new BarDataSet(entries, "");
                barDataSet.setValueTextColor(Color.WHITE);
                barDataSet.setValueTextSize(11);
                barDataSet.setColors(outlookColors);
                barDataSet.setBarSpacePercent(5f);
                barDataSet.setValueFormatter(new IntegerChartFormatter());
                dataSets = new ArrayList<IBarDataSet>();
                dataSets.add(barDataSet);
                barData = new BarData(outlookLabels, dataSets);
                barData.setValueTextColor(Color.WHITE);

                outlookChart.setData(barData);
                styleOutlookBarChart(outlookChart);

                outlookChart.setVisibility(View.VISIBLE);
                outlookChart.notifyDataSetChanged();
                outlookChart.invalidate();

            }

        }

        // Wind speed and density come from the same list, so both charts share one label list and
        // identical x indices.
        solarWindSpeeds = DataManager.getSolarWindSpeeds();

        if (solarWindSpeeds != null) {

            ArrayList<Entry> speedEntries = new ArrayList<>();
            ArrayList<Entry> densityEntries = new ArrayList<>();
            SolarWindSpeed solarWindSpeed;
            // Shadows the timeFormat field with an "H:mm" pattern for wind timestamps.
            SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm",
                    Locale.getDefault());
            String time;
            windSpeedLabels = new ArrayList<>();

            for (int i = 0; i < solarWindSpeeds.size(); i++) {

                solarWindSpeed = solarWindSpeeds.get(i);
                time = timeFormat.format(solarWindSpeed.getTime());
                windSpeedLabels.add(time);
                speedEntries.add(new BarEntry((float) solarWindSpeed.getWindSpeed(), i));
                densityEntries.add(new BarEntry((float) solarWindSpeed.getDensity(), i));

            }

            LineDataSet lineDataSet = new LineDataSet(speedEntries, "");
            styleLineDataSet(lineDataSet);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);
            LineData lineData = new LineData(windSpeedLabels, dataSets);
            lineData.setValueTextColor(Color.WHITE);
            windSpeedChart.setData(lineData);
            styleWindLineChart(windSpeedChart);
            windSpeedChart.setVisibility(View.VISIBLE);
            windSpeedChart.notifyDataSetChanged();
            windSpeedChart.invalidate();

            lineDataSet = new LineDataSet(densityEntries, "");
            styleLineDataSet(lineDataSet);
            dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);
            lineData = new LineData(windSpeedLabels, dataSets);
            lineData.setValueTextColor(Color.WHITE);
            windDensityChart.setData(lineData);
            styleWindLineChart(windDensityChart);
            windDensityChart.setVisibility(View.VISIBLE);
            windDensityChart.notifyDataSetChanged();
            windDensityChart.invalidate();

            // Disabling both charts after setup leaves the drawn data in place while turning off
            // their interaction.
            windSpeedChart.setEnabled(false);
            windDensityChart.setEnabled(false);

        }

        // Bz and Bt come from the same list and share windConditionLabels.
        solarWindConditions = DataManager.getSolarWindConditions();

        if (solarWindConditions != null) {

            ArrayList<Entry> windBzEntries = new ArrayList<>();
            ArrayList<Entry> windBtEntries = new ArrayList<>();
            // This local shadows the field of the same name, which is why the loop reads the list
            // through this.solarWindConditions.
            SolarWindConditions solarWindConditions;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm",
                    Locale.getDefault());
            String time;
            windConditionLabels = new ArrayList<>();

            for (int i = 0; i < this.solarWindConditions.size(); i++) {

                solarWindConditions = this.solarWindConditions.get(i);
                time = simpleDateFormat.format(solarWindConditions.getTime());
                windConditionLabels.add(time);
                windBzEntries.add(new BarEntry((float) solarWindConditions.getWindBz(), i));
                windBtEntries.add(new BarEntry((float) solarWindConditions.getWindBt(), i));

            }

            LineDataSet lineDataSet = new LineDataSet(windBzEntries, "");
            styleLineDataSet(lineDataSet);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);
            LineData lineData = new LineData(windConditionLabels, dataSets);
            lineData.setValueTextColor(Color.WHITE);
            windBzChart.setData(lineData);
            styleWindLineChart(windBzChart);
            windBzChart.setVisibility(View.VISIBLE);
            windBzChart.invalidate();

            lineDataSet = new LineDataSet(windBtEntries, "");
            styleLineDataSet(lineDataSet);
            dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);
            lineData = new LineData(windConditionLabels, dataSets);
            lineData.setValueTextColor(Color.WHITE);
            windBtChart.setData(lineData);
            styleWindLineChart(windBtChart);
            windBtChart.setVisibility(View.VISIBLE);

            windBtChart.notifyDataSetChanged();
            windBtChart.invalidate();

        }

    }

    /**
     * Static layout for the near-term KP bars: no legend, no value axes, touch and scaling off,
     * white category labels. The value range is fixed to the 0–9 KP scale even though the left
     * axis itself is not drawn.
     */
    private void styleKpBarChart(HorizontalBarChart chart) {

        chart.getLegend().setEnabled(false);
        chart.getXAxis().setEnabled(true);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setContentDescription("");
        chart.setDescription("");
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setTouchEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLimitLinesBehindData(false);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setTextColor(Color.WHITE);
        chart.getAxisLeft().setAxisMinValue(0f);
        chart.getAxisLeft().setAxisMaxValue(9f);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.setEnabled(false);

    }

    /**
     * Same layout as the KP bar style, but with a 0–110 value range so percentages up to 100 fit
     * with space left above the longest bar.
     */
    private void stylePercentBarChart(HorizontalBarChart chart) {

        chart.getLegend().setEnabled(false);
        chart.getXAxis().setEnabled(true);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setContentDescription("");
        chart.setDescription("");
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setTouchEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLimitLinesBehindData(false);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setTextColor(Color.WHITE);
        chart.getAxisLeft().setAxisMinValue(0f);
        chart.getAxisLeft().setAxisMaxValue(110f);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.setEnabled(false);

    }

    /**
     * Line style for hourly KP. It must run after setData, because setVisibleXRangeMaximum(6)
     * works against the loaded data and limits the view to six hours. The 0–9 axis matches the KP
     * bar charts.
     */
    private void styleKpLineChart(LineChart chart) {

        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDragEnabled(true);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setTouchEnabled(false);
        XAxis lineXAxis = chart.getXAxis();
        lineXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        lineXAxis.setTextColor(Color.WHITE);
        lineXAxis.setDrawAxisLine(true);
        lineXAxis.setDrawGridLines(false);
        lineXAxis.setDrawLimitLinesBehindData(false);
        lineXAxis.setSpaceBetweenLabels(4);
        lineXAxis.setLabelsToSkip(0);
        chart.setVisibleXRangeMaximum(6);

        chart.getAxisLeft().setAxisMinValue(0f);
        chart.getAxisLeft().setAxisMaxValue(9f);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.setDescription("");

    }

    /**
     * Shared style for the four wind charts. The chart must already hold line data, since the
     * first data set is read here and a chart without data would fail.
     */
    private void styleWindLineChart(LineChart chart) {

        LineDataSet lineDataSet = (LineDataSet) chart.getLineData().getDataSets()
                .get
                        (0);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDragEnabled(false);
        chart.setTouchEnabled(false);
        XAxis lineXAxis = chart.getXAxis();
        lineXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        lineXAxis.setTextColor(Color.WHITE);
        lineXAxis.setDrawAxisLine(true);
        lineXAxis.setDrawGridLines(false);
        lineXAxis.setDrawLimitLinesBehindData(false);
        lineXAxis.setSpaceBetweenLabels(4);
        // Skips a quarter of the point count between drawn labels. For example 120 points gives a
        // skip of 30, so about four labels appear across the axis.
        lineXAxis.setLabelsToSkip(lineDataSet.getYVals().size() / 4);

        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        // Wind values are not forced to start at zero, so the axis fits the data range; Bz can
        // also go below zero.
        chart.getAxisLeft().setStartAtZero(false);
        chart.getAxisLeft().setDrawZeroLine(false);
        chart.setDescription("");

    }

    /**
     * Daily KP bars on the fixed 0–9 scale, with at most seven days visible at once; the remaining
     * days fall outside the visible window.
     */
    private void styleDailyKpBarChart(BarChart chart) {

        chart.getLegend().setEnabled(false);
        chart.getXAxis().setEnabled(true);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setContentDescription("");
        chart.setDescription("");
        chart.setTouchEnabled(false);
        XAxis lineXAxisDays = chart.getXAxis();
        lineXAxisDays.setPosition(XAxis.XAxisPosition.BOTTOM);
        lineXAxisDays.setDrawAxisLine(true);
        lineXAxisDays.setDrawGridLines(false);
        lineXAxisDays.setDrawLimitLinesBehindData(false);
        lineXAxisDays.setSpaceBetweenLabels(1);
        lineXAxisDays.setTextColor(Color.WHITE);
        chart.getAxisLeft().setAxisMinValue(0f);
        chart.getAxisLeft().setAxisMaxValue(9f);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.setEnabled(false);
        chart.setVisibleXRangeMaximum(7);

    }

    /**
     * Outlook bars share the daily style except that up to fourteen days can be visible at once.
     */
    private void styleOutlookBarChart(BarChart chart) {

        chart.getLegend().setEnabled(false);
        chart.getXAxis().setEnabled(true);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setContentDescription("");
        chart.setDescription("");
        chart.setTouchEnabled(false);
        XAxis lineXAxisDays = chart.getXAxis();
        lineXAxisDays.setPosition(XAxis.XAxisPosition.BOTTOM);
        lineXAxisDays.setDrawAxisLine(true);
        lineXAxisDays.setDrawGridLines(false);
        lineXAxisDays.setDrawLimitLinesBehindData(false);
        lineXAxisDays.setSpaceBetweenLabels(1);
        lineXAxisDays.setTextColor(Color.WHITE);
        chart.getAxisLeft().setAxisMinValue(0f);
        chart.getAxisLeft().setAxisMaxValue(9f);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.setEnabled(false);
        chart.setVisibleXRangeMaximum(14);

    }

    /**
     * Thin line without circles, fill or value text, used for the dense wind series.
     */
    private void styleLineDataSet(LineDataSet lineDataSet) {

        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawFilled(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawValues(false);
        lineDataSet.setColor(Color.parseColor("#31B863"));

    }

    /**
     * Three KP bands: below 3 uses the first color, 3 up to but not including 4 uses the second,
     * and 4 or more is red. For example 3.5 falls in the second band.
     */
    private static int kpColor(double kpValue) {

        if (kpValue < 3.0) {

            return Color.parseColor("#31B863");

        } else if (kpValue < 4.0) {

            return Color.parseColor("#FFF15E");

        } else {

            return Color.RED;

        }

    }

    /**
     * Bands in reverse of kpColor, with the same two non-red colors: 50 or more is red, 30 to 49.x
     * uses the second color, and below 30 uses the first.
     */
    private static int probabilityColor(double probability) {

        if (probability >= 50) {

            return Color.RED;

        } else if (probability >= 30) {

            return Color.parseColor("#FFF15E");

        } else {

            return Color.parseColor("#31B863");

        }

    }

    /**
     * Five cloud-cover bands in steps of 20 percent, each with its own color. For example 65 falls
     * in the 60–79 band.
     */
    private static int cloudColor(double cloudCoverage) {

        if (cloudCoverage >= 80) {

            return Color.parseColor("#FFFFFF");

        } else if (cloudCoverage >= 60) {

            return Color.parseColor("#d8d8d8");

        } else if (cloudCoverage >= 40) {

            return Color.parseColor("#939393");

        } else if (cloudCoverage >= 20) {

            return Color.parseColor("#535353");

        } else {

            return Color.parseColor("#444444");

        }

    }

    /**
     * Map updates are ignored by this fragment.
     */
    @Override
    public void mapUpdated() {}

    /**
     * Posts the refresh to the UI thread, where chart views must be touched. It is dropped when no
     * activity is attached.
     */
    @Override
    public void dataUpdated() {


        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception from the refresh is printed and swallowed so it does not
                        // escape the posted Runnable.
                        refreshCharts();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Handled exactly like dataUpdated; the location-specific parts of the refresh are the
     * subtitle and the cloud chart's time zone.
     */
    @Override
    public void dataUpdatedWithLocation() {


        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshCharts();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Shows a bar value as a whole-number percentage, truncated rather than rounded, so 37.8
     * becomes "37%".
     */
    public class PercentageValueFormatter implements ValueFormatter {

        @Override
        public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler
                viewPortHandler) {
            String value = (int) v + "%";
            return value;
        }
    }

    /**
     * Inner class, not static, because it calls the fragment's getString, so it needs the fragment
     * to be attached when values are drawn.
     */
    public class CloudValueFormatter implements ValueFormatter {

        @Override
        public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler
                viewPortHandler) {
            String value = "";
            // Coverage of 10 or less gets the "great" suffix and 11 through 25 the "good" suffix;
            // anything higher shows only the truncated percentage, so 8.6 gives "8%" followed by
            // the great suffix and 40 gives "40%".
            if (v <= 10) {
               value = " (" + getString(R.string.great) + ")";
            } else if (v <= 25) {
                value = " (" + getString(R.string.good) + ")";
            }
         value = (int) v + "%" + value;

            return value;

        }
    }

}
