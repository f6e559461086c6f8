/*
 * Static helpers shared by the location screen tests. holdForecast saves ForecastService's private
 * lastFetchTime through reflection and sets it to now; release writes the saved value back. The
 * two must be called in pairs, holdForecast first. The other helpers save a CustomLocation and
 * read the message of the latest alert dialog.
 */
package com.evlalor.myauroraforecast.controllers;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evlalor.myauroraforecast.models.CustomLocation;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.aurora.ForecastService;
import app.aurora.LocationHelper;

/** Shared by the tests of the best-locations and change-location screens. */
final class LocationScreens {
    /**
     * Boxed, so it is null until holdForecast runs; a release without it throws when the null is
     * unboxed.
     */
    private static Long fetchTime;

    /**
     * The screens' forecast timer fetches at once unless a forecast came in the last minute: one
     * "just came", so the store keeps what a test puts in it. release() puts the time back.
     */
    static void holdForecast() throws Exception {
        Field field = ForecastService.class.getDeclaredField("lastFetchTime");
        field.setAccessible(true);
        fetchTime = field.getLong(null);
        field.setLong(null, System.currentTimeMillis());
    }

    static void release() throws Exception {
        Field field = ForecastService.class.getDeclaredField("lastFetchTime");
        field.setAccessible(true);
        field.setLong(null, fetchTime);
    }

    static void saveCustomLocation(Context context, String name, double latitude, double longitude) {
        CustomLocation place = new CustomLocation();
        place.setLocationName(name);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        LocationHelper.saveCustomLocation(context, place);
    }


    static String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null when no dialog was shown. Otherwise String.valueOf turns the message's text,
        // possibly empty, into a String.
        return dialog == null ? null : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }
}
