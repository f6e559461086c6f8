/*
 * Shows aurora forecasts as a set of charts built from the static data in AuroraStore: a
 * probability chart, a night cloud-cover chart, past, hourly and daily KP bars, a long-range
 * outlook, solar wind lines and a hemispheric power line. updateCharts rebuilds every chart from
 * the store on each run, then applies one of the shared style helpers and colours the bars through
 * the threshold helpers. It runs from onViewCreated and onResume, and from the ListenerRegistry
 * callbacks, which post it to the UI thread. Chart references exist only between onCreateView and
 * onDestroyView, and updateCharts does nothing outside that window.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.evlalor.myauroraforecast.models.ForecastProbability;
import com.evlalor.myauroraforecast.models.HemisphericPower;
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

import app.aurora.AuroraStore;
import app.aurora.ListenerRegistry;
import app.aurora.LocationHelper;

/**
 * The forecasts screen of the app. Contains various charts related to
 * upcoming aurora levels.
 */
public class ForecastsFragment extends Fragment implements ListenerRegistry.Lifecycle {

    /**
     * Data lists are read again from AuroraStore on every updateCharts run; a null list leaves its
     * chart as it was, or hides it.
     */
    private ArrayList<KPForecast> kpHours;
    private ArrayList<KPForecast> kpDays;
    private ArrayList<SolarWindSpeed> windSpeeds;
    private ArrayList<SolarWindConditions> windConditions;
    private ArrayList<HemisphericPower> hemisphericPowers;
    private ArrayList<ForecastProbability> probabilities;
    private ArrayList<WeatherDay> weatherDays;
	/**
	 * Axis label lists are rebuilt on each refresh, one label per bar or point, and are passed to
	 * the chart data together with the entries.
	 */
	private ArrayList<String> hourLabels;
	private ArrayList<String> hoursLabels;
	private ArrayList<String> daysLabels;
	private ArrayList<String> outlookLabels;
	private ArrayList<String> windSpeedLabels;
	private ArrayList<String> windConditionLabels;
	private ArrayList<String> hemisphericLabels;
	private ArrayList<String> probabilityLabels;
	private ArrayList<String> cloudLabels;
	private ArrayList<KPForecast> kpPast;
	/**
	 * View references are set in onCreateView and cleared in onDestroyView, and updateCharts
	 * checks them for null before it touches any chart.
	 */
	private View rootView;
	private BarChart hourChart;
	private BarChart hoursChart;
	private BarChart daysChart;
	private BarChart outlookChart;
	private LineChart windSpeedChart;
	private LineChart windDensityChart;
	private LineChart windBzChart;
	private LineChart windBtChart;
	private LineChart hemisphericChart;
    private HorizontalBarChart probabilityChart;
    private HorizontalBarChart cloudChart;
	/**
	 * Set in either onAttach and cleared in onDestroy; it is used for resources, the location
	 * lookup and posting to the UI thread.
	 */
	private Activity activity;
	private TextView probabilitySubtitle;
	/**
	 * hourFormat and isoDateFormat are created in onViewCreated before its first updateCharts
	 * call, and updateCharts uses both without a null check.
	 */
	private SimpleDateFormat monthDayFormat;
	private SimpleDateFormat isoDateFormat;
	private java.text.DateFormat hourFormat;
	
	/**
	 * Styling for the KP bar charts: a fixed 0 to 9 left axis, no legend, no touch, and at most 7
	 * bars in view. Every caller invokes it after setData.
	 */
	private void styleBarChartNarrow(final BarChart chart) {
		final Legend legend = chart.getLegend();
		legend.setEnabled(false);
		chart.getXAxis().setEnabled(true);
		chart.getAxisLeft().setEnabled(true);
		chart.getAxisRight().setEnabled(false);
		chart.setDrawBarShadow(false);
		chart.setDrawValueAboveBar(true);
	    chart.setPinchZoom(false);
		chart.setDrawGridBackground(false);
		chart.setContentDescription("");
		chart.setDescription("");
		chart.setTouchEnabled(false);
		final XAxis axis = chart.getXAxis();
	    axis.setPosition(XAxisPosition.BOTTOM);
	    axis.setDrawAxisLine(true);
	    axis.setDrawGridLines(false);
	    axis.setDrawLimitLinesBehindData(false);
	    axis.setSpaceBetweenLabels(1);
		axis.setTextColor(Color.WHITE);
		axis.setTextSize(12);
		chart.getAxisLeft().setDrawGridLines(false);
		chart.getAxisLeft().setAxisMinValue(0);
		chart.getAxisLeft().setAxisMaxValue(9);
		chart.getAxisLeft().setTextColor(Color.WHITE);
		// Touch and enabled stay off by default; hoursChart turns them back on after this call so
		// that it can be dragged.
		chart.setEnabled(false);
		chart.setVisibleXRangeMaximum(7f);
    }
    
