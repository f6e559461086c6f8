/*
 * Holds a solar wind speed and density with their time, parsed from the JSON keys windSpeed,
 * density and time.
 */
package com.evlalor.myauroraforecast.models;

import java.util.Date;

import org.json.JSONObject;

public class SolarWindSpeed {
    private Date time;
    private double windSpeed;
    private double density;

    public SolarWindSpeed(final JSONObject forecastDetails) {
        if (forecastDetails != null) {
            // Seconds are scaled to milliseconds; a missing time gives the epoch rather than null.
            setTime(new Date(forecastDetails.optLong("time", 0) * 1000));
            // -999.0 is stored when a value is missing or not numeric; a null object leaves both
            // values at 0.0.
            setWindSpeed(forecastDetails.optDouble("windSpeed", -999.0));
            setDensity(forecastDetails.optDouble("density", -999.0));
        }
    }

    public double getDensity() {
        return density;
    }

    public Date getTime() {
        return time;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public void setDensity(final double density) {
        this.density = density;
    }

    public void setTime(final Date time) {
        this.time = time;
    }

    public void setWindSpeed(final double windSpeed) {
        this.windSpeed = windSpeed;
    }
}
