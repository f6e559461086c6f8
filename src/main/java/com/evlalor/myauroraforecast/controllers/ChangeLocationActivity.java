/*
 * Lets the user choose a custom forecast location, either by picking a city from an autocomplete
 * search box or by long-pressing the map, and shows the choice as a single map marker. Both paths
 * geocode on a worker thread and then, on the UI thread, rebuild the shared customLocation, move
 * the marker and show the Done item again. Tapping Done looks up the location's timezone over HTTP
 * and may show an interstitial ad at the same time. Two flags make finishIfReady save and close
 * only after both have ended. Every activity lifecycle call is also passed on to the MapView.
 */
package com.evlalor.myauroraforecast.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.CustomGeocoder;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.seatgeek.placesautocomplete.OnPlaceSelectedListener;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import app.aurora.AdManager;
import app.aurora.AuroraStore;
import app.aurora.ForecastService;
import app.aurora.ListenerRegistry;
import app.aurora.LocationHelper;

/**
 * Implementing ListenerRegistry.Lifecycle lets the ad code reach onAdClosed, but only while the
 * activity is registered, from the Done tap until it finishes or is destroyed.
 */
public class ChangeLocationActivity extends AppCompatActivity implements ListenerRegistry.Lifecycle {

    /**
     * Needs each activity lifecycle call passed to it (onCreate, onStart, onResume, onPause,
     * onStop, onDestroy, onLowMemory, onSaveInstanceState), and the methods below do that.
     */
    MapView mapView;
    PlacesAutocompleteTextView placesAutocomplete;
    /**
     * Stays null until onCreateOptionsMenu runs, so each Done toggle sits in a try block that
     * swallows the resulting exception.
     */
    Menu optionsMenu;
    /**
     * The location being edited; it is written to storage only in finishIfReady. A long-press sets
     * its coordinates first and leaves its name null until the reverse lookup returns.
     */
    CustomLocation customLocation;
    /**
     * Holds the only marker shown; each new pick removes it before adding the next.
     */
    Marker marker;
    private AlertDialog.Builder errorDialog;
    private RelativeLayout adsLayout;
    private ProgressBar progressBar;
    /**
     * Set false when a Done tap shows an interstitial and true once the ad delay ends; it is never
     * reset on the no-ad path.
     */
    private boolean delayElapsed;
    /**
     * Reset on each Done tap before the request is queued, so an earlier tap's result can't count
     * for the new one.
     */
    private boolean responseReceived;

