/*
 * Holds cloud coverage and its time from a JSON forecast entry.
 */
package com.evlalor.myauroraforecast.models;

import java.util.Date;

import org.json.JSONObject;

public class WeatherForecast {

    private Date time;
    private double cloudCoverage;

    public WeatherForecast(final JSONObject forecastDetails) {
        if (forecastDetails != null) {
            // The timestamp is in Unix seconds; a missing key gives 0, the epoch.
            setTime(new Date(forecastDetails.optLong("timestamp") * 1000));
            // optDouble without a fallback returns NaN for a missing clouds key, so test it with
            // Double.isNaN rather than ==.
            setCloudCoverage(forecastDetails.optDouble("clouds"));
        }
    }

    public double getCloudCoverage() {
        return cloudCoverage;
    }

    public Date getTime() {
        return time;
    }

    public void setCloudCoverage(final double cloudCoverage) {
        this.cloudCoverage = cloudCoverage;
    }

    public void setTime(final Date time) {
        this.time = time;
    }
}
