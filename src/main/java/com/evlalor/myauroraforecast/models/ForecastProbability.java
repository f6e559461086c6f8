/*
 * Holds a probability and its time from a JSON object; the probability defaults to 0.
 */
package com.evlalor.myauroraforecast.models;

import java.util.Date;

import org.json.JSONObject;

public class ForecastProbability {
    private int probability;
    private Date time;

    public ForecastProbability(final JSONObject forecastDetails) {
        if (forecastDetails != null) {
            probability = forecastDetails.optInt("probability", 0);
            if (forecastDetails.opt("time") != null) {
                // The time is in Unix seconds and is scaled to milliseconds; without a time key,
                // time stays null.
                time = new Date(forecastDetails.optLong("time", 0) * 1000);
            }
        }
    }

    public int getProbability() {
        return probability;
    }

    public Date getTime() {
        return time;
    }
}
