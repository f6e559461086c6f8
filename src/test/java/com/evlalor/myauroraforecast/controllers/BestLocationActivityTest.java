/*
 * Tests BestLocationActivity's list and map against a fixed data set. setUp holds the forecast
 * timer, saves Tromso as the custom location, and swaps AuroraStore's best locations and reported
 * viewings, keeping the old lists for tearDown. open stores the distance unit and builds the
 * activity. The tests then read ListView rows and the FakeMap's markers, polygons and camera.
 * Reporting a sighting is checked against the request log named by the standin.log system
 * property.
 */
package com.evlalor.myauroraforecast.controllers;

import static com.evlalor.myauroraforecast.controllers.LocationScreens.latestDialogMessage;
import static com.evlalor.myauroraforecast.controllers.MainActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.BestLocation;
import com.evlalor.myauroraforecast.models.ReportedViewing;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.aurora.AuroraStore;
import stubs.maps.FakeMap;

@RunWith(RobolectricTestRunner.class)
public class BestLocationActivityTest {
    /**
     * The store's lists from before the test. tearDown writes them back so later tests see their
     * own data.
     */
    private ArrayList<BestLocation> storedSpots;
    private ArrayList<ReportedViewing> storedViewings;
    private ActivityController<BestLocationActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Must run before the store is filled; otherwise the screen's timer would fetch at once
        // and replace the spots and viewings set below.
        LocationScreens.holdForecast();
        storedSpots = AuroraStore.getBestLocations();
        storedViewings = AuroraStore.getReportedViewings();
        // the custom place is Tromso; a sighting 11 km away, Abisko 145 km, Alta 169 km
        LocationScreens.saveCustomLocation(RuntimeEnvironment.getApplication(), "Tromso", 69.6492, 18.9553);
        // JSONObject accepts the unquoted keys and single-quoted strings in these literals. Abisko
        // has a names object with an en entry, which the list shows as its title; Alta has only a
        // name.
        AuroraStore.setBestLocations(new ArrayList<>(List.of(
                new BestLocation(new JSONObject("{id:alta,latitude:69.9689,longitude:23.2716,name:Alta,probability:30}")),
                new BestLocation(new JSONObject("{id:abisko,latitude:68.3495,longitude:18.8312,name:Abisko,names:{en:'Abisko National Park'},probability:40}")))));
        // The box spans the centre ± the radii: latitude 69.75 ± 0.25 gives 69.5 to 70.0, and
        // longitude 19.0 ± 0.5 gives 18.5 to 19.5. These are the polygon corners asserted below.
        AuroraStore.setReportedViewings(new ArrayList<>(List.of(
                new ReportedViewing(new JSONObject("{id:v1,latitude:69.75,longitude:19.0,radiusLatitude:0.25,radiusLongitude:0.5}")))));
    }

    @After
    public void tearDown() throws Exception {
        // controller stays null when a test fails before open, so only a built activity is taken
        // down.
        if (controller != null) controller.pause().stop().destroy();
        AuroraStore.setBestLocations(storedSpots);
        AuroraStore.setReportedViewings(storedViewings);
        // Writes back ForecastService's fetch time, saved by holdForecast.
        LocationScreens.release();
    }

    private BestLocationActivity open(String unit) {
        // commit rather than apply, so the unit is stored before the activity reads it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("unit_of_measure", unit).commit();
        controller = Robolectric.buildActivity(BestLocationActivity.class).setup();
        // Idles the main looper so work the activity posted during setup runs before the test
        // reads the list and map.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String subtitle(ListView list, int row) {
        // Asks the adapter for a fresh row view instead of reading a laid-out child, so any
        // position can be read.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.subtitle)).getText().toString();
    }

    @Test
    public void listsSpotsAndSightingsByDistanceWithAMarkerOrBoxEach() {
        BestLocationActivity activity = open("miles");
        ListView list = activity.findViewById(R.id.listView);
        FakeMap map = FakeMap.of(activity.findViewById(R.id.map));

        // Three rows, nearest first: the sighting at about 11 km, Abisko at 145 km and Alta at 169
        // km from Tromso.
        assertEquals(3, list.getCount());
        assertEquals("v1", ((ReportedViewing) list.getItemAtPosition(0)).getUniqueID());
        assertEquals("abisko", ((BestLocation) list.getItemAtPosition(1)).getUniqueID());
        assertEquals("alta", ((BestLocation) list.getItemAtPosition(2)).getUniqueID());
        // In miles, Abisko's 145 km shows as 90, since 145 / 1.609 ≈ 90.1.
        assertEquals("90 miles away", subtitle(list, 1));
        assertEquals("Abisko National Park", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());

        assertEquals(3, map.markers.size());
        List<Object> titles = new ArrayList<>();
        for (FakeMap.Shape marker : map.markers) titles.add(marker.get("title"));
        // Each spot and the sighting gets a marker. The sighting's marker title is the
        // user_reported_sightings string.
        assertTrue(titles.containsAll(List.of("Abisko National Park", "Alta", activity.getString(R.string.user_reported_sightings))));
        // Only the sighting gets a box; the spots have none.
        assertEquals(1, map.polygons.size());
        assertEquals(List.of(new LatLng(69.5, 18.5), new LatLng(69.5, 19.5), new LatLng(70.0, 19.5), new LatLng(70.0, 18.5)),
                map.polygons.get(0).get("points"));
    }

    @Test
    public void kilometresBySetting() {
        ListView list = open("km").findViewById(R.id.listView);
        assertEquals("145 km away", subtitle(list, 1));
    }

    @Test
    public void aRowTapZoomsTheMapOnIt() {
        BestLocationActivity activity = open("km");
        ListView list = activity.findViewById(R.id.listView);
        FakeMap map = FakeMap.of(activity.findViewById(R.id.map));

        // A null view still reaches the item click listener with the position. The sighting row
        // zooms to 10 and a spot row to 7.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(69.75, 19.0), map.camera.target);
        assertEquals(10f, map.camera.zoom, 0);

        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(68.3495, 18.8312), map.camera.target);
        assertEquals(7f, map.camera.zoom, 0);
    }

    @Test
    public void aBoxTapShowsItsMarkerWhoseInfoWindowOpensDirections() throws Exception {
        BestLocationActivity activity = open("km");
        FakeMap map = FakeMap.of(activity.findViewById(R.id.map));
        FakeMap.Shape sighting = null;
        // The sighting's marker is the one tagged with the ReportedViewing. If none is, sighting
        // stays null and the next assertion throws.
        for (FakeMap.Shape marker : map.markers) if (marker.get("tag") instanceof ReportedViewing) sighting = marker;

        // Tapping the box opens the info window of the sighting's marker. Tapping that window
        // starts an ACTION_VIEW directions intent aimed at the viewing's centre.
        map.fire("setOnPolygonClickListener", map.polygons.get(0));
        assertTrue(sighting.infoWindowShown);

        map.fire("setOnInfoWindowClickListener", sighting);
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("https://maps.google.com/maps?daddr=69.75,19.0", directions.getDataString());
    }

    @Test
    public void reportingASightingPostsItToTheServer() throws Exception {
        BestLocationActivity activity = open("km");

        // The question names the custom location, Tromso. The positive button sends the report in
        // the background, so the thanks dialog is awaited before the log is read.
        shadowOf(activity).clickMenuItem(R.id.reportViewing);
        assertEquals(activity.getString(R.string.aurora_viewing_question_subtitle_custom, "Tromso"), latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String thanks = activity.getString(R.string.aurora_viewing_added_subtitle);
        waitUntil(() -> thanks.equals(latestDialogMessage()));
        // The log records the POST line ending in a tab, followed by a form body that carries the
        // custom location's coordinates.
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.log"))));
        assertTrue(log.contains("POST https://www.forecast-server.example/app-apis/aurora/viewing.php\t"));
        assertTrue(log.contains("latitude=69.6492&longitude=18.9553"));
    }
}
