/*
 * Shows the clouds tab as plain text: for each WeatherDay in AuroraStore, a date line followed by
 * one line per forecast hour with its cloud cover. The text is rebuilt on resume and on each data
 * event from ListenerRegistry. The fragment joins the registry on resume and leaves it on pause.
 * Events arriving on other threads are moved to the UI thread before the view is touched.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.evlalor.myauroraforecast.models.WeatherDay;
import com.evlalor.myauroraforecast.models.WeatherForecast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import app.aurora.AuroraStore;
import app.aurora.ListenerRegistry;
import app.aurora.LocationHelper;

/**
 * The clouds tab: the cloud cover of each forecast hour in the store's weather days for the
 * location, refreshed whenever new forecast data arrives.
 */
public class AlternateForecastFragment extends Fragment implements ListenerRegistry.Lifecycle {

    /**
     * Null before onCreateView and after onDestroyView; showClouds returns early in both cases.
     */
    private TextView cloudsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clouds, container, false);
        cloudsText = rootView.findViewById(R.id.cloudsText);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view reference means a UI-thread update that arrives after the view is gone
        // returns at once instead of writing to a dead TextView.
        cloudsText = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ListenerRegistry.addListener(this);
        // Redraws now, since no events are received while paused and the store may have changed in
        // the meantime.
        showClouds();
    }

    @Override
    public void onPause() {
        ListenerRegistry.removeListener(this);
        super.onPause();
    }

    private void showClouds() {
        ArrayList<WeatherDay> weatherDays = AuroraStore.getWeatherDays();
        if (cloudsText == null)
            return;
        if (weatherDays == null || weatherDays.isEmpty()) {
            // A null list and an empty list both show the "none" text.
            cloudsText.setText(R.string.clouds_none);
            return;
        }

        // The hours are those of the chosen place, as in the forecasts tab.
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.US);
        CustomLocation loc = LocationHelper.loadCustomLocation(getActivity());
        // Without a usable zone the formatter keeps the device's default zone; with "Asia/Tokyo",
        // a time of 12:00 UTC prints as 21:00.
        if (loc != null && loc.getTimezone() != null && loc.getTimezone().length() > 0)
            hourFormat.setTimeZone(TimeZone.getTimeZone(loc.getTimezone()));

        StringBuilder text = new StringBuilder();
        for (WeatherDay day : weatherDays) {
            text.append(day.getDateString()).append('\n');
            // The int cast drops the fraction rather than rounding it, so a cover of 57.9 shows as
            // 57.
            for (WeatherForecast forecast : day.getForecasts())
                text.append(getString(R.string.clouds_cover, hourFormat.format(forecast.getTime()), (int) forecast.getCloudCoverage())).append('\n');
        }
        cloudsText.setText(text);
    }

    // Data events come from the network thread.
    private void updateClouds() {
        final Activity activity = getActivity();
        // After detach getActivity is null and the update is skipped; the next onResume redraws
        // anyway.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    showClouds();
                }
            });
        }
    }

    @Override
    public void onDataUpdated() {
        updateClouds();
    }

    @Override
    public void onDataUpdatedWithLocation() {
        updateClouds();
    }

    @Override
    public void onAdClosed() {
    }
}
