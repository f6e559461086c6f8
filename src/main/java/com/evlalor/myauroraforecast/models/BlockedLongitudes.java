/*
 * Holds a start and end longitude read from the JSON keys "start" and "end".
 */
package com.evlalor.myauroraforecast.models;

import org.json.JSONObject;

public class BlockedLongitudes {

    private double startLongitude;
    private double endLongitude;

    /**
     * A missing or non-numeric key stores -999.0, while a null object leaves both fields at 0.0,
     * so absent data can show up as either value.
     */
    public BlockedLongitudes(final JSONObject forecastDetails) {
        if (forecastDetails != null) {
            setStartLongitude(forecastDetails.optDouble("start", -999.0));
            setEndLongitude(forecastDetails.optDouble("end", -999.0));
        }
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public void setEndLongitude(final double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public void setStartLongitude(final double startLongitude) {
        this.startLongitude = startLongitude;
    }
}