    /**
     * Runs twice per Done tap, both times on the main thread: once when the timezone request ends
     * and once when the ad delay ends. Only the second call passes the check, so the save and
     * finish happen once. Clearing the weather days makes them reload for the new location.
     */
    private void finishIfReady() {
        // Both flags are only written on the main thread, so this check can't interleave with
        // another update.
        if (responseReceived && delayElapsed) {
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
            e.printStackTrace();
            }
            // Saves whatever timezone onResponse managed to set; after a failed request the
            // location is saved without one.
            LocationHelper.saveCustomLocation(ChangeLocationActivity.this,customLocation);
            AuroraStore.setWeatherDays(null);
            // Unregisters so a late onAdClosed can't reach an activity that is finishing.
            ListenerRegistry.removeListener(this);
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EdgeToEdge.enable(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The same resource check runs again in onConfigurationChanged, so the orientation
            // lock follows the current resource set.
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_changelocation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Pad the toolbar by the top system bar inset
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, 0);
            return insets;
        });
        mapView = (MapView) findViewById(R.id.map);
        placesAutocomplete = (PlacesAutocompleteTextView) findViewById(R.id.places_autocomplete);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A threshold of 1 makes suggestions start after the first typed character.
        placesAutocomplete.setLanguageCode(getString(R.string.notification_language));
        placesAutocomplete.setThreshold(1);
        // The saved location is the default; a saved instance state replaces it, so after
        // recreation an unsaved choice is kept. If null was saved, customLocation becomes null
        // here.
        customLocation = LocationHelper.loadCustomLocation(ChangeLocationActivity.this);
        if (savedInstanceState != null) {
            try {
                customLocation = (CustomLocation) savedInstanceState.getSerializable("customLocation");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no location at all, the field keeps the search hint set below and no marker is
        // drawn.
        if (customLocation != null) {
            placesAutocomplete.setText(customLocation.getLocationName(),false);
            placesAutocomplete.clearFocus();
        }
        try {
            adsLayout = (RelativeLayout) findViewById(R.id.ads);
            // Wrapped so a missing ad container or an ad failure doesn't stop the screen from
            // loading.
            AdManager.getInstance(ChangeLocationActivity.this).loadBanner(adsLayout, ChangeLocationActivity.this, R.id.adViewAppodealChangeLocation);
            AdManager.getInstance(ChangeLocationActivity.this).prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pad the ads container by the bottom system bar inset
        ViewCompat.setOnApplyWindowInsetsListener(adsLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, 0, 0, systemBars.bottom);
            return insets;
        });
        placesAutocomplete.setHint(getString(R.string.search_for_location));
        placesAutocomplete.setResultType(AutocompleteResultType.CITIES_ONLY);
        // Fires when the user picks a suggestion; place.description is used both as the geocoder
        // query and as the stored display name.
        placesAutocomplete.setOnPlaceSelectedListener(new OnPlaceSelectedListener() {
            @Override
            public void onPlaceSelected(@NonNull final Place place) {
                try {
                    // Hides Done while the lookup runs so a half-built location can't be saved.
                    // Only the success branch shows it again; the error paths leave it hidden
                    // until another pick or long-press succeeds.
                    optionsMenu.findItem(R.id.action_done).setVisible(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The geocoder call returns its list directly, so it runs on a new worker thread
                // and only hands results to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CustomGeocoder geocoder = new CustomGeocoder(ChangeLocationActivity.this);
                            // Asks for at most one result; only the first address is used.
                            final List<Address> addresses = geocoder.getFromLocationName(place.description, 1);
                            if (addresses != null && addresses.size() > 0) {
                                final Address address = addresses.get(0);
                                // A result with latitude or longitude exactly 0 goes to the error
                                // dialog, the same as no result at all.
                                if (address.getLatitude() != 0 && address.getLongitude() != 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                             // A fresh object replaces the old one, so the new
                                             // location carries no timezone until Done fetches
                                             // one.
                                             customLocation = new CustomLocation();
                                             customLocation.setLocationName(place.description);
                                             customLocation.setLatitude(address.getLatitude());
                                             customLocation.setLongitude(address.getLongitude());
                                            try {
                                                View currentFocus = ChangeLocationActivity.this.getCurrentFocus();
                                                if (currentFocus != null) {
                                                    ((InputMethodManager) ChangeLocationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                placesAutocomplete.clearFocus();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Removed at once on the UI thread, and the
                                            // replacement is added in the map callback, so at most
                                            // one marker is visible.
                                            if (marker != null) {
                                                marker.remove();
                                            }
                                            // The GoogleMap is delivered to the callback once
                                            // ready, and only then can a marker be added; zoom
                                            // level 8 frames the chosen city.
                                            mapView.getMapAsync(new OnMapReadyCallback() {
                                                @Override
                                                public void onMapReady(@NonNull GoogleMap googleMap) {
                                                    marker = googleMap.addMarker(new MarkerOptions()
                                                            .title(customLocation.getLocationName())
                                                            .position(new LatLng(customLocation.getLatitude(), customLocation.getLongitude())));
                                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(customLocation.getLatitude(), customLocation.getLongitude()), 8));
                                                }
                                            });
                                            try {
                                                optionsMenu.findItem(R.id.action_done).setVisible(true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    // showLocationError posts to the UI thread itself, so it can
                                    // be called from this worker thread.
                                    showLocationError(ChangeLocationActivity.this);
                                }
                            } else {
                                showLocationError(ChangeLocationActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                ).start();

            }
        });
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Passing the saved bundle back into mapView.onCreate restores the map's own state, such
        // as the camera, written in onSaveInstanceState.
        if (mapView != null) {
            Bundle mapViewBundle = null;
            if (savedInstanceState != null) {
                mapViewBundle = savedInstanceState.getBundle("mapViewSaveState");
            }
            mapView.onCreate(mapViewBundle);
            final Activity activity = this;
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(@NonNull GoogleMap googleMap) {
                    // Runs once when the map is first ready: draws the current location, if any,
                    // and installs the long-press handler that lets the user drop a pin.
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    if (marker != null) {
                        marker.remove();
                    }
                    if (customLocation != null) {
                        LatLng position = new LatLng(customLocation.getLatitude(), customLocation.getLongitude());
                        marker = googleMap.addMarker(new MarkerOptions()
                                .title(customLocation.getLocationName())
                                .position(position));
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 8));
                    }
                    googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                        @Override
                        public void onMapLongClick(@NonNull final LatLng latLng) {
                            // The old marker goes first; the new one is titled with the loading
                            // text until the reverse lookup names it.
                            if (marker != null) {
                                marker.remove();
                            }
                            mapView.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(@NonNull GoogleMap googleMap) {
                                    marker = googleMap.addMarker(new MarkerOptions()
                                            .title(getString(R.string.loading))
                                            .position(latLng));
                                    // Coordinates are set now but the name stays null, so a Done
                                    // tap during the lookup shows the please-wait dialog instead
                                    // of saving.
                                    customLocation = new CustomLocation();
                                    customLocation.setLatitude(latLng.latitude);
                                    customLocation.setLongitude(latLng.longitude);
                                    // The geocoder is created on the UI thread inside the map
                                    // callback, and only the reverse lookup itself runs on the
                                    // worker thread.
                                    final CustomGeocoder geocoder = new CustomGeocoder(activity);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                            // Reverse lookup of the pressed point, at most one
                                            // result.
                                            final List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                                            // A null result shows the error dialog and still goes
                                            // on, so the pin is named with the fallback text below
                                            // and Done comes back.
                                            if (addresses == null) {
                                                showLocationError(ChangeLocationActivity.this);
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Used as is when the geocoder returns no address
                                                        // or fails (null), and as the fallback when every
                                                        // address part is empty.
                                                        String locationName = getString(R.string.the_set_location);
                                                        if (addresses != null && addresses.size() > 0) {
                                                            String city = "";
                                                            String state = "";
                                                            String country = "";
                                                            locationName = "";
                                                            if (addresses.get(0).getLocality() != null) {
                                                                city = addresses.get(0).getLocality();
                                                            }
                                                            if (addresses.get(0).getAdminArea() != null) {
                                                                state = addresses.get(0).getAdminArea();
                                                            }
                                                            if (addresses.get(0).getCountryName() != null) {
                                                                country = addresses.get(0).getCountryName();
                                                            }
                                                            // Builds "city, state", adding the country only when
                                                            // there is no state. For example, city Tromsø, state
                                                            // Troms and country Norway give "Tromsø, Troms", and
                                                            // city Reykjavik with country Iceland and no state
                                                            // gives "Reykjavik, Iceland".
                                                            if (city != null && city.length() > 0) {
                                                                locationName = String.format("%s", city);
                                                            }
                                                            if (state != null && state.length() > 0) {
                                                                locationName = String.format("%s, %s", locationName, state);
                                                            }
                                                            if (country != null && country.length() > 0) {
                                                                // Country is added only when state is empty, so a
                                                                // result with both a state and a country never shows
                                                                // the country.
                                                                if (state.length() == 0) {
                                                                    locationName = String.format("%s, %s", locationName, country);
                                                                }
                                                            }
                                                            // With no city the string starts with ", "; for
                                                            // example, state Lapland alone gives ", Lapland",
                                                            // which is trimmed here to "Lapland".
                                                            if (locationName.startsWith(", ")) {
                                                                locationName = locationName.substring(2);
                                                            }
                                                            if (locationName.length() == 0) {
                                                                locationName = getString(R.string.the_set_location);
                                                            }
                                                        }
                                                        // The marker title, stored name and search box text
                                                        // all get the same string; the name is now set, so a
                                                        // Done tap goes ahead to the timezone request.
                                                        marker.setTitle(locationName);
                                                        customLocation.setLocationName(locationName);
                                                        placesAutocomplete.setText(locationName,false);
                                                        placesAutocomplete.clearFocus();
                                                        try {
                                                            optionsMenu.findItem(R.id.action_done).setVisible(true);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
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
                                    }
                                    ).start();

                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Callable from any thread: each step is posted to the given activity's UI thread. It hides
     * the progress bar in case a Done request left it showing.
     */
    final void showLocationError(final Activity activity) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A new builder replaces errorDialog each time; the dialog can be
                        // cancelled and OK just dismisses it.
                        errorDialog = new AlertDialog.Builder(activity).setTitle(getString(R.string.error)).setCancelable(true).setMessage(getString(R.string.unable_to_download_location)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        errorDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_changelocation, menu);
        // Kept so the geocoding callbacks can hide and show the Done item later.
        optionsMenu = menu;
        return true;
    }

    @Override
    public void onDestroy() {
        // After the map is torn down, the registry no longer holds this activity, so an ad that
        // closes later can't call back into it.
        super.onDestroy();
        try {
            if (mapView != null) mapView.onDestroy();
        } catch (Exception ex) {
        }
        try {
            ListenerRegistry.removeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // Passed on to the MapView as it requires; failures are ignored.
            if (mapView != null) mapView.onLowMemory();
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation leaves without saving; any pick made on this screen is lost.
        if (id == android.R.id.home) {
            ListenerRegistry.removeListener(this);
            finish();
        } else {
            if (id == R.id.action_done) {
                // With no location chosen, Done just closes, the same as Up.
                if (customLocation != null) {
                    // True only in the gap after a long-press, when both coordinates are set but
                    // the reverse lookup hasn't named the point yet.
                    if (customLocation.getLatitude() != 0 && customLocation.getLongitude() != 0 && customLocation.getLocationName() == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.please_wait));
                        builder.setMessage(getString(R.string.attempting_to_locate_location)).setCancelable(true)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // A new client for each tap; the coordinates go into the query as Java
                        // double strings, for example 69.65 and 18.96 give la=69.65&lo=18.96.
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url("https://www.forecast-data.example/app-apis/data/t.php?la=" + customLocation.getLatitude() + "&lo="
                                        + customLocation.getLongitude() + "&a=3")
                                .build();
                          try {
                            progressBar.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            e.printStackTrace();
                            }
                        // When an interstitial is shown, delayElapsed stays false until onAdClosed
                        // sets it. With no ad, it is true at once and only the timezone response
                        // gates finishing.
                        boolean pending = false;
                        // A true result means an interstitial is showing, so finishing must also
                        // wait for onAdClosed.
                        if (AdManager.getInstance(ChangeLocationActivity.this).showInterstitial(ChangeLocationActivity.this, false)) {
                            pending = true;
                            delayElapsed = false;
                        }
                        // Reset after the ad branch but before the request is queued, so neither
                        // callback can arrive before it is cleared.
                        responseReceived = false;
                        if (pending) {
                          try {
                              // Registering makes this activity receive the onAdClosed callback
                              // that ends the ad delay.
                              ListenerRegistry.addListener(ChangeLocationActivity.this);
                              final Activity self = this;
                              Handler handler = new Handler(Looper.getMainLooper());
                              // After 800 ms, AdManager.showPending is called with this activity
                              // on the main looper; the null check on self never fails, since it
                              // is assigned this.
                              handler.postDelayed(new Runnable() {
                                  public void run() {
                                      try {
                                          if (self != null) AdManager.getInstance(ChangeLocationActivity.this).showPending(self);
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                      }
                                  }
                              }, 800);
                           } catch (Exception e) {
                          e.printStackTrace();
                          }
                        } else {
                            delayElapsed = true;
                        }
                        // OkHttp runs both callbacks on its own threads, so each posts its flag
                        // update to the UI thread, where finishIfReady and the ad path also run.
                        client.newCall(request)
                                .enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // A failed request still counts as finished, so the
                                        // location is saved without a timezone rather than leaving
                                        // the user stuck.
                                        runOnUiThread(() -> {
                                            responseReceived = true;
                                            finishIfReady();
                                        });
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // A body that breaks off counts as a response too.
                                        String respStr = null;
                                        try {
                                            respStr = response.body().string();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (respStr != null) {
                                            try {
                                                JSONObject jsonObj = new JSONObject(respStr);
                                                // Only timeZoneId is read; if it is missing or the
                                                // body isn't JSON, the exception is logged and the
                                                // location keeps no timezone.
                                                String timezone = jsonObj.getString("timeZoneId");
                                                customLocation.setTimezone(timezone);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        try {
                                            // Closing the response releases its connection; the
                                            // body has already been read into respStr.
                                            response.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Posted after the timezone is set, so finishIfReady on
                                        // the UI thread always sees the timezone the response
                                        // provided.
                                        runOnUiThread(() -> {
                                            responseReceived = true;
                                            finishIfReady();
                                        });
                                    }
                                });

                    }
                } else {
                    ListenerRegistry.removeListener(this);
                    finish();
                }
            }
        }
        // Each branch still falls through to the superclass, including after finish().
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forecast timers run only while this screen is resumed; onResume restarts them.
        ForecastService.cancelTimers();
        try {
            if (mapView != null) mapView.onPause();
        } catch (Exception ex) {
        }
        try {
            // Paired with onResumeAds in onResume.
            AdManager.getInstance(ChangeLocationActivity.this).onPauseAds(ChangeLocationActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
            // Restores the search text that onSaveInstanceState put under searchText and cleared
            // from the field, but only when the field wasn't focused; a focused field keeps its
            // own restored text.
            if (savedInstanceState != null) {
                try {
                    String searchText = (String) savedInstanceState.getSerializable("searchText");
                    boolean containsFocus = savedInstanceState.getBoolean("searchTextHasFocus");
                    // An empty saved string leaves the field alone, so the hint shows instead.
                    if (searchText != null && searchText.length() > 0 && !containsFocus) {
                        placesAutocomplete.setText(searchText,false);
                        placesAutocomplete.clearFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

  @Override
    public void onResume() {
        super.onResume();
        // Paired with ForecastService.cancelTimers in onPause.
        ForecastService.startForecastTimer(ChangeLocationActivity.this);
        try {
            adsLayout = (RelativeLayout) findViewById(R.id.ads);
            try {
                // The banner is loaded again on every resume, not only in onCreate.
                AdManager.getInstance(ChangeLocationActivity.this).loadBanner(adsLayout, ChangeLocationActivity.this, R.id.adViewAppodealChangeLocation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mapView != null) mapView.onResume();
        } catch (Exception ex) {
        }
        try {
            AdManager.getInstance(ChangeLocationActivity.this).onResumeAds(ChangeLocationActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by ListenerRegistry.Lifecycle; this screen takes no action on data updates.
     */
    @Override
    public void onDataUpdated() {
    }

    /**
     * Called through ListenerRegistry once the ad closes.
     */
    @Override
    public void onAdClosed() {
        // Wait briefly, then finish once the timezone request has also completed
        Handler handler = new Handler(Looper.getMainLooper());
        // delayElapsed is set inside the posted task on the main thread, so it is written on the
        // same thread as responseReceived and finishIfReady sees both consistently.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    delayElapsed = true;
                    finishIfReady();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The copy starts with outState's entries, the MapView adds its own, and the result is
        // stored under the key that onCreate reads back for mapView.onCreate.
        Bundle mapViewBundle = new Bundle(outState);
        mapView.onSaveInstanceState(mapViewBundle);
        outState.putBundle("mapViewSaveState", mapViewBundle);
        try {
            // Saves the in-progress choice, including a null one, which onCreate then uses in
            // place of the stored location.
            outState.putSerializable("customLocation", customLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // setText(text, false) as used on restore is the AutoCompleteTextView overload that
            // sets the text without filtering, so no suggestion list opens when the text is put
            // back.
            outState.putString("searchText", placesAutocomplete.getEditableText().toString());
            outState.putBoolean("searchTextHasFocus", placesAutocomplete.hasFocus());
            // An unfocused field is emptied before super runs, so the view state super records has
            // empty text, and the real text goes only under searchText for onRestoreInstanceState.
            if (!placesAutocomplete.hasFocus()) {
                placesAutocomplete.setText("",false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called last so the field is already emptied when the superclass saves the view
        // hierarchy.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Passed on to the MapView; any exception is dropped.
            mapView.onStart();
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Passed on to the MapView; any exception is dropped.
            mapView.onStop();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDataUpdatedWithLocation() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Repeats the onCreate orientation choice, since the portrait_only value can differ
            // between configurations.
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
