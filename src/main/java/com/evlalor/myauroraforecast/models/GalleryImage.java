/*
 * A gallery entry built on ForecastImage: the JSON supplies the image URL and a description, each
 * defaulting to "" when absent.
 */
package com.evlalor.myauroraforecast.models;

import org.json.JSONObject;

public class GalleryImage extends ForecastImage {

    private String galleryDescription;
    private String gallerySubtitle;
    private String galleryTitle;

    /**
     * Title and subtitle are not read from JSON and stay null until their setters are called. With
     * a null object, every field keeps its initial value.
     */
    public GalleryImage(final JSONObject forecastDetails) {
        super();

        if (forecastDetails != null) {
            // setImageURL is inherited from ForecastImage.
            setImageURL(forecastDetails.optString("url", ""));
            setGalleryDescription(forecastDetails.optString("galleryDescription", ""));
        }
    }

    public String getGalleryDescription() {
        return galleryDescription;
    }

    public String getGallerySubtitle() {
        return gallerySubtitle;
    }

    public String getGalleryTitle() {
        return galleryTitle;
    }

    public void setGalleryDescription(final String galleryDescription) {
        this.galleryDescription = galleryDescription;
    }

    public void setGallerySubtitle(final String gallerySubtitle) {
        this.gallerySubtitle = gallerySubtitle;
    }

    public void setGalleryTitle(final String galleryTitle) {
        this.galleryTitle = galleryTitle;
    }
}
