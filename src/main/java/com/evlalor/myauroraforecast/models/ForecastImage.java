/*
 * Plain mutable holder of an image's numeric id and URL, filled through setters.
 */
package com.evlalor.myauroraforecast.models;

import java.io.Serializable;

/**
 * A forecast image: its id (also the key of its "ImageInvalidation" flag) and URL. Serializable,
 * since it is passed to the image viewer as an intent extra.
 */
public class ForecastImage implements Serializable {

    /**
     * ForecastServiceTest looks the flag up by the id's decimal text, so id 3 is stored under the
     * key "3".
     */
    private int imageID;
    private String imageURL;

    public ForecastImage() {
    }

    public int getImageID() {
        return imageID;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageID(final int imageID) {
        this.imageID = imageID;
    }

    public void setImageURL(final String imageURL) {
        this.imageURL = imageURL;
    }
}