    /**
     * Same styling as styleBarChartNarrow, except that 14 bars fit in view; used only for the
     * outlook chart.
     */
    private void styleBarChartWide(final BarChart chart) {
		final Legend legend = chart.getLegend();
		legend.setEnabled(false);
		chart.getXAxis().setEnabled(true);
		chart.getAxisLeft().setEnabled(true);
		chart.getAxisRight().setEnabled(false);
		chart.setDrawBarShadow(false);
		chart.setDrawValueAboveBar(true);
	    chart.setPinchZoom(false);
		chart.setDrawGridBackground(false);
		chart.setContentDescription("");
		chart.setDescription("");
		chart.setTouchEnabled(false);
		final XAxis axis = chart.getXAxis();
	    axis.setPosition(XAxisPosition.BOTTOM);
	    axis.setDrawAxisLine(true);
	    axis.setDrawGridLines(false);
	    axis.setDrawLimitLinesBehindData(false);
	    axis.setSpaceBetweenLabels(1);
		axis.setTextColor(Color.WHITE);
		axis.setTextSize(12);
		chart.getAxisLeft().setDrawGridLines(false);
		chart.getAxisLeft().setAxisMinValue(0);
		chart.getAxisLeft().setAxisMaxValue(9);
		chart.getAxisLeft().setTextColor(Color.WHITE);
		chart.setEnabled(false);
		chart.setVisibleXRangeMaximum(14f);
    }
    
    /**
     * Styles a line chart that already holds data, since it reads data set 0 straight away and
     * would fail on a chart with no data sets.
     */
    private void styleLineChart(final LineChart lineChart) {
		final LineDataSet dataSet =(LineDataSet)lineChart.getLineData().getDataSets().get(0);
    	final Legend legend = lineChart.getLegend();
    	legend.setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setPinchZoom(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setTouchEnabled(false);
        final XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);
    	xAxis.setDrawAxisLine(true);
    	xAxis.setDrawGridLines(false);
    	xAxis.setDrawLimitLinesBehindData(false);
    	xAxis.setSpaceBetweenLabels(4);
        xAxis.setTextSize(12);
        
        // About four x labels are shown. For example, 120 points skip 30 labels between each one
        // shown; with two data sets, the points of both are counted.
        if(lineChart.getLineData().getDataSets().size() > 1){
	        final LineDataSet dataSet2 =(LineDataSet)lineChart.getLineData().getDataSets().get(1);
	        
	        xAxis.setLabelsToSkip((dataSet.getYVals().size() + dataSet2.getYVals().size()) / 4);
        }else{
        	xAxis.setLabelsToSkip(dataSet.getYVals().size() / 4);
        }
        
		lineChart.getAxisLeft().setDrawGridLines(false);
		lineChart.getAxisLeft().setTextColor(Color.WHITE);
		// The left axis follows the data range instead of starting at zero, so values such as
		// negative Bz and small variations stay readable.
		lineChart.getAxisLeft().setStartAtZero(false);
		lineChart.getAxisLeft().setDrawZeroLine(false);
		lineChart.setDescription("");
    }
    
    /**
     * Shared styling for the probability and cloud percentage charts; the value axis is hidden and
     * fixed from 0 to 110, so bar lengths compare across refreshes.
     */
    private void styleHorizontalBarChart(final HorizontalBarChart chart) {
		final Legend legend = chart.getLegend();
		legend.setEnabled(false);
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
		final XAxis axis = chart.getXAxis();
	    axis.setPosition(XAxisPosition.BOTTOM);
	    axis.setDrawAxisLine(true);
	    axis.setDrawGridLines(false);
	    axis.setDrawLimitLinesBehindData(false);
	    axis.setSpaceBetweenLabels(1);
		axis.setTextColor(Color.WHITE);
		axis.setTextSize(12);
		chart.getAxisLeft().setAxisMinValue(0);
		chart.getAxisLeft().setAxisMaxValue(110);
		chart.getAxisLeft().setTextColor(Color.WHITE);
		chart.setEnabled(false);
    }
    
    /**
     * Returns color associated with a probability level
     * 
     * @param probability to retrieve color for
     * @return color for the probability level
     */
    private static int probabilityColor(final double probability) {
		// Thresholds include their lower bound: 50 gives red, 30 to 49.9 gives yellow, and 29.9
		// gives green.
		if (probability >= 50)
			return Color.parseColor("#FF0000"); // Red
		else if (probability >= 30)
			return Color.parseColor("#FFF15E"); // Yellow
		else
			return Color.parseColor("#31B863"); // Green
    }

    /**
     * Returns color associated with a KP level
     * 
     * @param number to retrieve color for KP level
     * @return color for number
     */        
    private static int kpColor(final double number) {
		// Bounds are exclusive at the top: KP 2.9 is green, 3.0 to 3.9 is yellow, and 4.0 or more
		// is red.
		if (number < 3)
			return Color.parseColor("#31B863"); // Green
		else if (number < 4)
			return Color.parseColor("#FFF15E"); // Yellow
		else
			return Color.parseColor("#FF0000"); // Red
    }
	
	/**
	 * Returns color associated with a cloud coverage percentage
	 * 
	 * @param cloudCover to retrieve color for
	 * @return color for the cloud coverage
	 */
	private static int cloudCoverColor(final double cloudCover) {
		// Five colour bands, with lower bounds at 80, 60, 40 and 20 percent; a value below 20
		// falls into the last band.
		if (cloudCover >= 80)
			return Color.parseColor("#FFFFFF");
		else if (cloudCover >= 60)
			return Color.parseColor("#d8d8d8");
		else if (cloudCover >= 40)
			return Color.parseColor("#939393");
		else if (cloudCover >= 20)
			return Color.parseColor("#535353");
		else
			return Color.parseColor("#444444");
	}
   
