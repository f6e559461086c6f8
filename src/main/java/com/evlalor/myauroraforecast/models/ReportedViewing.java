/*
 * Reads one reported-sighting area from a forecast JSON object: an id, a centre and two radii, set
 * once in the constructor and exposed by getters.
 */
package com.evlalor.myauroraforecast.models;

import org.json.JSONObject;

public class ReportedViewing {

    private String uniqueID;
    private double latitude;
    private double longitude;
    private double radiusLatitude;
    private double radiusLongitude;

    /**
     * Missing numbers give -999.0. The radii are the half-widths, in degrees, of the box the
     * sightings fall in.
     */
    public ReportedViewing(final JSONObject forecastDetails) {
        // With a null object nothing is set: the id stays null and all four numbers stay 0.0
        // instead of -999.0.
        if (forecastDetails != null) {
            uniqueID = forecastDetails.optString("id", "");
            latitude = forecastDetails.optDouble("latitude", -999.0);
            longitude = forecastDetails.optDouble("longitude", -999.0);
            radiusLatitude = forecastDetails.optDouble("radiusLatitude", -999.0);
            // Worked example: a centre of 64, -21 with radii 0.5 and 1 covers latitudes 63.5 to
            // 64.5 and longitudes -22 to -20.
            radiusLongitude = forecastDetails.optDouble("radiusLongitude", -999.0);
        }
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadiusLatitude() {
        return radiusLatitude;
    }

    public double getRadiusLongitude() {
        return radiusLongitude;
    }
}
