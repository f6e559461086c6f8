/*
 * Shows aurora best-viewing locations and user-reported viewings from AuroraStore in two ways: as
 * map overlays, and as a list ordered by distance from the user's chosen or last known position.
 * Data changes arrive through ListenerRegistry callbacks, which post refreshMapMarkers to the UI
 * thread. That method compares the store against ID maps kept in fields, removes stale markers and
 * rectangles, adds new ones, rebuilds the adapter's list and, on its first successful run, frames
 * the camera. The options menu lets the user report a sighting through a confirmation dialog, a
 * background submission via ForecastService and a result dialog. Activity lifecycle calls are
 * forwarded to MapView, and the forecast timer and ad manager are started and stopped with resume
 * and pause.
 */
package com.evlalor.myauroraforecast.controllers;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapColorScheme;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.BestLocation;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.evlalor.myauroraforecast.models.ReportedViewing;

import app.adapters.LocationListAdapter;
import app.aurora.AdManager;
import app.aurora.AuroraStore;
import app.aurora.ForecastService;
import app.aurora.ListenerRegistry;
import app.aurora.LocationHelper;
import app.aurora.SettingsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Registers itself with ListenerRegistry at the end of onCreate and unregisters in onDestroy, so
 * the Lifecycle callbacks below only reach an instance that has built its views. The maps, lists
 * and views held in the fields are read and written on the UI thread: the refresh and dialog paths
 * run there directly or go through runOnUiThread or map-ready callbacks.
 */
public class BestLocationActivity extends AppCompatActivity implements ListenerRegistry.Lifecycle {

    // Fields
    private ListView listView;
    /**
     * Hosts the map. Besides drawing, it must receive the activity's lifecycle calls (create,
     * start, resume, pause, stop, destroy, low memory and state saving), which the overrides at
     * the bottom of the class forward to it.
     */
    private MapView mapView;
    /**
     * Made visible only while a viewing report is being submitted, and hidden again when the
     * result comes back.
     */
    private ProgressBar progressBar;
    /**
     * Looked up again in onResume before the banner is reloaded; its bottom padding follows the
     * system bar inset set in onCreate.
     */
    private RelativeLayout adContainer;
    /**
     * Created in onCreate over the initially empty listItems. refreshMapMarkers later replaces its
     * contents with setItems, and item clicks read back through getItems, so a click index refers
     * to the adapter's current list.
     */
    private LocationListAdapter adapter;
    /**
     * Best-location markers keyed by unique ID. Each marker's tag holds the BestLocation it was
     * drawn from or last re-tagged with, and removal finds the key again from that tag.
     */
    private HashMap<String, Marker> bestLocationMarkers = new HashMap<>();
    /**
     * Reported-viewing markers keyed by unique ID and tagged with their ReportedViewing. Their
     * alpha is switched between 0 and 1 by zoom level in three places: creation, initial framing
     * and the camera move listener.
     */
    private HashMap<String, Marker> viewingMarkers = new HashMap<>();
    /**
     * Snapshot of the best locations applied at the last refresh, keyed by ID. It is compared with
     * AuroraStore to decide whether a redraw is needed, and it is rebuilt from the store inside
     * the map callback.
     */
    private HashMap<String, BestLocation> bestLocationsById = new HashMap<>();
    /**
     * Same role as bestLocationsById, for reported viewings; it is also one of the two sources of
     * the list contents.
     */
    private HashMap<String, ReportedViewing> viewingsById = new HashMap<>();
    /**
     * Translucent rectangles covering each viewing's reported area, keyed by viewing ID. Each is
     * tagged with its ReportedViewing so a polygon click can find the matching marker.
     */
    private HashMap<String, Polygon> viewingPolygons = new HashMap<>();
    /**
     * Mixed list of ReportedViewing and BestLocation objects in display order. refreshMapMarkers
     * replaces the reference with a new list on each rebuild, and its first element drives the
     * initial camera framing.
     */
    private ArrayList<Object> listItems = new ArrayList<>();
    /**
     * Becomes true the first time refreshMapMarkers reaches the list step. This ensures the
     * one-off layout listener that frames the camera is added only once per activity instance.
     */
    private boolean mapLaidOut;

