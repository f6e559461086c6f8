/*
 * Reads one best-viewing place from a forecast JSON object: an id, coordinates, a default name,
 * per-language names and a probability. All of them are set at construction and read back through
 * getters.
 */
package com.evlalor.myauroraforecast.models;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class BestLocation {

    private String uniqueID;
    private double latitude;
    private double longitude;
    private String locationName;
    /**
     * Never null: it stays empty when the JSON has no "names" object.
     */
    private Map<String, String> locationNames = new HashMap<>();
    private int probability;

    /**
     * Missing coordinates give -999.0 and a missing probability 0. "names" maps a language code
     * to the place name in that language.
     */
    public BestLocation(final JSONObject forecastDetails) {
        // A null object sets nothing, so the id and name stay null and the coordinates 0.0, not
        // the -999.0 or empty-string defaults.
        if (forecastDetails != null) {
            uniqueID = forecastDetails.optString("id", "");
            latitude = forecastDetails.optDouble("latitude", -999.0);
            longitude = forecastDetails.optDouble("longitude", -999.0);
            locationName = forecastDetails.optString("name", "");
            probability = forecastDetails.optInt("probability", 0);
            JSONObject names = forecastDetails.optJSONObject("names");
            if (names != null) {
                for (Iterator<String> keys = names.keys(); keys.hasNext(); ) {
                    String lang = keys.next();
                    // optString turns a non-string value into its text, so {"de": 5} stores "5".
                    locationNames.put(lang, names.optString(lang));
                }
            }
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

    public String getLocationName() {
        return locationName;
    }

    public Map<String, String> getLocationNames() {
        // Returns the live map, so changes made by a caller show up in this object.
        return locationNames;
    }

    public int getProbability() {
        return probability;
    }
}
