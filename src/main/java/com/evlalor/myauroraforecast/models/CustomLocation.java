/*
 * Mutable holder for a user-chosen place, created with the no-argument constructor and filled
 * through setters.
 */
package com.evlalor.myauroraforecast.models;

import java.io.Serializable;

/**
 * A place the user chose instead of the device location. The name and time zone may be null
 * while they are still being looked up.
 */
public class CustomLocation implements Serializable {

    /**
     * 0.0 until set, which is itself a real coordinate, so an unset place cannot be told apart
     * from one at 0, 0.
     */
    private double latitude;
    private double longitude;
    private String locationName;
    /**
     * AlternateForecastFragment uses this zone for its hours only when it is non-null and
     * non-empty; otherwise the device zone applies.
     */
    private String timezone;

    public CustomLocation() {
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

    public String getTimezone() {
        return timezone;
    }

    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    public void setLocationName(final String locationName) {
        this.locationName = locationName;
    }

    public void setTimezone(final String timezone) {
        this.timezone = timezone;
    }
}
