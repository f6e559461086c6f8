/*
 * Reads one day of weather from a forecast JSON object: its date text and the WeatherForecast
 * entries built from the "forecasts" array.
 */
package com.evlalor.myauroraforecast.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherDay {

    private String dateString;
    private ArrayList<WeatherForecast> forecasts = new ArrayList<>();

    /**
     * "date" is the day as yyyy-MM-dd in the location's time zone; "forecasts" holds its
     * WeatherForecast entries in ascending time.
     */
    public WeatherDay(final JSONObject forecastDetails) {
        // A null object leaves the date null and the list empty.
        if (forecastDetails != null) {
            dateString = forecastDetails.optString("date", "");
            JSONArray items = forecastDetails.optJSONArray("forecasts");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    // Every array element adds one entry, and a non-object element is passed on as
                    // null, so the list length always equals the array length.
                    forecasts.add(new WeatherForecast(items.optJSONObject(i)));
                }
            }
        }
    }

    public String getDateString() {
        return dateString;
    }

    /** The list itself: a reader that trims it works on a copy. */
    public ArrayList<WeatherForecast> getForecasts() {
        return forecasts;
    }
}
