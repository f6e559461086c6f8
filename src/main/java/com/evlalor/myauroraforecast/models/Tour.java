/*
 * Mutable holder for a tour's title, description and link, filled through setters; each field is
 * null until its setter runs.
 */
package com.evlalor.myauroraforecast.models;

public class Tour {

    private String tourTitle;
    private String tourDescription;
    private String url;

    public String getTourTitle() {
        return tourTitle;
    }

    public String getTourDescription() {
        return tourDescription;
    }

    public String getUrl() {
        return url;
    }

    public void setTourTitle(final String tourTitle) {
        this.tourTitle = tourTitle;
    }

    public void setTourDescription(final String tourDescription) {
        this.tourDescription = tourDescription;
    }

    public void setUrl(final String url) {
        this.url = url;
    }
}
