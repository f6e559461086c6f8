/*
 * Holds solar wind Bz and Bt values and their time, parsed from the JSON keys windBz, windBt and
 * time.
 */
package com.evlalor.myauroraforecast.models;

import java.util.Date;

import org.json.JSONObject;

public class SolarWindConditions {
    private Date time;
    private double windBz;
    private double windBt;

    public SolarWindConditions(final JSONObject forecastDetails) {
        if (forecastDetails != null) {
            // Seconds are scaled to milliseconds; a missing time gives the epoch rather than null.
            setTime(new Date(forecastDetails.optLong("time", 0) * 1000));
            // -999.0 is stored when a value is missing or not numeric; a null object leaves both
            // values at 0.0.
            setWindBz(forecastDetails.optDouble("windBz", -999.0));
            setWindBt(forecastDetails.optDouble("windBt", -999.0));
        }
    }

    public Date getTime() {
        return time;
    }

    public double getWindBt() {
        return windBt;
    }

    public double getWindBz() {
        return windBz;
    }

    public void setTime(final Date time) {
        this.time = time;
    }

    public void setWindBt(final double windBt) {
        this.windBt = windBt;
    }

    public void setWindBz(final double windBz) {
        this.windBz = windBz;
    }
}