    /**
     * Asks the user to confirm a sighting at their position. A saved custom location takes
     * precedence over the last known device location, and only the custom location supplies a name
     * for the message. If neither source is available, an error dialog is shown instead and
     * nothing is submitted.
     */
    private void showAddViewingDialog() {
        Location location = LocationHelper.getLastLocation();
        CustomLocation customLocation = LocationHelper.loadCustomLocation(this);
        String locationName = "";
        // A custom location replaces the device fix entirely, even when a device fix exists.
        if (customLocation != null) {
            location = new Location("");
            location.setLatitude(customLocation.getLatitude());
            location.setLongitude(customLocation.getLongitude());
            // A custom location without a name leaves locationName empty, which keeps the generic
            // question text below.
            if (customLocation.getLocationName() != null) {
                locationName = customLocation.getLocationName();
            }
        }
        // Reached only when there is no custom location and LocationHelper has no last location.
        if (location == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.error));
            alertDialogBuilder
                    .setMessage(getString(R.string.unable_to_add_viewing))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        // Each button handler in this class wraps dismiss in its own try, so an
                        // exception from dismiss is printed rather than escaping the click
                        // dispatch.
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            // The question offers three answers: yes submits the report, no shows a follow-up
            // message without submitting, and the neutral answer just closes the dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.aurora_viewing_added_title));
            String text = getString(R.string.aurora_viewing_question_subtitle);
            // With a named custom location, the custom subtitle is filled with that name through
            // String.format; with an empty name the plain subtitle stays.
            if (locationName.length() > 0) {
                text = String.format(getString(R.string.aurora_viewing_question_subtitle_custom), locationName);
            }
            // Captured so the nested listeners, where this refers to the listener object, can
            // still pass the activity as the Context of a new dialog builder.
            final BestLocationActivity activity = this;
            alertDialogBuilder
                    .setMessage(text)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        // submitViewingInBackground returns right after starting its thread, so
                        // this dialog is dismissed while the submission is still running. The
                        // progress bar and the result dialog both come from that method.
                        public void onClick(DialogInterface dialog, int id) {
                            // Separate try blocks let the dismiss below run even if starting the
                            // submission throws.
                            try {
                                submitViewingInBackground();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        // Answering no submits nothing and shows an informational dialog instead.
                        // The question dialog itself closes on its own, because AlertDialog
                        // dismisses after any builder button is tapped.
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Built from the captured activity, because a dialog needs an
                                // activity context and this inside the listener is not one.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                alertDialogBuilder.setTitle(getString(R.string.aurora_viewing_added_title));
                                alertDialogBuilder
                                        .setMessage(getString(R.string.aurora_viewing_removed_subtitle))
                                        .setCancelable(true)
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                final AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNeutralButton(getString(R.string.no_polite), new DialogInterface.OnClickListener() {
                        // The neutral button only closes the dialog, with no follow-up message and
                        // no submission.
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Sends the viewing report off the UI thread. The progress bar is shown first, then
     * ForecastService.submitViewingReport runs on a new thread. Its boolean result is posted back
     * with runOnUiThread to hide the progress bar and show either the confirmation or the
     * no-connection error.
     */
    private void submitViewingInBackground() {
        try {
            showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final BestLocationActivity activity = this;
        Thread submitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The call blocks this worker thread until it returns. A true result selects
                    // the confirmation dialog and false selects the error dialog.
                    final boolean submitted = ForecastService.submitViewingReport(activity, false);
                    // Views and dialogs must be touched on the main thread, so everything after
                    // the network call is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Hidden before either dialog is built, so the spinner is gone by
                                // the time the result is shown.
                                hideProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The confirmation and the error dialogs differ only in title and
                            // message; both close with their single button.
                            if (submitted) {
                                try {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                    alertDialogBuilder.setTitle(getString(R.string.aurora_viewing_added_title));
                                    alertDialogBuilder
                                            .setMessage(getString(R.string.aurora_viewing_added_subtitle))
                                            .setCancelable(true)
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    final AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The error path reuses the unable-to-add wording, this time with
                                // the variant that mentions the internet connection.
                                try {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                    alertDialogBuilder.setTitle(getString(R.string.error));
                                    alertDialogBuilder
                                            .setMessage(getString(R.string.unable_to_add_viewing_no_internet))
                                            .setCancelable(true)
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    final AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Started right away; the method returns without waiting, which lets the caller dismiss
        // its dialog.
        submitThread.start();
    }

    /**
     * Synchronises map overlays and the list with AuroraStore. It first checks cheaply whether
     * anything changed: a different count of best locations or viewings, or any stored ID missing
     * from the snapshot maps. Only on a change does it wait for the map and rebuild, so repeated
     * callbacks with the same IDs cost no map work. Nothing happens while either store list is
     * null.
     */
    private void refreshMapMarkers() {
        if (AuroraStore.getBestLocations() != null && AuroraStore.getReportedViewings() != null) {
            try {
                boolean hasChanges = false;
                // Example: 4 stored locations against 4 snapshot entries passes this count test,
                // and the loops below then look for an ID that is new. A record that keeps its ID
                // but changes its fields is not treated as a change.
                if (bestLocationsById.size() != AuroraStore.getBestLocations().size() || viewingsById.size() != AuroraStore.getReportedViewings().size()) {
                    hasChanges = true;
                }
                if (!hasChanges) {
                    // Any one unknown ID is enough; break skips the rest of that list, and the
                    // second loop still runs.
                    for (BestLocation bloc : AuroraStore.getBestLocations()) {
                        if (!bestLocationsById.containsKey(bloc.getUniqueID())) {
                            hasChanges = true;
                            break;
                        }
                    }
                    for (ReportedViewing viewing : AuroraStore.getReportedViewings()) {
                        if (!viewingsById.containsKey(viewing.getUniqueID())) {
                            hasChanges = true;
                            break;
                        }
                    }
                }
                // The work is deferred to getMapAsync because markers and polygons can only be
                // created once the GoogleMap exists; the callback runs on the main thread.
                if (hasChanges) {
                    final BestLocationActivity activity = this;
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(final GoogleMap map) {
                            // The snapshots are rebuilt inside the callback, so they reflect the
                            // store when the map is ready rather than when the change was
                            // detected.
                            bestLocationsById.clear();
                            viewingsById.clear();
                            for (BestLocation bloc : AuroraStore.getBestLocations()) {
                                bestLocationsById.put(bloc.getUniqueID(), bloc);
                            }
                            for (ReportedViewing viewing : AuroraStore.getReportedViewings()) {
                                viewingsById.put(viewing.getUniqueID(), viewing);
                            }
                            // Stale overlays are collected first and removed afterwards, because
                            // removing HashMap entries while iterating its values would throw
                            // ConcurrentModificationException.
                            ArrayList<Marker> viewingMarkersToRemove = new ArrayList<>();
                            ArrayList<Marker> locationMarkersToRemove = new ArrayList<>();
                            ArrayList<Polygon> viewingPolygonsToRemove = new ArrayList<>();
                            for (Marker marker : bestLocationMarkers.values()) {
                                // An overlay is stale when it has no tag or when its tagged ID is
                                // no longer in the fresh snapshot.
                                if (marker.getTag() != null) {
                                    BestLocation bloc = (BestLocation) marker.getTag();
                                    if (!bestLocationsById.containsKey(bloc.getUniqueID())) {
                                        locationMarkersToRemove.add(marker);
                                    }
                                } else {
                                    locationMarkersToRemove.add(marker);
                                }
                            }
                            for (Marker marker : viewingMarkers.values()) {
                                if (marker.getTag() != null) {
                                    ReportedViewing viewing = (ReportedViewing) marker.getTag();
                                    if (!viewingsById.containsKey(viewing.getUniqueID())) {
                                        viewingMarkersToRemove.add(marker);
                                    }
                                } else {
                                    viewingMarkersToRemove.add(marker);
                                }
                            }
                            for (Polygon polygon : viewingPolygons.values()) {
                                if (polygon.getTag() != null) {
                                    ReportedViewing viewing = (ReportedViewing) polygon.getTag();
                                    if (!viewingsById.containsKey(viewing.getUniqueID())) {
                                        viewingPolygonsToRemove.add(polygon);
                                    }
                                } else {
                                    viewingPolygonsToRemove.add(polygon);
                                }
                            }
                            try {
                                // Each removal loop drops the entry from its map using the ID read
                                // from the tag, since overlays are stored under the record's
                                // unique ID, and then removes the overlay from the map view.
                                for (Marker marker : locationMarkersToRemove) {
                                    if (marker.getTag() != null) {
                                        BestLocation bloc = (BestLocation) marker.getTag();
                                        bestLocationMarkers.remove(bloc.getUniqueID());
                                    }
                                    marker.remove();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                for (Marker marker : viewingMarkersToRemove) {
                                    if (marker.getTag() != null) {
                                        ReportedViewing viewing = (ReportedViewing) marker.getTag();
                                        viewingMarkers.remove(viewing.getUniqueID());
                                    }
                                    marker.remove();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                for (Polygon polygon : viewingPolygonsToRemove) {
                                    if (polygon.getTag() != null) {
                                        ReportedViewing viewing = (ReportedViewing) polygon.getTag();
                                        viewingPolygons.remove(viewing.getUniqueID());
                                    }
                                    polygon.remove();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Used when the resource lookup fails. The resource value chooses
                                // which entry of getLocationNames replaces the default location
                                // name.
                                String language = "en";
                                try {
                                    language = getString(R.string.notification_language);
                                } catch (Exception e) {}
                                // Only IDs without a marker get a new one. Existing markers are
                                // kept and re-tagged with the fresh BestLocation, so later tag
                                // lookups see current data, while title and position stay as first
                                // drawn.
                                for (BestLocation bloc : bestLocationsById.values()) {
                                    if (!bestLocationMarkers.containsKey(bloc.getUniqueID())) {
                                        LatLng latLng = new LatLng(bloc.getLatitude(), bloc.getLongitude());
                                        String locationName = bloc.getLocationName();
                                        try {
                                            // Falls back to getLocationName when there is no name
                                            // for the language; an exception while reading the
                                            // names also leaves the default name.
                                            if (bloc.getLocationNames().containsKey(language)) {
                                                locationName = bloc.getLocationNames().get(language);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The snippet invites a tap on the info window, which
                                        // onInfoWindowClick turns into a directions intent.
                                        Marker marker = map.addMarker(new MarkerOptions().title(locationName).snippet(getString(R.string.view_directions_in_maps)).position(latLng));
                                        marker.setTag(bloc);
                                        bestLocationMarkers.put(bloc.getUniqueID(), marker);
                                    } else {
                                        Marker marker = bestLocationMarkers.get(bloc.getUniqueID());
                                        marker.setTag(bloc);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Read once before the loop, so each new viewing marker starts
                                // with the visibility the camera listener would give it: at zoom 7
                                // or more it is transparent and only its rectangle shows the area.
                                boolean hideAlerts = map.getCameraPosition().zoom >= 7f;
                                for (ReportedViewing viewing : viewingsById.values()) {
                                    if (!viewingMarkers.containsKey(viewing.getUniqueID())) {
                                        LatLng latLng = new LatLng(viewing.getLatitude(), viewing.getLongitude());
                                        Marker marker = map.addMarker(new MarkerOptions().title(getString(R.string.user_reported_sightings)).snippet(getString(R.string.view_directions_in_maps)).position(latLng));
                                        marker.setTag(viewing);
                                        if (hideAlerts) {
                                            marker.setAlpha(0f);
                                        } else {
                                            marker.setAlpha(1f);
                                        }
                                        viewingMarkers.put(viewing.getUniqueID(), marker);
                                    } else {
                                        Marker marker = viewingMarkers.get(viewing.getUniqueID());
                                        marker.setTag(viewing);
                                    }
                                    // Marker and rectangle are tracked in separate maps, so a
                                    // viewing that lacks only one of them gets just the missing
                                    // overlay.
                                    if (!viewingPolygons.containsKey(viewing.getUniqueID())) {
                                        // The rectangle extends by the viewing's latitude and
                                        // longitude radius on each side. Example: latitude 64.0
                                        // with radius 0.5 and longitude -21.0 with radius 1.0 give
                                        // corners (63.5, -22.0), (63.5, -20.0), (64.5, -20.0) and
                                        // (64.5, -22.0). clickable(true) is what lets
                                        // onPolygonClick fire.
                                        PolygonOptions rectangleOptions =
                                                new PolygonOptions()
                                                        .clickable(true)
                                                        .add(
                                                                new LatLng(viewing.getLatitude() - viewing.getRadiusLatitude(), viewing.getLongitude() - viewing.getRadiusLongitude()),
                                                                new LatLng(viewing.getLatitude() - viewing.getRadiusLatitude(), viewing.getLongitude() + viewing.getRadiusLongitude()),
                                                                new LatLng(viewing.getLatitude() + viewing.getRadiusLatitude(), viewing.getLongitude() + viewing.getRadiusLongitude()),
                                                                new LatLng(viewing.getLatitude() + viewing.getRadiusLatitude(), viewing.getLongitude() - viewing.getRadiusLongitude()));

                                        // Get back the mutable Polygon
                                        Polygon polygon = map.addPolygon(rectangleOptions);
                                        polygon.setTag(viewing);
                                        // No outline is drawn; the fill is red with alpha 100 out
                                        // of 255, so the map stays visible underneath.
                                        polygon.setStrokeWidth(0);
                                        polygon.setStrokeColor(Color.argb(100, 255, 0, 0));
                                        polygon.setFillColor(Color.argb(100, 255, 0, 0));
                                        viewingPolygons.put(viewing.getUniqueID(), polygon);
                                    } else {
                                        Polygon polygon = viewingPolygons.get(viewing.getUniqueID());
                                        polygon.setTag(viewing);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Viewings are added before best locations. Collections.sort is
                                // stable, so among equal distances viewings stay first. Without a
                                // reference position the list keeps this viewings-then-locations
                                // order, with each part in HashMap iteration order.
                                ArrayList<Object> collection = new ArrayList<>();
                                collection.addAll(viewingsById.values());
                                collection.addAll(bestLocationsById.values());
                                Location compareLocation = null;
                                // The reference point for sorting prefers the custom location and
                                // then the last device location; the saved location used later for
                                // camera framing is not consulted here.
                                if (LocationHelper.loadCustomLocation(activity) != null) {
                                    compareLocation = new Location("");
                                    CustomLocation customLocation = LocationHelper.loadCustomLocation(activity);
                                    compareLocation.setLatitude(customLocation.getLatitude());
                                    compareLocation.setLongitude(customLocation.getLongitude());
                                } else if (LocationHelper.getLastLocation() != null) {
                                    compareLocation = LocationHelper.getLastLocation();
                                }
                                if (compareLocation != null) {
                                    final Location location = compareLocation;
                                    // Orders by ascending straight-line distance in metres from
                                    // Location.distanceTo, recomputed for every comparison.
                                    // Example: items 12 km and 3 km away compare as 12000 > 3000,
                                    // which returns 1, so the 3 km item comes first.
                                    Collections.sort(collection, new Comparator<Object>() {
                                        public int compare(Object object1, Object object2) {
                                            float distance1 = 0;
                                            float distance2 = 0;
                                            if (object1.getClass() == BestLocation.class) {
                                                BestLocation loc = (BestLocation) object1;
                                                Location currentLocation = new Location("");
                                                currentLocation.setLatitude(loc.getLatitude());
                                                currentLocation.setLongitude(loc.getLongitude());
                                                distance1 = location.distanceTo(currentLocation);
                                            } else if (object1.getClass() == ReportedViewing.class) {
                                                ReportedViewing loc = (ReportedViewing) object1;
                                                Location currentLocation = new Location("");
                                                currentLocation.setLatitude(loc.getLatitude());
                                                currentLocation.setLongitude(loc.getLongitude());
                                                distance1 = location.distanceTo(currentLocation);
                                            }
                                            if (object2.getClass() == BestLocation.class) {
                                                BestLocation loc = (BestLocation) object2;
                                                Location currentLocation = new Location("");
                                                currentLocation.setLatitude(loc.getLatitude());
                                                currentLocation.setLongitude(loc.getLongitude());
                                                distance2 = location.distanceTo(currentLocation);
                                            } else if (object2.getClass() == ReportedViewing.class) {
                                                ReportedViewing loc = (ReportedViewing) object2;
                                                Location currentLocation = new Location("");
                                                currentLocation.setLatitude(loc.getLatitude());
                                                currentLocation.setLongitude(loc.getLongitude());
                                                distance2 = location.distanceTo(currentLocation);
                                            }

                                            // Return negative / zero / positive numbers.
                                            if (distance1 < distance2) {
                                                return -1;
                                            } else if (distance1 > distance2) {
                                                return 1;
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });
                                }
                                // The field is replaced rather than cleared, and the new list is
                                // handed to the adapter. The framing code below reads the first
                                // element of this field.
                                listItems = new ArrayList<>(collection);
                                adapter.setItems(listItems);
                                // Zoom on the first item on load
                                if (!mapLaidOut) {
                                    // Set before the listener is added, so a second refresh that
                                    // arrives before layout cannot add another listener.
                                    mapLaidOut = true;
                                    // newLatLngBounds with padding needs the map view to have a
                                    // size, so the framing waits for a global layout pass.
                                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            try {
                                                // The listener removes itself on its first callback,
                                                // so the camera is framed only once and not on every
                                                // later layout pass.
                                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        mapView.getMapAsync(new OnMapReadyCallback() {
                                                            @Override
                                                            public void onMapReady(GoogleMap map) {
                                                                try {
                                                                    // Framing needs a reference point. With none of the
                                                                    // three sources available nothing moves, and the
                                                                    // camera stays wherever the map started.
                                                                    if (LocationHelper.getLastLocation() != null || LocationHelper.loadSavedLocation(activity) != null || LocationHelper.loadCustomLocation(activity) != null) {
                                                                        LatLng currentLatLng;
                                                                        // Priority is custom location, then last device
                                                                        // location, then saved location; unlike the sort
                                                                        // above, this step does use the saved location.
                                                                        if (LocationHelper.loadCustomLocation(activity) != null) {
                                                                            CustomLocation customLocation = LocationHelper.loadCustomLocation(activity);
                                                                            currentLatLng = new LatLng(customLocation.getLatitude(), customLocation.getLongitude());
                                                                        } else if (LocationHelper.getLastLocation() != null) {
                                                                            currentLatLng = new LatLng(LocationHelper.getLastLocation().getLatitude(), LocationHelper.getLastLocation().getLongitude());
                                                                        } else {
                                                                            Location lastSavedLocation = LocationHelper.loadSavedLocation(activity);
                                                                            currentLatLng = new LatLng(lastSavedLocation.getLatitude(), lastSavedLocation.getLongitude());
                                                                        }
                                                                        // The bounds contain the reference point and, when
                                                                        // the list is not empty, its first item, which is
                                                                        // the nearest one when the list was sorted. With an
                                                                        // empty list the bounds hold the single reference
                                                                        // point.
                                                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                                                        builder.include(currentLatLng);
                                                                        LatLng latLng = null;
                                                                        ReportedViewing viewing = null;
                                                                        boolean viewingIsItem = false;
                                                                        if (listItems.size() > 0) {
                                                                            Object object = listItems.get(0);
                                                                            if (object.getClass() == BestLocation.class) {
                                                                                BestLocation loc = (BestLocation) object;
                                                                                latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                                                                                builder.include(latLng);
                                                                            } else if (object.getClass() == ReportedViewing.class) {
                                                                                viewing = (ReportedViewing) object;
                                                                                latLng = new LatLng(viewing.getLatitude(), viewing.getLongitude());
                                                                                builder.include(latLng);
                                                                                // Check if viewing is the location
                                                                                double latitudeVarianceLower = viewing.getLatitude() - viewing.getRadiusLatitude();
                                                                                // Example: a viewing at latitude 64.0 with latitude
                                                                                // radius 0.5 covers 63.5 to 64.5 inclusive. A
                                                                                // reference latitude of 64.2 passes, and the same
                                                                                // test on longitude decides whether the user is
                                                                                // inside the rectangle.
                                                                                double latitudeVarianceUpper = viewing.getLatitude() + viewing.getRadiusLatitude();
                                                                                double longitudeVarianceLower = viewing.getLongitude() - viewing.getRadiusLongitude();
                                                                                double longitudeVarianceUpper = viewing.getLongitude() + viewing.getRadiusLongitude();
                                                                                if (currentLatLng.latitude >= latitudeVarianceLower && currentLatLng.latitude <= latitudeVarianceUpper) {
                                                                                    if (currentLatLng.longitude >= longitudeVarianceLower && currentLatLng.longitude <= longitudeVarianceUpper) {
                                                                                        viewingIsItem = true;
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                        // If item is where we are zoom to there
                                                                        if (viewingIsItem) {
                                                                            // When the user is inside the nearest viewing's
                                                                            // rectangle, the camera zooms to 10 on that viewing
                                                                            // instead of fitting bounds. Zoom 10 is the same
                                                                            // level used when a viewing is picked from the list.
                                                                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(viewing.getLatitude(), viewing.getLongitude()), 10f);
                                                                            map.moveCamera(cameraUpdate);
                                                                        } else {
                                                                            LatLngBounds bounds = builder.build();
                                                                            CameraUpdate cameraUpdate;
                                                                            try {
                                                                                // Tries 100 pixels of padding first and falls back
                                                                                // to 50 if building that update throws.
                                                                                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                                                                            } catch (Exception e) {
                                                                                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                                                                            }
                                                                            map.moveCamera(cameraUpdate);
                                                                        }
                                                                        // Adjust the alpha for viewings
                                                                        try {
                                                                            // moveCamera has just changed the zoom, so viewing
                                                                            // marker visibility is recomputed with the same
                                                                            // threshold of 7 that the camera listener uses.
                                                                            boolean hideAlerts = map.getCameraPosition().zoom >= 7f;
                                                                            for (Marker marker : viewingMarkers.values()) {
                                                                                if (marker.getTag() != null && marker.getTag().getClass() == ReportedViewing.class) {
                                                                                    if (hideAlerts) {
                                                                                        marker.setAlpha(0f);
                                                                                    } else {
                                                                                        marker.setAlpha(1f);
                                                                                    }
                                                                                }
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Required by ListenerRegistry.Lifecycle; this screen takes no action when an ad closes.
     */
    @Override
    public void onAdClosed() {

    }

    /**
     * Called on the UI thread from submitViewingInBackground, before the worker thread starts.
     */
    public void showProgress() {
        try {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE removes the bar from layout rather than only making it invisible.
     */
    public void hideProgress() {
        try {
            progressBar.setVisibility(ProgressBar.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the refresh on the main thread whichever thread the registry calls from, because the
     * refresh touches the map and the list. When the data is unchanged, it costs only the ID
     * comparison.
     */
    @Override
    public void onDataUpdated() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    refreshMapMarkers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDataUpdatedWithLocation() {
        // Refreshes in the same way as onDataUpdated.
        runOnUiThread(new Runnable() {
            // Positions for sorting and framing are read from LocationHelper inside
            // refreshMapMarkers, so this callback needs no location argument.
            public void run() {
                try {
                    refreshMapMarkers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reapplies the orientation rule from onCreate and sets the map colour scheme to follow the
     * system, so a light or dark mode switch reaches the map whenever this callback is delivered.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // A true resource value locks the screen to portrait; otherwise orientation is left to
            // the system.
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    try {
                        map.setMapColorScheme(MapColorScheme.FOLLOW_SYSTEM);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen in a fixed order. Edge-to-edge and bar styling come first, then the
     * layout, views and ad banner, then the list adapter with click handling, then the map with
     * its listeners. An initial refresh and listener registration come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EdgeToEdge.enable(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Passing false asks for light icons on the status and navigation bars, suited to a
            // dark background behind them.
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        } catch (Exception e) {e.printStackTrace();}

        try {
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_bestlocations);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // In edge-to-edge mode content draws behind the system bars, so the toolbar is padded by
        // the top inset; the ad container below gets the bottom inset.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            v.setPadding(0, windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);
            return windowInsets;
        });
        listView = (ListView) findViewById(R.id.listView);
        mapView = (MapView) findViewById(R.id.map);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        try {
            adContainer = (RelativeLayout) findViewById(R.id.ads);
            // The banner is loaded into the container, and the ad manager is prepared afterwards.
            AdManager.getInstance(this).loadBanner(adContainer, this, R.id.adViewAppodealBestLocations);
            AdManager.getInstance(this).prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewCompat.setOnApplyWindowInsetsListener(adContainer, (v, windowInsets) -> {
            v.setPadding(0, 0, 0, windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
            return windowInsets;
        });
        // Shows the up arrow; onOptionsItemSelected finishes the activity when android.R.id.home
        // is selected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The adapter starts over the empty listItems; its contents arrive later from
        // refreshMapMarkers.
        adapter = new LocationListAdapter(this, listItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Animates to zoom 7 for a best location and zoom 10 for a viewing. At zoom 7 the
            // visibility rule makes viewing markers transparent, leaving only their rectangles.
            public void onItemClick(AdapterView<?> parent, View view, final int which, long id) {
                if (mapView != null) {
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            // which indexes the adapter's current items, which may have been
                            // replaced since the list was first drawn.
                            Object object = adapter.getItems().get(which);
                            if (object.getClass() == BestLocation.class) {
                                BestLocation loc = (BestLocation) object;
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 7f);
                                map.animateCamera(cameraUpdate);
                            } else if (object.getClass() == ReportedViewing.class) {
                                ReportedViewing viewing = (ReportedViewing) object;
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(viewing.getLatitude(), viewing.getLongitude()), 10f);
                                map.animateCamera(cameraUpdate);
                            }
                        }
                    });
                }
            }
        });
        // MapView.onCreate receives the bundle filled by onSaveInstanceState, and it must run
        // before getMapAsync is used.
        if (mapView != null) {
            // Gets to GoogleMap from the MapView and does initialization stuff
            mapView.onCreate(savedInstanceState);
            final BestLocationActivity activity = this;
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap map) {
                    try {
                        // The stored map type picks the map style; any value other than satellite
                        // or standard gives the hybrid map.
                        if (SettingsStore.getMapType(activity).equals("satellite")) {
                            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        } else if (SettingsStore.getMapType(activity).equals("standard")) {
                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        } else {
                            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Either the coarse or the fine permission enables the my-location layer;
                        // a SecurityException from the call is only printed.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            map.setMyLocationEnabled(true);
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                            try {
                                // Example: at zoom 6.9 viewing markers are opaque, and at 7.0 or
                                // above they are transparent. Only markers tagged with a
                                // ReportedViewing are changed.
                                boolean hideAlerts = map.getCameraPosition().zoom >= 7f;
                                for (Marker marker : viewingMarkers.values()) {
                                    if (marker.getTag() != null && marker.getTag().getClass() == ReportedViewing.class) {
                                        if (hideAlerts) {
                                            marker.setAlpha(0f);
                                        } else {
                                            marker.setAlpha(1f);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            try {
                                // Builds a maps directions URI with the marker's coordinates as
                                // the destination and opens it with ACTION_VIEW, so whichever app
                                // handles the link shows directions.
                                String uri = String.format("https://maps.google.com/maps?daddr=%s,%s", marker.getPosition().latitude, marker.getPosition().longitude);
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    map.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
                        @Override
                        public void onPolygonClick(Polygon polygon) {
                            try {
                                Object object = polygon.getTag();
                                // Searches the viewing markers for one whose tag has the same
                                // unique ID and opens its info window, so tapping the shaded area
                                // behaves like tapping the marker.
                                if (object != null && object.getClass() == ReportedViewing.class) {
                                    ReportedViewing viewing = (ReportedViewing) object;
                                    Marker info = null;
                                    for (Marker aMarker : viewingMarkers.values()) {
                                        if (aMarker.getTag() != null) {
                                            if (aMarker.getTag().getClass() == ReportedViewing.class) {
                                                ReportedViewing aViewing = (ReportedViewing) aMarker.getTag();
                                                if (viewing.getUniqueID().equals(aViewing.getUniqueID())) {
                                                    info = aMarker;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (info != null) {
                                        info.showInfoWindow();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
        try {
            // First refresh. When the store already has data, everything is drawn at once;
            // otherwise a later onDataUpdated draws it.
            refreshMapMarkers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered after the first refresh and removed in onDestroy, so onDataUpdated and
        // onDataUpdatedWithLocation can redraw while the activity exists.
        ListenerRegistry.addListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bestlocations, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public void onDestroy() {
        // After the superclass call, MapView is destroyed and the activity is removed from the
        // registry, so later data updates no longer refresh this screen.
        super.onDestroy();
        try {
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (Exception e) {
        }
        try {
            ListenerRegistry.removeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        // Passes the low-memory signal on to MapView.
        super.onLowMemory();
        try {
            if (mapView != null) {
                mapView.onLowMemory();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the report item opens the confirmation dialog; both
        // paths also fall through to the superclass.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.reportViewing) {
            showAddViewingDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Reverses onResume: the timer is cancelled, MapView is paused and the ad manager is
        // paused, each in its own try.
        super.onPause();
        // Stops the forecast timer started in onResume.
        ForecastService.cancelTimers();
        try {
            if (mapView != null) {
                mapView.onPause();
            }
        } catch (Exception e) {
        }
        try {
            AdManager.getInstance(this).pause(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the forecast timer, reloads the banner into a freshly looked-up container, and
        // resumes MapView and the ad manager. The banner load has its own try, so a failure there
        // still lets mapView.onResume run.
        ForecastService.startForecastTimer(this);
        try {
            adContainer = (RelativeLayout) findViewById(R.id.ads);
            try {
                AdManager.getInstance(this).loadBanner(adContainer, this, R.id.adViewAppodealBestLocations);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (Exception e) {
        }
        try {
            AdManager.getInstance(this).resume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // MapView writes its state into the same bundle before the superclass saves the rest;
            // onCreate hands this bundle back to mapView.onCreate.
            mapView.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Forwards the start to MapView after the superclass call.
        super.onStart();
        try {
            mapView.onStart();
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        // Forwards the stop to MapView after the superclass call.
        super.onStop();
        try {
            mapView.onStop();
        } catch (Exception e) {
        }
    }
}
