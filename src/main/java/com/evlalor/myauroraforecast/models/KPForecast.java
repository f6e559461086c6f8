/*
 * Holds one Kp value with an id and a time, read from JSON. The time comes from Unix seconds, or,
 * when the time key is absent, from a yyyy-MM-dd date string.
 */
package com.evlalor.myauroraforecast.models;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class KPForecast {

    private String forecastID;
    private double kpValue;
    private Date time;

    public KPForecast(final JSONObject forecastDetails) {
        if (forecastDetails != null) {
            // optString returns "" when there is no id key.
            setForecastID(forecastDetails.optString("id"));
            // A missing or non-numeric kp yields -999.0.
            setKpValue(forecastDetails.optDouble("kp", -999.0));
            if (forecastDetails.opt("time") != null) {
                setTime(new Date(forecastDetails.optLong("time", 0) * 1000));
            } else {
                // Parsed in the default time zone, giving local midnight of that day.
                final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                try {

                    setTime(df.parse(forecastDetails.optString("date")));

                } catch (final Exception ex) {
                    // A missing date makes optString return "", which fails to parse, so the time
                    // falls back to the current moment.
                    setTime(new Date());
                }
            }
        }
    }

    public String getForecastID() {
        return forecastID;
    }

    public double getKpValue() {
        return kpValue;
    }

    public Date getTime() {
        return time;
    }

    public void setForecastID(final String forecastID) {
        this.forecastID = forecastID;
    }

    public void setKpValue(final double kpValue) {
        this.kpValue = kpValue;
    }

    public void setTime(final Date time) {
        this.time = time;
    }
}