    /**
     * Stylises a line dataset for use in a line chart
     * 
     * @param dataSet to stylise
     */
    private void styleLineDataSet(final LineDataSet dataSet) {
    	// Gives every line the same thin green style, with no point markers or value text; the
    	// hemispheric chart adds a dash on top of this for its future part.
    	dataSet.setDrawCircleHole(false);
    	dataSet.setDrawFilled(false);
		dataSet.setDrawCircles(false);
		dataSet.setLineWidth(1f);
		dataSet.setDrawValues(false);
		dataSet.setColor(Color.parseColor("#31B863"));
    }
    
    /**
     * Fills all charts with the currently available data and styles them
     */
    @SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
    private void updateCharts() {
		// The guard skips the whole refresh when the views do not exist, for example after
		// onDestroyView. probabilitySubtitle is not checked, but it is assigned in the same place
		// as the charts.
		if(hourChart!=null && hoursChart!=null && daysChart!=null && windSpeedChart!=null && windDensityChart!=null 
				&& windBtChart!=null && hemisphericChart!=null && windBzChart!=null && probabilityChart!=null 
				&& cloudChart!=null && outlookChart!=null){
			try{
				if(LocationHelper.loadCustomLocation(activity) != null){
					// loadCustomLocation is called a second time here to read the name. A failure
					// only leaves the subtitle unchanged, because the exception is printed and
					// ignored.
					probabilitySubtitle.setText(LocationHelper.loadCustomLocation(activity).getLocationName());
				}else{
					probabilitySubtitle.setText(R.string.probability_subtitle);
				}
					
			}catch(Exception e){
				e.printStackTrace();
			}
			
			probabilities = AuroraStore.getForecastProbabilities();
	    	if(probabilities!=null){
	            BarData data;
	            int i = 0;
	            probabilityLabels = new ArrayList<String>();
	    		probabilityLabels.add(getString(R.string.now));
	    		// Element 0 of the list is never drawn; the "now" bar uses
	    		// AuroraStore.getProbability() instead, and elements 1 and up become the 5-minute
	    		// steps.
	    		final int forecastSize = probabilities.size() - 1;
	    		for (int x = 1; x < probabilities.size(); x++)
	    			probabilityLabels.add(String.format(getString(R.string.mins), String.valueOf(x * 5)));
	    		// After the reverse, "now" is the last label, at index forecastSize. With 4
	    		// probabilities, the labels run 15, 10, 5 minutes, then now, at indexes 0 to 3.
	    		Collections.reverse(probabilityLabels);
	    		ArrayList<BarEntry> probabilityEntries = new ArrayList<BarEntry>();
	    		probabilityEntries.add(new BarEntry(AuroraStore.getProbability(), forecastSize));
	            // Colours are taken in the order entries are added, not by x index, so slot 0
	            // belongs to the "now" entry and slot x belongs to probabilities.get(x).
	            final int[] probabilityColors = new int[forecastSize + 2];
	            probabilityColors[i] = probabilityColor(AuroraStore.getProbability());
				for (int x = 1; x < probabilities.size(); x++) {
		    		ForecastProbability fp = probabilities.get(x);
					// Element x goes to index forecastSize minus x, which matches its label after
					// the reverse; with forecastSize 3, element 1 lands on index 2, labelled 5
					// minutes.
					probabilityEntries.add(new BarEntry(fp.getProbability(), forecastSize - x + 1 - 1));
		            i++;
		            probabilityColors[i] = probabilityColor(fp.getProbability());
				}
				BarDataSet probabilityDataSet = new BarDataSet(probabilityEntries, "");
				probabilityDataSet.setColors(probabilityColors);
				probabilityDataSet.setValueTextColor(Color.WHITE);
				probabilityDataSet.setBarSpacePercent(5f);
				probabilityDataSet.setValueTextSize(13f);
				probabilityDataSet.setValueFormatter(new PercentFormatter());
				ArrayList<IBarDataSet> probabilityDataSets = new ArrayList<IBarDataSet>();
				probabilityDataSets.add(probabilityDataSet);
				data = new BarData(probabilityLabels, probabilityDataSets);
				data.setValueTextColor(Color.WHITE);
				probabilityChart.setData(data);
				styleHorizontalBarChart(probabilityChart);
				probabilityChart.setVisibility(View.VISIBLE);
				probabilityChart.notifyDataSetChanged();
				probabilityChart.invalidate();
	    	}else{
	        	probabilityChart.setVisibility(View.INVISIBLE);
	    	}
			
			weatherDays = AuroraStore.getWeatherDays();

			// Uses the custom location's time zone when it has a non-empty one, otherwise the
			// device zone; this decides which calendar day counts as tonight.
			TimeZone currentTimezone = TimeZone.getDefault();
			try{
				CustomLocation loc = LocationHelper.loadCustomLocation(activity);
				if(loc!=null && loc.getTimezone()!=null && loc.getTimezone().length() > 0)
					currentTimezone = TimeZone.getTimeZone(loc.getTimezone());	
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// The date string must come out in the same yyyy-MM-dd form, in the same zone, as the
			// WeatherDay date strings it is compared with.
			isoDateFormat.setTimeZone(currentTimezone);
			final Calendar cal = Calendar.getInstance(currentTimezone);
			int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

			String todaysTime = null;
			boolean yesterdayActive = false;
			// The cutoff is inclusive of hour 4, so 04:59 still looks up the previous date and
			// 05:00 switches to the current one.
			if(hourOfDay <= 4){ //Before 5am use yesterday's forecast rather than tonight's
				yesterdayActive = true;
				final Calendar calendar = Calendar.getInstance(currentTimezone);
				calendar.add(Calendar.DATE, -1);
				todaysTime = isoDateFormat.format(new Date(calendar.getTime().getTime()));
			}else{
				todaysTime = isoDateFormat.format(Calendar.getInstance(currentTimezone).getTime()); //2015-07-23
			}
			
			WeatherDay foundForecast = null;
			if(weatherDays!=null){
				for(WeatherDay day : weatherDays) {
					if(todaysTime.equals(day.getDateString())){
						foundForecast = day;
						break;
					}
				}
			}
			
			// The fallback applies only in the early-morning case; after 5am, a missing day leaves
			// foundForecast null and the cloud chart is hidden.
			if(weatherDays!=null && foundForecast==null){ //If yesterday's forecast is missing, fall back to today's
				if(yesterdayActive){
					todaysTime = isoDateFormat.format(Calendar.getInstance(currentTimezone).getTime()); //2015-07-23
					for(WeatherDay day : weatherDays) {
						if(todaysTime.equals(day.getDateString())){
							foundForecast = day;
							break;
						}
					}
				}
			}
			
			if(foundForecast!=null){
				weatherDays = new ArrayList<WeatherDay>();				
		        BarData data;
		        cloudLabels = new ArrayList<String>();

				//Keep only the last 8 forecasts, in a copy: the store keeps every hour for the other pages
				ArrayList<WeatherForecast> nightForecasts = new ArrayList<WeatherForecast>(foundForecast.getForecasts());
		        // Removes from the front, so the latest entries stay; for example, 11 forecasts
		        // lose their first 3.
		        while(nightForecasts.size() > 8){
		        	nightForecasts.remove(0);
		        }
		        
				final int forecastSize = nightForecasts.size();
				ArrayList<BarEntry> cloudEntries = new ArrayList<BarEntry>();
		        final int[] cloudColors = new int[forecastSize];
		        
				int index = 0;
				for (WeatherForecast forecast : nightForecasts) {
					cloudLabels.add(hourFormat.format(forecast.getTime()));
					// The first forecast gets the highest x index. With 8 forecasts, forecast 0
					// goes to x 7, which the reversed label list also places at index 7. Coverage
					// is cut to an int for the bar, while the colour uses the raw value.
					cloudEntries.add(new BarEntry((int) forecast.getCloudCoverage(), forecastSize - index - 1));
		            cloudColors[index] = cloudCoverColor(forecast.getCloudCoverage());
		            index++;
				}
				
				Collections.reverse(cloudLabels);
				BarDataSet cloudDataSet = new BarDataSet(cloudEntries, "");
				cloudDataSet.setColors(cloudColors);
				cloudDataSet.setValueTextColor(Color.WHITE);
				cloudDataSet.setBarSpacePercent(5f);
				cloudDataSet.setValueTextSize(13f);
				cloudDataSet.setValueFormatter(new CloudCoverFormatter());

				ArrayList<IBarDataSet> cloudDataSets = new ArrayList<IBarDataSet>();
				cloudDataSets.add(cloudDataSet);
				data = new BarData(cloudLabels, cloudDataSets);
				data.setValueTextColor(Color.WHITE);
				cloudChart.setData(data);
				styleHorizontalBarChart(cloudChart);
				cloudChart.setVisibility(View.VISIBLE);
				cloudChart.notifyDataSetChanged();
				cloudChart.invalidate();
			}else{
	        	cloudChart.setVisibility(View.INVISIBLE);
			}
			
	        try{
	            Location location;
				// This runs after both percentage charts are filled, so if no location is known it
				// hides them, even when their data was present.
				CustomLocation loc = LocationHelper.loadCustomLocation(activity);

				if(loc==null){
					location = LocationHelper.getLastLocation();
				}else{
					// A Location is built from the saved coordinates only; only its latitude and
					// longitude are set here.
					location = new Location("");
					location.setLatitude(loc.getLatitude());
					location.setLongitude(loc.getLongitude());
				}
	    		
				if(location == null){
		        	probabilityChart.setVisibility(View.INVISIBLE);
		        	cloudChart.setVisibility(View.INVISIBLE);
				} 
		        
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	        
	        kpPast = AuroraStore.getKpForecastOld();
			if(kpPast!=null){
		        hourLabels = new ArrayList<String>();
		        BarData data;
		        // A local format, chosen from the 24-hour setting on each refresh, hides the
		        // hourFormat field inside this block.
		        DateFormat hourFormat = android.text.format.DateFormat.is24HourFormat(activity) ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("ha", Locale.getDefault());
		        int[] hourColors = null;
				ArrayList<BarEntry> hourEntries = new ArrayList<BarEntry>();
				// A negative current KP marks it as unavailable, and in that case no "now" bar is
				// appended.
				final double currentKP = AuroraStore.getCurrentKp();
				boolean hasKP = true;
				
				if(currentKP < 0){
					hasKP = false;
				}
	
				// Only the last six entries are drawn; with 10 entries, start is 4, and with fewer
				// than six, start is negative and all are drawn.
				final int start = kpPast.size() - 6;
				
				for (int x=0; x<kpPast.size();x++) {
					if(x >= start){
						KPForecast hour = kpPast.get(x);
						hourLabels.add(hourFormat.format(hour.getTime()));
					}
				}
	
				if(hasKP)
					hourColors = new int[hourLabels.size() + 1];
				else
					hourColors = new int[hourLabels.size()];
	
				for (int x=0; x<kpPast.size();x++) {
					if(x >= start){
						KPForecast hour = kpPast.get(x);
						// The x index is the running entry count, so the kept entries sit at 0 to
						// 5 no matter where start fell, and "now" follows at the next index.
						hourEntries.add(new BarEntry((float) hour.getKpValue(), hourEntries.size()));
						hourColors[hourEntries.size()-1] = kpColor(hour.getKpValue());
					}
				}
				
	
				if(hasKP){
					// The label, the entry and the colour slot are added together, so all three
					// stay aligned at the same index.
					hourLabels.add(getString(R.string.now));
					hourEntries.add(new BarEntry((float) currentKP, hourEntries.size()));
					hourColors[hourEntries.size()-1] = kpColor(currentKP);
				}
				
				BarDataSet hourDataSet = new BarDataSet(hourEntries, "");
				hourDataSet.setValueTextColor(Color.WHITE);
				hourDataSet.setValueTextSize(13f);
				hourDataSet.setColors(hourColors);
				hourDataSet.setBarSpacePercent(5f);
	
				ArrayList<IBarDataSet> hourDataSets = new ArrayList<IBarDataSet>();
				hourDataSets.add(hourDataSet);
	
				data = new BarData(hourLabels, hourDataSets);
				data.setValueTextColor(Color.WHITE);
				hourChart.setData(data);
				hourChart.setExtraOffsets(0, 0, 0, 4);
				styleBarChartNarrow(hourChart);
				hourChart.setVisibility(View.VISIBLE);
				hourChart.notifyDataSetChanged();
				hourChart.invalidate();
			}
	
			kpHours = AuroraStore.getKpForecastHourly();
			if(kpHours!=null){
				hoursLabels = new ArrayList<String>();
		        BarData data;
		        int[] hoursColors = null;
				String lastLabel = "";
				DateFormat weekdayFormat = new SimpleDateFormat("E d", Locale.getDefault());
				DateFormat hourFormat = android.text.format.DateFormat.is24HourFormat(activity) ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("ha", Locale.getDefault());
				ArrayList<BarEntry> hoursEntries = new ArrayList<BarEntry>();
				hoursColors = new int[kpHours.size()];
				final double currentKP = AuroraStore.getCurrentKp();
				boolean hasKP = true;
				
				if(currentKP < 0){
					hasKP = false;
				}
					
				for (int x=0; x<kpHours.size();x++) {
					// With a current KP, slot 0 shows it as "now" in place of kpHours.get(0), and
					// the list entry there is never read.
					if(x == 0 && hasKP){
						hoursLabels.add(getString(R.string.now));
						hoursEntries.add(new BarEntry((float) currentKP, x));
						hoursColors[x] = kpColor(currentKP);
					}else{
						KPForecast hour = kpHours.get(x);
						String hourLabel = weekdayFormat.format(hour.getTime());
						// A bar shows its weekday and date when the day changes from the previous
						// bar, otherwise its time. lastLabel starts empty, so the first data bar
						// always shows a time; if Monday 21:00 is followed by Tuesday 00:00, the
						// second bar shows the Tuesday date.
						if(!lastLabel.equals(hourLabel) && lastLabel.length() > 0){	
							hoursLabels.add(hourLabel);
						}else{
							hoursLabels.add(hourFormat.format(hour.getTime()));
						}

						hoursEntries.add(new BarEntry((float) hour.getKpValue(), x));
						hoursColors[x] = kpColor(hour.getKpValue());
						lastLabel = hourLabel;
					}
				}
	
				BarDataSet hoursDataSet = new BarDataSet(hoursEntries, "");
				hoursDataSet.setValueTextColor(Color.WHITE);
				hoursDataSet.setValueTextSize(13f);
				hoursDataSet.setColors(hoursColors);
				hoursDataSet.setBarSpacePercent(5f);
	
				ArrayList<IBarDataSet> hoursDataSets = new ArrayList<IBarDataSet>();
				hoursDataSets.add(hoursDataSet);
	
				data = new BarData(hoursLabels, hoursDataSets);
				data.setValueTextColor(Color.WHITE);
				hoursChart.setData(data);
				// Must come before the calls below, since the narrow style turns touch off and
				// they turn it back on; with scaling off, dragging only scrolls the 7-bar window.
				styleBarChartNarrow(hoursChart);
				hoursChart.setTouchEnabled(true);
				hoursChart.setEnabled(true);
				hoursChart.setDragEnabled(true);
				hoursChart.setHighlightPerTapEnabled(false);
				hoursChart.setDoubleTapToZoomEnabled(false);
				hoursChart.setPinchZoom(false);
				hoursChart.setScaleXEnabled(false);
				hoursChart.setScaleYEnabled(false);
				hoursChart.setExtraOffsets(0, 0, 0, 4);
				hoursChart.setVisibility(View.VISIBLE);
				hoursChart.notifyDataSetChanged();
				hoursChart.invalidate();
				
			}
	
			kpDays = AuroraStore.getKpForecastDaily();
			if(kpDays!=null){     
				daysLabels = new ArrayList<String>();
		        BarData data;
		        int[] daysColors;
	
				DateFormat weekdayFormat = new SimpleDateFormat("E d", Locale.getDefault());
				ArrayList<BarEntry> daysEntries = new ArrayList<BarEntry>();
				daysColors = new int[kpDays.size()];
	
				// One bar per day, labelled by weekday and date; the narrow style shows seven
				// bars, and any further days also go to the outlook chart.
				for (int x=0; x<kpDays.size();x++) {
					KPForecast day = kpDays.get(x);
					final String hourLabel = weekdayFormat.format(day.getTime());
					daysLabels.add(hourLabel);
					daysEntries.add(new BarEntry((float) day.getKpValue(), x));
					daysColors[x] = kpColor(day.getKpValue());
				}
	
				BarDataSet daysDataSet = new BarDataSet(daysEntries, "");
				daysDataSet.setValueTextColor(Color.WHITE);
				daysDataSet.setValueTextSize(13f);
				daysDataSet.setColors(daysColors);
				daysDataSet.setBarSpacePercent(5f);
	
				ArrayList<IBarDataSet> daysDataSets = new ArrayList<IBarDataSet>();
				daysDataSets.add(daysDataSet);
	
				data = new BarData(daysLabels, daysDataSets);
				data.setValueTextColor(Color.WHITE);
	
				daysChart.setData(data);
				styleBarChartNarrow(daysChart);
				daysChart.setExtraOffsets(0, 0, 0, 4);
				daysChart.setVisibility(View.VISIBLE);
				daysChart.notifyDataSetChanged();
				daysChart.invalidate();
				
				
				// Days from index 7 onward form the outlook, moved down by 7 and reusing the daily
				// colours and labels; 27 days give 20 outlook bars, at indexes 0 to 19.
				if(kpDays.size() > 7){
					outlookLabels = new ArrayList<String>();  
			        BarData outlookData;
			        int[] outlookColors;
			        
					ArrayList<BarEntry> outlookEntries = new ArrayList<BarEntry>();
					outlookColors = new int[kpDays.size() - 7];
	
					for (int x=7; x<kpDays.size();x++) {
						KPForecast day = kpDays.get(x);
						outlookEntries.add(new BarEntry((float) day.getKpValue(), x - 7));
						outlookColors[x - 7] = daysColors[x];
						outlookLabels.add(daysLabels.get(x));
					}
	
					BarDataSet outlookDataSet = new BarDataSet(outlookEntries, "");
					outlookDataSet.setValueTextColor(Color.WHITE);
					outlookDataSet.setValueTextSize(13f);
					outlookDataSet.setColors(outlookColors);
					outlookDataSet.setBarSpacePercent(5f);
					outlookDataSet.setValueFormatter(new IntegerChartFormatter());
	
					ArrayList<IBarDataSet> outlookDataSets = new ArrayList<IBarDataSet>();
					outlookDataSets.add(outlookDataSet);
	
					outlookData = new BarData(outlookLabels, outlookDataSets);
					outlookData.setValueTextColor(Color.WHITE);
	
					outlookChart.setData(outlookData);
					styleBarChartWide(outlookChart);
					outlookChart.setExtraOffsets(0, 0, 0, 4);
					outlookChart.setVisibility(View.VISIBLE);
					outlookChart.notifyDataSetChanged();
					outlookChart.invalidate();
					
				}
			}
	
			windSpeeds = AuroraStore.getSolarWindSpeeds();
			if(windSpeeds!=null){    	
		        LineData linedata;
		        
				ArrayList<Entry> speeds = new ArrayList<Entry>();
				ArrayList<Entry> densities = new ArrayList<Entry>();
				DateFormat hourFormat = android.text.format.DateFormat.is24HourFormat(activity) ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("h:mma", Locale.getDefault());
				windSpeedLabels = new ArrayList<String>();
				
				// A single pass fills speed and density with the same x index, so both charts
				// share the windSpeedLabels list.
				for (int x = 0; x < windSpeeds.size(); x++) {
					final SolarWindSpeed report = windSpeeds.get(x);
					final String hourLabel = hourFormat.format(report.getTime());
					
					windSpeedLabels.add(hourLabel);
		    		speeds.add(new BarEntry((float) report.getWindSpeed(), x));
		    		densities.add(new BarEntry((float) report.getDensity(), x));
				}
	
				LineDataSet dataSet = new LineDataSet(speeds, "");
				styleLineDataSet(dataSet);
	
				ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
				dataSets.add(dataSet);
	
				linedata = new LineData(windSpeedLabels, dataSets);
				linedata.setValueTextColor(Color.WHITE);
	
				windSpeedChart.setData(linedata);
				styleLineChart(windSpeedChart);
				windSpeedChart.setExtraOffsets(0, 0, 0, 4);
				windSpeedChart.setVisibility(View.VISIBLE);
				windSpeedChart.notifyDataSetChanged();
				windSpeedChart.invalidate();
	
				LineDataSet dataSet2 = new LineDataSet(densities, "");
				styleLineDataSet(dataSet2);
	
				ArrayList<ILineDataSet> dataSets2 = new ArrayList<ILineDataSet>();
				dataSets2.add(dataSet2);
	
				linedata = new LineData(windSpeedLabels, dataSets2);
				linedata.setValueTextColor(Color.WHITE);
	
				windDensityChart.setData(linedata);
				styleLineChart(windDensityChart);
				windDensityChart.setExtraOffsets(0, 0, 0, 4);
				windDensityChart.setVisibility(View.VISIBLE);
				windDensityChart.notifyDataSetChanged();
				windDensityChart.invalidate();
				// Both charts stay disabled after styling, matching the disabled state of the bar
				// charts.
				windSpeedChart.setEnabled(false);
				windDensityChart.setEnabled(false);
			}
		
			windConditions = AuroraStore.getSolarWindConditions();
			if(windConditions!=null){    
		        LineData linedata;
		        
				ArrayList<Entry> bzValues = new ArrayList<Entry>();
				ArrayList<Entry> btValues = new ArrayList<Entry>();
				windConditionLabels = new ArrayList<String>();
		        DateFormat hourFormat = android.text.format.DateFormat.is24HourFormat(activity) ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("h:mma", Locale.getDefault());
		        
				// Bz and Bt share one label list and index per reading, in the same way as speed
				// and density above.
				for (int x = 0; x < windConditions.size(); x++) {
					final SolarWindConditions conditions = windConditions.get(x);
					final String hourLabel = hourFormat.format(conditions.getTime());
					
					windConditionLabels.add(hourLabel);
					bzValues.add(new BarEntry((float) conditions.getWindBz(), x));
					btValues.add(new BarEntry((float) conditions.getWindBt(), x));
				}
	
				LineDataSet dataSet = new LineDataSet(bzValues, "");
				styleLineDataSet(dataSet);
	
				ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
				dataSets.add(dataSet);
	
				linedata = new LineData(windConditionLabels, dataSets);
				linedata.setValueTextColor(Color.WHITE);
	
				windBzChart.setData(linedata);
				styleLineChart(windBzChart);
				windBzChart.setExtraOffsets(0, 0, 0, 4);
				windBzChart.setVisibility(View.VISIBLE);
				windBzChart.invalidate();
	
				LineDataSet dataSet2 = new LineDataSet(btValues, "");
				styleLineDataSet(dataSet2);
	
				ArrayList<ILineDataSet> dataSets2 = new ArrayList<ILineDataSet>();
				dataSets2.add(dataSet2);
	
				linedata = new LineData(windConditionLabels, dataSets2);
				linedata.setValueTextColor(Color.WHITE);
	
				windBtChart.setData(linedata);
				styleLineChart(windBtChart);
				windBtChart.setExtraOffsets(0, 0, 0, 4);
				windBtChart.setVisibility(View.VISIBLE);
				windBtChart.notifyDataSetChanged();
				windBtChart.invalidate();
			}
	
			hemisphericPowers = AuroraStore.getHemisphericPowers();
			if(hemisphericPowers!=null){    	    
		        LineData linedata;
		        
				ArrayList<Entry> values = new ArrayList<Entry>();
				ArrayList<Entry> valuesFuture = new ArrayList<Entry>();
				hemisphericLabels = new ArrayList<String>();
		        DateFormat hourFormat = android.text.format.DateFormat.is24HourFormat(activity) ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("h:mma", Locale.getDefault());
		        boolean forecastStarted = false;
		        
				// Splits the readings at the current time: entries with a later timestamp go to
				// the dashed future line, and all others go to the solid past line. Only the
				// northern value is plotted.
				for (int x = 0; x < hemisphericPowers.size(); x++) {
					final HemisphericPower power = hemisphericPowers.get(x);
					final String hourLabel = hourFormat.format(power.getTime());
					
					hemisphericLabels.add(hourLabel);
	
					if(power.getTime().getTime() > System.currentTimeMillis()){
						// When every reading is in the future, values is empty and no joining
						// point is added.
						if(!forecastStarted && values.size() > 0){ //Start the forecast line at the last past value so both lines connect
							forecastStarted = true;
							valuesFuture.add(values.get(values.size()-1));
						}
						
						valuesFuture.add(new BarEntry(power.getNorthern(), x));
					}else{
						values.add(new BarEntry(power.getNorthern(), x));
					}
				}
	
				LineDataSet dataSet = new LineDataSet(values, "");
				styleLineDataSet(dataSet);
	
				LineDataSet futureDataSet = new LineDataSet(valuesFuture, "");
				styleLineDataSet(futureDataSet);
				// The fallback is 3 when the density is below 1 or cannot be read; at density 2,
				// dashes are 5 px long with 10 px gaps.
				float dip = 3;
				
				try{
					final float density = activity.getResources().getDisplayMetrics().density;
					
					if(density >= 1)
						dip = density;
				}catch(Exception e){
					e.printStackTrace();
				}
				
				futureDataSet.enableDashedLine(dip * 2.5f, dip * 5, 0f); 
	
				ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
				dataSets.add(dataSet);
				
				// The future set is added only when it has points, so styleLineChart sees one or
				// two data sets and counts the points of both for label skipping.
				if(futureDataSet.getYVals().size() > 0){
					dataSets.add(futureDataSet);
				}
	
				linedata = new LineData(hemisphericLabels, dataSets);
				linedata.setValueTextColor(Color.WHITE);
	
				hemisphericChart.setData(linedata);
				styleLineChart(hemisphericChart);
				hemisphericChart.setExtraOffsets(0, 0, 0, 4);
				hemisphericChart.setVisibility(View.VISIBLE);
				hemisphericChart.invalidate();
			}

        }
    }
    
    @Override
	public void onAdClosed() {
	}

	@Override
	public void onDataUpdated() {
		if(activity!=null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						updateCharts();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onDataUpdatedWithLocation() {
		// Same refresh as onDataUpdated.
		if(activity!=null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Errors are printed so that a failed refresh cannot end the runnable on the
					// UI thread with an uncaught exception.
					try {
						updateCharts();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		if (context instanceof Activity)
			this.activity = (Activity) context;
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
	    // This menu shows only because onViewCreated calls setHasOptionsMenu(true).
	    inflater.inflate(R.menu.menu_forecasts, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Looks up every chart and the subtitle; updateCharts relies on all of them being non-null
		// until onDestroyView.
		rootView = inflater.inflate(R.layout.fragment_forecasts, container, false);
		hourChart = (BarChart) rootView.findViewById(R.id.hourChart);
		hoursChart = (BarChart) rootView.findViewById(R.id.hoursChart);
		daysChart = (BarChart) rootView.findViewById(R.id.daysChart);
		outlookChart = (BarChart) rootView.findViewById(R.id.outlookChart);
		windSpeedChart = (LineChart) rootView.findViewById(R.id.windSpeedChart);
		windDensityChart = (LineChart) rootView.findViewById(R.id.windDensityChart);
		windBzChart = (LineChart) rootView.findViewById(R.id.windBzChart);
		windBtChart = (LineChart) rootView.findViewById(R.id.windBtChart);
		hemisphericChart = (LineChart) rootView.findViewById(R.id.hemisphericChart);
        probabilityChart = (HorizontalBarChart) rootView.findViewById(R.id.probabilityChart);
        probabilitySubtitle = (TextView) rootView.findViewById(R.id.probabilityForecastSubtitle);
        cloudChart = (HorizontalBarChart) rootView.findViewById(R.id.cloudChart);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is removed here rather than in onDestroyView, so callbacks that arrive in
		// between still post, but the null-view guard in updateCharts stops them.
		activity = null;
   	    ListenerRegistry.removeListener(this);
	}

	@Override
	public void onDestroyView() {
		// Clearing the views makes any later updateCharts call a no-op until onCreateView runs
		// again.
		rootView = null;
		hourChart = null;
		hoursChart = null;
		daysChart = null;
		outlookChart = null;
		windSpeedChart = null;
		windDensityChart = null;
		windBzChart = null;
		windBtChart = null;
		hemisphericChart = null;
        probabilityChart = null;
        probabilitySubtitle = null;
        cloudChart = null;
		super.onDestroyView();
	}
	   
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The info item opens a web page with an ACTION_VIEW intent; a failure, such as no app to
		// open it, is printed and ignored. true is returned for every item.
		if(item.getItemId() == R.id.info){
			try{
				final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.auroraapp.example/faqs/apps/overview.php?app=9"));
				activity.startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
    	
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on each return to the screen, so data the store received while the fragment
		// was paused is drawn.
		updateCharts();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
	   	// Registers for store updates and creates the date formats before the first refresh, since
	   	// updateCharts formats with hourFormat and isoDateFormat.
	   	ListenerRegistry.addListener(this);
	   	monthDayFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
	   	
		if(android.text.format.DateFormat.is24HourFormat(activity))
			hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		else
			hourFormat = new SimpleDateFormat("ha", Locale.getDefault());
	  
		// An English locale keeps the digits and form of the yyyy-MM-dd string fixed, so it can be
		// compared with the WeatherDay date strings.
		isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		updateCharts();
	}
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Sets the same field as the Context overload.
		this.activity = activity;
	}

	/**
	 * An inner class, so its getString calls resolve through the fragment, which must still be
	 * attached when the chart draws.
	 */
	public class CloudCoverFormatter implements ValueFormatter {

		@Override
		public String getFormattedValue(float value, Entry entry,
				int dataSetIndex, ViewPortHandler viewPortHandler) {
			// Cuts the value to an int before adding "%"; 8 gives the percentage followed by the
			// great string, 20 gives the good string, and 26 gives the percentage alone.
			String ret = (int) value + "%";
			
			if(value <= 10){
				ret += " (" + getString(R.string.great) + ")";
			}else if(value <= 25){
				ret += " (" + getString(R.string.good) + ")";
			}
			
			return ret;
		}	
		
	}
	
	public class PercentFormatter implements ValueFormatter {

		@Override
		public String getFormattedValue(float value, Entry entry,
				int dataSetIndex, ViewPortHandler viewPortHandler) {
			// Truncates, not rounds, so 42.9 shows as 42%.
			return (int) value + "%";
		}	
		
	}
}
