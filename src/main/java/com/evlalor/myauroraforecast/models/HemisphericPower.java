/*
 * Holds northern and southern hemispheric power readings and their time, parsed from JSON; missing
 * readings default to 0.
 */
package com.evlalor.myauroraforecast.models;

import java.util.Date;

import org.json.JSONObject;

public class HemisphericPower {
    private Date time;
    private int northern;
    private int southern;

    public HemisphericPower(final JSONObject forecastDetails) {
        if (forecastDetails != null) {
            // The time is Unix seconds times 1000, so a missing key gives 0, the epoch, rather
            // than null. Only a null object leaves time null.
            setTime(new Date(forecastDetails.optLong("time", 0) * 1000));
            setNorthern(forecastDetails.optInt("northern", 0));
            setSouthern(forecastDetails.optInt("southern", 0));
        }
    }

    public int getNorthern() {
        return northern;
    }

    public int getSouthern() {
        return southern;
    }

    public Date getTime() {
        return time;
    }

    public void setNorthern(final int northern) {
        this.northern = northern;
    }

    public void setSouthern(final int southern) {
        this.southern = southern;
    }

    public void setTime(final Date time) {
        this.time = time;
    }
}
