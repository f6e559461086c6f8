/*
 * Tests ChangeLocationActivity's search field, map long press and Done action, with FakeMap
 * standing in for the map. setUp holds the forecast timer and builds the activity; tearDown takes
 * it down and restores the fetch time. Lookups run off the main thread, so each test polls with
 * waitUntil. The last test makes web lookups fail by changing the HTTPS proxy port and evicting
 * the geocoder's pooled connections.
 */
package com.evlalor.myauroraforecast.controllers;

import static com.evlalor.myauroraforecast.controllers.LocationScreens.latestDialogMessage;
import static com.evlalor.myauroraforecast.controllers.MainActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.CustomGeocoder;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.google.android.gms.maps.model.LatLng;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.aurora.AuroraStore;
import app.aurora.LocationHelper;
import okhttp3.OkHttpClient;
import stubs.maps.FakeMap;

@RunWith(RobolectricTestRunner.class)
public class ChangeLocationActivityTest {
    private ActivityController<ChangeLocationActivity> controller;
    private ChangeLocationActivity activity;
    private FakeMap map;

    @Before
    public void setUp() throws Exception {
        LocationScreens.holdForecast();
        controller = Robolectric.buildActivity(ChangeLocationActivity.class).setup();
        activity = controller.get();
        map = FakeMap.of(activity.findViewById(R.id.map));
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        LocationScreens.release();
    }

    private void search(String text) {
        PlacesAutocompleteTextView field = activity.findViewById(R.id.places_autocomplete);
        field.setText(text);
        // Sends the search editor action, as the keyboard's search key does, so the lookup runs
        // without going through autocomplete.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private Object markerTitle() {
        // Null while no marker exists, so waitUntil can poll before the lookup has answered.
        return map.markers.isEmpty() ? null : map.markers.get(0).get("title");
    }

    @Test
    public void aSearchedPlaceIsSavedWithItsTimeZoneOnDone() throws Exception {
        // A non-null empty list, so the assertNull below shows that Done cleared the weather days
        // kept for the old place.
        AuroraStore.setWeatherDays(new ArrayList<>());
        search("Tromso");
        waitUntil(() -> "Tromso".equals(markerTitle()));
        assertEquals(new LatLng(69.6492, 18.9553), map.markers.get(0).get("position"));

        // waitUntil polls until the activity finishes, and only then is the saved location read,
        // with the time zone found for the place.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        waitUntil(activity::isFinishing);
        CustomLocation saved = LocationHelper.loadCustomLocation(activity);
        assertEquals("Tromso", saved.getLocationName());
        assertEquals(69.6492, saved.getLatitude(), 0);
        assertEquals("Europe/Oslo", saved.getTimezone());
        assertNull(AuroraStore.getWeatherDays());
    }

    @Test
    public void aLongPressNamesThePlace() throws Exception {
        map.fire("setOnMapLongClickListener", new LatLng(64.2, -21.9));
        // only the map's answer: a full idle may also run the name that the lookup thread posts
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Right after the long press, the marker shows the loading string until the looked-up name
        // is posted.
        assertEquals(activity.getString(R.string.loading), markerTitle());

        waitUntil(() -> "Reykjavik, Capital Region".equals(markerTitle()));
        assertEquals("Reykjavik, Capital Region", ((PlacesAutocompleteTextView) activity.findViewById(R.id.places_autocomplete)).getText().toString());
    }

    @Test
    public void aFailedWebLookupShowsTheErrorAndTheLongPressedPlaceCanStillBeSaved() throws Exception {
        // the device's geocoder knows neither the name nor the open sea, and the geodata service
        // can't be reached: the relay to the stand-in points at a closed port
        String relay = System.getProperty("https.proxyPort");
        // The geocoder's static OkHttp client keeps pooled connections. Evicting them makes the
        // next call open a new connection, which reads the changed proxy port.
        Field client = CustomGeocoder.class.getDeclaredField("client");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).connectionPool().evictAll();
        System.setProperty("https.proxyPort", "9");
        try {
            String error = activity.getString(R.string.unable_to_download_location);
            search("Atlantis");
            waitUntil(() -> error.equals(latestDialogMessage()));
            Dialog first = ShadowDialog.getLatestDialog();

            map.fire("setOnMapLongClickListener", new LatLng(50.0, -30.0));
            String fallback = activity.getString(R.string.the_set_location);
            // Waits for the fallback title and for a dialog different from the search's, so the
            // failed reverse lookup shows its own error.
            waitUntil(() -> fallback.equals(markerTitle()) && ShadowDialog.getLatestDialog() != first);
            assertEquals(error, latestDialogMessage());
            shadowOf(activity).clickMenuItem(R.id.action_done);
            waitUntil(activity::isFinishing);
            // When no name was found, the fallback name is what Done saves.
            assertEquals(fallback, LocationHelper.loadCustomLocation(activity).getLocationName());
        } finally {
            // The original port is written back even when an assertion fails, since later tests in
            // the JVM read the same property.
            System.setProperty("https.proxyPort", relay);
        }
    }
}
