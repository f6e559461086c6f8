/*
 * Shows the current aurora outlook: a Kp title, a probability subtitle for either a saved custom
 * location or the device's last known location, a small non-interactive map centred on that spot,
 * and cards that open the map, best-location and webcam screens. onCreateView inflates the views
 * and hands the saved bundle to the MapView. onViewCreated registers with ListenerRegistry, fills
 * the text or placeholders and wires the click handlers. Data arrives through onDataUpdated and
 * onDataUpdatedWithLocation, both of which run refreshProbability. Taps may show an ad first; the
 * chosen screen waits in pendingTarget until onAdClosed opens it. The static flags are shared by
 * every instance, so they survive when the fragment is recreated.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapColorScheme;
import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.controllers.BestLocationActivity;
import com.evlalor.myauroraforecast.controllers.ChangeLocationActivity;
import com.evlalor.myauroraforecast.controllers.MainActivity;
import com.evlalor.myauroraforecast.controllers.OvationActivity;
import com.evlalor.myauroraforecast.controllers.PermissionConsentActivity;
import com.evlalor.myauroraforecast.controllers.ProUpgradeActivity;
import com.evlalor.myauroraforecast.controllers.SettingsActivity;
import com.evlalor.myauroraforecast.controllers.WebcamActivity;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.evlalor.myauroraforecast.models.ReportedViewing;

import java.util.Locale;

import app.aurora.AdManager;
import app.aurora.AppRater;
import app.aurora.AuroraStore;
import app.aurora.ForecastService;
import app.aurora.ImageInvalidator;
import app.aurora.ListenerRegistry;
import app.aurora.LocationHelper;
import app.aurora.Onboarding;
import app.aurora.SettingsStore;

/**
 * Implements ListenerRegistry.Lifecycle so the registry can deliver data updates and ad-closed
 * events to this fragment. Registration happens in onViewCreated and again just before each ad is
 * shown. Removal happens in onDestroy.
 */
public class NowFragment extends Fragment implements ListenerRegistry.Lifecycle {

    /**
     * Set in onAttach only when the host is a MainActivity, and cleared in onDestroy. Most calls
     * made through it sit inside try blocks, so a null host ends that step without crashing.
     */
    private MainActivity activity;
    private View rootView;
    /**
     * The title holds the Kp reading or a checking placeholder. The subtitle holds the probability
     * sentence or a status message. onResume reads the subtitle's current text to decide whether
     * the permission message can be replaced.
     */
    private TextView titleText, subtitleText;
    private MapView mapView;
    /**
     * The map, best and webcam cards start hidden when Kp is still unknown. refreshProbability
     * makes them visible.
     */
    private CardView mapCard, bestCard, webcamsCard, detailsCard;
    /**
     * Custom location chosen by the user, loaded in onViewCreated and replaced in reloadLocation.
     * When null, the device's last location is used for the hemisphere and the nearby check, and
     * the place name is left out of the text.
     */
    private CustomLocation location;

    /**
     * Becomes true at the end of the first successful UI pass in refreshProbability.
     */
    private boolean kpReady;
    /**
     * Controls whether the share and report menu items are visible. refreshProbability sets it
     * once and invalidates the menu so onCreateOptionsMenu runs again with it true. Because it is
     * static, later instances show the items from the start.
     */
    private static boolean menuReady;

    /**
     * True once the camera has been moved to a real location. refreshProbability only tries to
     * recentre the map while this is false.
     */
    private static boolean mapCentered;
    /**
     * Recomputed in every onViewCreated. It stays true when no custom, last or saved location
     * existed at that moment. Together with mapCentered, it lets refreshProbability centre the map
     * once a location turns up later.
     */
    private static boolean noLocationYet;
    /**
     * Static, so the consent screen is launched from here at most once while the class stays
     * loaded, even if onboarding is still incomplete on later views.
     */
    private static boolean consentPrompted;

    /** Screen to open once the shown ad is closed. */
    private int pendingTarget = 0; // 0 = none, 1 = map, 2 = best, 3 = webcams

    /**
     * Stores the host only when it is the app's MainActivity; any other host leaves the field
     * unchanged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;
        }
    }

    /**
     * The older Activity overload stores the host the same way, so either attach path leaves a
     * typed reference.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            this.activity = (MainActivity) activity;
        }
    }

    /**
     * Reapplies the system-following colour scheme when the configuration changes, for example on
     * a switch between light and dark mode. If the view is already gone and mapView is null, the
     * resulting exception is caught and printed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        // Follow the system's light or dark theme
                        googleMap.setMapColorScheme(MapColorScheme.FOLLOW_SYSTEM);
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
     * Share and report stay hidden until the first data refresh has set menuReady; the refresh
     * then invalidates the menu so this runs again with them visible.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_now, menu);
        menu.findItem(R.id.share).setVisible(menuReady);
        menu.findItem(R.id.reportViewing).setVisible(menuReady);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only inflates and looks up views. Listeners and text are set later in onViewCreated, which
     * runs after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_now, container, false);

        titleText = rootView.findViewById(R.id.title);
        subtitleText = (TextView) rootView.findViewById(R.id.subtitle);

        mapView = (MapView) rootView.findViewById(R.id.map);
        mapCard = (CardView) rootView.findViewById(R.id.mapLayout);
        bestCard = (CardView) rootView.findViewById(R.id.bestLayout);
        webcamsCard = (CardView) rootView.findViewById(R.id.webcams);
        detailsCard = (CardView) rootView.findViewById(R.id.details);

        // The MapView needs its onCreate, with the same saved bundle, before any of the lifecycle
        // calls forwarded below. The bundle lets it restore its own state.
        mapView.onCreate(savedInstanceState);

        return rootView;
    }

    /**
     * Removing the listener stops registry callbacks from reaching a destroyed fragment. After the
     * host is cleared, any delayed runnable that still runs finds no host, and those calls are
     * wrapped in try blocks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            activity = null;
            ListenerRegistry.removeListener(this); // Remove this listener
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Drops every view reference so a fragment that outlives its view does not keep the old
     * hierarchy alive. onCreateView sets them again on the next view.
     */
    @Override
    public void onDestroyView() {
        rootView = null;
        titleText = null;
        subtitleText = null;
        // The map is released with its view, since onDestroy comes later and finds mapView null.
        if (mapView != null) {
            mapView.onDestroy();
        }
        mapView = null;
        mapCard = null;
        bestCard = null;
        webcamsCard = null;
        detailsCard = null;
        super.onDestroyView();
    }

    /**
     * Passes the system's low-memory signal on to the map so it can release caches.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mapView != null) {
                mapView.onLowMemory();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Always returns true, so an item id not listed below is also reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.reportViewing:
                showReportDialog();
                break;
            case R.id.settings:
                Intent intent = new Intent(activity, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Level words come from the current Kp. For example, 4.3 gives high, 3.5 gives
                // medium and 2.9 stays low.
                String strLevel = getString(R.string.low);
                if (AuroraStore.getCurrentKp() >= 4) {
                    strLevel = getString(R.string.high);
                } else if (AuroraStore.getCurrentKp() >= 3) {
                    strLevel = getString(R.string.medium);
                }
                String strNorthern = getString(R.string.northern_lights);
                // The hemisphere comes from the custom location's latitude first, otherwise from
                // the last device location. A latitude of -41 switches to southern lights. With no
                // location at all, the northern wording stays.
                if (location != null) {
                    if (location.getLatitude() < 0) {
                        strNorthern = getString(R.string.southern_lights);
                    }
                } else {
                    if (LocationHelper.getLastLocation() != null &&
                            LocationHelper.getLastLocation().getLatitude() < 0) {
                        strNorthern = getString(R.string.southern_lights);
                    }
                }
                // A negative probability means none has been computed yet (reloadLocation sets it
                // to -999). In that case only the generic text with the level is shared.
                String strShare = "";
                if (AuroraStore.getProbability() >= 0) {
                    if (location != null) {
                        String shortName = "";
                        try {
                            // Keeps the part before the first comma, so "Reykjavik, Iceland"
                            // becomes "Reykjavik". A null name throws inside the try, and the name
                            // stays empty.
                            shortName = location.getLocationName().split(",")[0];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        strShare = String.format(getString(R.string.share_manual), AuroraStore.getProbability(), strNorthern, shortName, strLevel);
                    } else {
                        strShare = String.format(getString(R.string.share_location), AuroraStore.getProbability(), strNorthern, strLevel);
                    }
                } else {
                    strShare = String.format(getString(R.string.share_generic), strLevel);
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, strNorthern);
                shareIntent.putExtra(Intent.EXTRA_TEXT, strShare);
                // The chooser title repeats the hemisphere wording, and the subject extra carries
                // the same word.
                startActivity(Intent.createChooser(shareIntent, String.format(getString(R.string.share_probability_title), strNorthern)));
                break;
            case R.id.action_pro:
                try {
                    Intent proIntent = new Intent(activity, ProUpgradeActivity.class);
                    // Tells the upgrade screen that the user opened it from the menu.
                    proIntent.putExtra("userInitiated", true);
                    startActivity(proIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    /**
     * Forwarded so the map stops its rendering while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapView != null) {
                mapView.onPause();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Runs on every return to this screen, so it also picks up changes made in settings or the
     * location screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mapView != null) {
                mapView.onResume();
            }
            // The location and map are reloaded only when ImageInvalidator reports that a reload
            // is due.
            if (ImageInvalidator.shouldReload()) {
                reloadLocation();
            }
        } catch (Exception ignored) {}
        try {
            // The map type is applied again each time because it may have changed in
            // SettingsActivity. A null mapView throws here and is caught.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        // "satellite" maps to satellite and "standard" to normal; any other value
                        // gives hybrid. A null setting throws on equals, is caught, and leaves the
                        // current type in place.
                        if (SettingsStore.getMapType(activity).equals("satellite")) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        } else if (SettingsStore.getMapType(activity).equals("standard")) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        } else {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // When the subtitle still asks for location permission and either fine or coarse
            // access has been granted while the screen was away, the text switches to the
            // calculating message until data arrives.
            if (subtitleText != null && subtitleText.getText().equals(getString(R.string.location_permission_required))) {
                boolean hasLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (hasLocation) {
                    subtitleText.setText(getString(R.string.calculating_normal));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The map's state is saved into the same bundle that onCreateView later passes back to
     * mapView.onCreate.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        try {
            mapView.onSaveInstanceState(outState);
        } catch (Exception ignored) {}
        super.onSaveInstanceState(outState);
    }

    /**
     * Forwarded to the map; a null mapView after the view is destroyed is ignored.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            mapView.onStart();
        } catch (Exception ignored) {}
    }

    /**
     * Forwarded to the map, mirroring onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            mapView.onStop();
        } catch (Exception ignored) {}
    }

    /**
     * Order matters here: register for updates, read the location, set the flags, fill the text,
     * wire the handlers, set up the map, and finally launch consent if needed.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);

        // Registering before the text is filled means an update that lands during setup still
        // reaches refreshProbability.
        ListenerRegistry.addListener(this);

        // A null result means the screen follows the device location instead of a chosen place.
        location = LocationHelper.loadCustomLocation(activity);

        /** Checks if there is a location to use **/
        noLocationYet = true;
        // Checks the sources in the same order the map uses: custom location, then last device
        // fix, then saved location. Any hit clears the flag. An exception leaves it true, so
        // refreshProbability may centre the map later.
        try {
            if (LocationHelper.loadCustomLocation(activity) != null) {
                noLocationYet = false;
            } else if (LocationHelper.getLastLocation() != null) {
                noLocationYet = false;
            } else if (LocationHelper.loadSavedLocation(activity) != null) {
                noLocationYet = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /** Sets up the title and subtitle text **/
        if (AuroraStore.getCurrentKp() != -999) {
            // When Kp already holds a value other than -999, for example on returning to this
            // screen, the subtitle and cards are filled at once instead of showing placeholders.
            refreshProbability(true);
        } else {
            // Kp is not known yet, so placeholder text is shown and the cards are hidden until
            // refreshProbability runs.
            titleText.setText(getString(R.string.checking_kp));
            if (location != null) {
                String strName = "";
                try {
                    // Uses the part before the first comma, the same short name used by the share
                    // text and the subtitle.
                    strName = location.getLocationName().split(",")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subtitleText.setText(String.format(getString(R.string.calculating_location), strName));
            } else {
                subtitleText.setText(getString(R.string.calculating_normal));
                // If neither fine nor coarse location is granted and no custom location is saved,
                // the subtitle asks for permission instead of claiming a calculation is under way.
                boolean hasLocation = false;
                try {
                    hasLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (subtitleText != null && !hasLocation && LocationHelper.loadCustomLocation(activity) == null) {
                        subtitleText.setText(R.string.location_permission_required);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Hidden until Kp is known. refreshProbability sets all three back to VISIBLE.
            mapCard.setVisibility(View.GONE);
            bestCard.setVisibility(View.GONE);
            webcamsCard.setVisibility(View.GONE);
        }

        // The details card lets the user choose between the device location and a custom place.
        detailsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.location));
                builder.setMessage(getString(R.string.which_location)).setCancelable(true)
                        .setPositiveButton(getString(R.string.current_location), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The field and the saved custom location are cleared before
                                    // reloadLocation. That method re-reads the saved custom
                                    // location, and would otherwise centre on the old place again.
                                    location = null;
                                    LocationHelper.saveCustomLocation(activity, null);
                                    reloadLocation();
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNeutralButton(getString(R.string.custom), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    // Only opens the picker; this screen reloads later through
                                    // onResume when ImageInvalidator asks for it.
                                    Intent intent = new Intent(activity, ChangeLocationActivity.class);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                builder.create().show();
            }
        });

        // The map acts as a preview: it takes no focus or view clicks, and its gestures are
        // disabled below. A tap is handled only by the map click listener set below.
        if (mapView != null) {
            mapView.setClickable(false);
            mapView.setFocusable(false);
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try {
                        if (SettingsStore.getMapType(activity).equals("satellite")) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        } else if (SettingsStore.getMapType(activity).equals("standard")) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        } else {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Disables panning, zooming, rotation and tilt, so the camera stays where this
                    // code puts it.
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                    // Picks the centre from the custom location, else the last device fix, else
                    // the saved location, and centres the camera at zoom level 7.
                    LatLng latLng = null;
                    try {
                        if (LocationHelper.loadCustomLocation(activity) != null) {
                            CustomLocation location = LocationHelper.loadCustomLocation(activity);
                            latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        } else if (LocationHelper.getLastLocation() != null) {
                            latLng = new LatLng(LocationHelper.getLastLocation().getLatitude(), LocationHelper.getLastLocation().getLongitude());
                        } else if (LocationHelper.loadSavedLocation(activity) != null) {
                            latLng = new LatLng(LocationHelper.loadSavedLocation(activity).getLatitude(), LocationHelper.loadSavedLocation(activity).getLongitude());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // mapCentered is set only when a location was found. If none was found,
                    // refreshProbability can centre the map once one appears.
                    if (latLng != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 7));
                        mapCentered = true;
                    }
                    // A tap on the map does the same as a tap on the map card: it opens
                    // OvationActivity, possibly after an ad.
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            try {
                                // Whether to show an ad is decided at tap time. The progress
                                // indicator then covers a one-second delay before either the ad or
                                // the screen appears.
                                final boolean showAd = AdManager.getInstance(activity).shouldShowAd(activity, true);
                                try {
                                    activity.showProgress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (showAd) {
                                                // Registering again makes sure onAdClosed reaches
                                                // this instance. pendingTarget is set before showAd
                                                // so the value is already in place when the close
                                                // callback arrives.
                                                ListenerRegistry.addListener(NowFragment.this);
                                                pendingTarget = 1;
                                                AdManager.getInstance(activity).showAd(activity);
                                            } else {
                                                try {
                                                    activity.hideProgress();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // No ad: progress is hidden first, then the ovation
                                                // screen opens directly.
                                                Intent intent = new Intent(getActivity(), OvationActivity.class);
                                                startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        // The best-location card follows the same ad-or-open flow, with target 2 for
        // BestLocationActivity.
        bestCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The ad decision is read once per tap and captured for the delayed runnable.
                    final boolean showAd = AdManager.getInstance(activity).shouldShowAd(activity, true);
                    try {
                        activity.showProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (showAd) {
                                    ListenerRegistry.addListener(NowFragment.this);
                                    pendingTarget = 2;
                                    AdManager.getInstance(activity).showAd(activity);
                                } else {
                                    try {
                                        activity.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(getActivity(), BestLocationActivity.class);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The webcams card follows the same flow, with target 3 for WebcamActivity.
        webcamsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final boolean showAd = AdManager.getInstance(activity).shouldShowAd(activity, true);
                    try {
                        activity.showProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (showAd) {
                                    ListenerRegistry.addListener(NowFragment.this);
                                    pendingTarget = 3;
                                    AdManager.getInstance(activity).showAd(activity);
                                } else {
                                    try {
                                        activity.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(getActivity(), WebcamActivity.class);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The map card uses target 1, like the tap on the map itself, and opens OvationActivity.
        mapCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final boolean showAd = AdManager.getInstance(activity).shouldShowAd(activity, true);
                    try {
                        activity.showProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (showAd) {
                                    ListenerRegistry.addListener(NowFragment.this);
                                    pendingTarget = 1;
                                    AdManager.getInstance(activity).showAd(activity);
                                } else {
                                    try {
                                        activity.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(getActivity(), OvationActivity.class);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Launches the consent screen only while onboarding is incomplete, and only once thanks to
        // the static flag.
        if (!Onboarding.isOnboardingComplete(activity) && !consentPrompted) {
            // The flag is set before starting the activity, so a quick re-creation of the view
            // does not launch a second copy.
            consentPrompted = true;
            Intent intent = new Intent(activity, PermissionConsentActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Confirms a viewing report before submitting it. A custom location takes priority over the
     * last device fix. With neither, an error dialog replaces the question.
     */
    private void showReportDialog() {
        // May be null when no device fix is known yet; a custom location can still make the report
        // possible.
        Location location = LocationHelper.getLastLocation();
        CustomLocation customLocation = LocationHelper.loadCustomLocation(activity);
        String customName = "";
        if (customLocation != null) {
            // Only the coordinates are copied in. The dialog below checks only that some location
            // exists, and submitViewing does the submitting.
            location = new Location("");
            location.setLatitude(customLocation.getLatitude());
            location.setLongitude(customLocation.getLongitude());
            if (customLocation.getLocationName() != null) {
                customName = customLocation.getLocationName();
            }
        }
        // Yes submits the report. No shows a short acknowledgement. The neutral button just closes
        // the dialog.
        if (location != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.aurora_viewing_added_title));
            String subtitle = getString(R.string.aurora_viewing_question_subtitle);
            // A non-empty custom name switches to the wording that names the place.
            if (customName.length() > 0) {
                subtitle = String.format(getString(R.string.aurora_viewing_question_subtitle_custom), customName);
            }
            builder.setMessage(subtitle).setCancelable(true)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                submitViewing();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Answering no sends nothing; it only shows a follow-up message
                                // with a single OK button.
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(getString(R.string.aurora_viewing_added_title));
                                builder.setMessage(getString(R.string.aurora_viewing_removed_subtitle)).setCancelable(true)
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                builder.create().show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNeutralButton(getString(R.string.no_polite), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.create().show();
        } else {
            // With no location from either source, nothing can be submitted, so only the error is
            // shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.error));
            builder.setMessage(getString(R.string.unable_to_add_viewing)).setCancelable(true)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Shows progress, submits the report on a background thread, then hides progress and shows a
     * success or a no-internet dialog on the UI thread.
     */
    private void submitViewing() {
        try {
            activity.showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The host is kept for the thread, since onDestroy may clear the field before the answer.
        final MainActivity host = activity;
        // The submission runs off the main thread because submitViewingReport returns a result
        // synchronously.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A false result is reported to the user as a no-internet failure.
                    final boolean success = ForecastService.submitViewingReport(host, false);
                    // Dialogs must be built on the UI thread, so the result is passed back through
                    // the captured host.
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                host.hideProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Both dialogs use strings taken from the host, because the fragment
                            // may already be detached by the time the result arrives.
                            if (success) {
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(host);
                                    builder.setTitle(host.getString(R.string.aurora_viewing_added_title));
                                    builder.setMessage(host.getString(R.string.aurora_viewing_added_subtitle)).setCancelable(true)
                                            .setPositiveButton(host.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    builder.create().show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(host);
                                    builder.setTitle(host.getString(R.string.error));
                                    builder.setMessage(host.getString(R.string.unable_to_add_viewing_no_internet)).setCancelable(true)
                                            .setPositiveButton(host.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    builder.create().show();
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
        }).start();
    }

    /**
     * Recentres the map, clears the probability, and starts a new calculation for either the
     * custom place or the device location. It ends by scheduling a data update, and the new result
     * later comes back through the registry callbacks.
     */
    public void reloadLocation() {
        try {
            // Uses the same lookup order as onViewCreated: custom, then last fix, then saved, at
            // zoom level 7. A null mapView throws here and is caught.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    LatLng latLng = null;
                    try {
                        if (LocationHelper.loadCustomLocation(activity) != null) {
                            CustomLocation location = LocationHelper.loadCustomLocation(activity);
                            latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        } else if (LocationHelper.getLastLocation() != null) {
                            latLng = new LatLng(LocationHelper.getLastLocation().getLatitude(), LocationHelper.getLastLocation().getLongitude());
                        } else if (LocationHelper.loadSavedLocation(activity) != null) {
                            latLng = new LatLng(LocationHelper.loadSavedLocation(activity).getLatitude(), LocationHelper.loadSavedLocation(activity).getLongitude());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (latLng != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 7));
                            mapCentered = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Setting -999 makes every probability >= 0 test fail. The subtitle and the share text
        // then fall back to the calculating or generic forms until a new value arrives.
        AuroraStore.setProbability(-999);
        // Read again after the map callback was queued, so a custom location cleared just before
        // this call is already seen as null.
        CustomLocation customLocation = LocationHelper.loadCustomLocation(activity);

        // Custom place: the field is updated, and the forecast is fetched again for it.
        if (customLocation != null) {
            location = customLocation;
            // Retries the forecast fetch for the custom place; the device branch refreshes the
            // location instead.
            ForecastService.retryForecastFetch();
            String strName = "";
            try {
                strName = customLocation.getLocationName().split(",")[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Passes the short place name to AppRater, in the same form the subtitle uses.
            AppRater.showSpecificNotificationDialog(activity, strName);
            subtitleText.setText(getString(R.string.recalculating_probability));
        } else {
            // Device location: a refresh is requested and started so a new fix can feed the next
            // calculation.
            LocationHelper.requestRefresh();
            LocationHelper.refreshLocation(activity);
            // The device branch calls the location variant of the AppRater dialog, with no place
            // name.
            AppRater.showLocationNotificationDialog(activity);
            subtitleText.setText(getString(R.string.recalculating_probability));
            // The recalculating text is replaced by the permission message when neither location
            // permission is granted and no custom location is saved.
            boolean hasLocation = false;
            try {
                hasLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (subtitleText != null && !hasLocation && LocationHelper.loadCustomLocation(activity) == null) {
                    subtitleText.setText(R.string.location_permission_required);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on both branches, so every reload ends with an update request.
        ForecastService.scheduleDataUpdate(activity, false);
    }

    /**
     * Updates the whole screen from AuroraStore on the UI thread. It does nothing when there is no
     * host. It is called from onViewCreated and from both data callbacks.
     */
    public void refreshProbability(boolean updateTimeOnly) {
        try {
            // runOnUiThread allows the registry to call this from any thread.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Happens only once per process: the first refresh reveals the share
                            // and report menu items.
                            if (!menuReady) {
                                menuReady = true;
                                activity.invalidateOptionsMenu();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // There are two wordings, one with the custom place name and one for
                            // the device location. Each picks the first matching case in this
                            // order: big chance at 40 or more, a reported viewing nearby, a NOAA
                            // low chance with at least 10, a NOAA low chance, and the default.
                            if (AuroraStore.getProbability() >= 0) {
                                String strNorthern = getString(R.string.northern_lights);
                                // The custom place decides the hemisphere and provides the short
                                // name used in the text.
                                if (location != null) {
                                    if (location.getLatitude() < 0) {
                                        strNorthern = getString(R.string.southern_lights);
                                    }
                                    String strName = "";
                                    try {
                                        strName = location.getLocationName().split(",")[0];
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Big-chance template for a named place; it is used only when
                                    // the probability is 40 or more.
                                    String prob = getString(R.string.probability_location_big_chance);
                                    if (prob == null) {
                                        prob = "";
                                    }
                                    // Finds whether any reported viewing's box contains the custom
                                    // place.
                                    boolean nearbyCurrently = false;
                                    Iterable<ReportedViewing> viewings = AuroraStore.getReportedViewings();
                                    // A box spans the viewing's latitude plus or minus its
                                    // latitude radius, and likewise for longitude. For example, a
                                    // viewing at 64.0, -21.0 with radii 1.0 and 2.0 covers
                                    // latitudes 63 to 65 and longitudes -23 to -19, so a place at
                                    // 64.5, -20.0 counts as nearby.
                                    for (ReportedViewing viewing : viewings) {
                                        double latMin = viewing.getLatitude() - viewing.getRadiusLatitude();
                                        double latMax = viewing.getLatitude() + viewing.getRadiusLatitude();
                                        double lonMin = viewing.getLongitude() - viewing.getRadiusLongitude();
                                        double lonMax = viewing.getLongitude() + viewing.getRadiusLongitude();
                                        if (location.getLatitude() >= latMin &&
                                                location.getLatitude() <= latMax) {
                                            if (location.getLongitude() >= lonMin &&
                                                    location.getLongitude() <= lonMax) {
                                                nearbyCurrently = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (prob.length() > 0 && AuroraStore.getProbability() >= 40) {
                                        // For example, a probability of 55 uses this line. At 25
                                        // with a viewing nearby, the nearby text wins. At 25 with
                                        // a NOAA low chance and nothing nearby, the low text shows
                                        // 25. At 5 with a NOAA low chance, the text shows no
                                        // number.
                                        subtitleText.setText(String.format(prob, AuroraStore.getProbability(), strNorthern, strName));
                                    } else if (nearbyCurrently) {
                                        subtitleText.setText(String.format(getString(R.string.probability_location_users_nearby_no_probability), strName));
                                    } else if (AuroraStore.isNoaaLowChance() && AuroraStore.getProbability() >= 10) {
                                        subtitleText.setText(String.format(getString(R.string.probability_location_noaa_low), AuroraStore.getProbability(), strName));
                                    } else if (AuroraStore.isNoaaLowChance()) {
                                        subtitleText.setText(String.format(getString(R.string.probability_location_noaa_low_no_probability), strName));
                                    } else {
                                        subtitleText.setText(String.format(getString(R.string.probability_location), AuroraStore.getProbability(), strNorthern, strName));
                                    }
                                } else {
                                    // Without a custom place, the hemisphere comes from the last
                                    // device fix. With no fix, the northern wording stays.
                                    if (LocationHelper.getLastLocation() != null) {
                                        if (LocationHelper.getLastLocation().getLatitude() < 0) {
                                            strNorthern = getString(R.string.southern_lights);
                                        }
                                    }
                                    // Big-chance template for the device location, without a place
                                    // name.
                                    String prob = getString(R.string.probability_current_big_chance);
                                    if (prob == null) {
                                        prob = "";
                                    }
                                    boolean nearbyCurrently = false;
                                    // The nearby check needs a device fix. Without one,
                                    // nearbyCurrently stays false and that case is skipped.
                                    if (LocationHelper.getLastLocation() != null) {
                                        Location currentLocation = LocationHelper.getLastLocation();
                                        Iterable<ReportedViewing> viewings = AuroraStore.getReportedViewings();
                                        for (ReportedViewing viewing : viewings) {
                                            double latMin = viewing.getLatitude() - viewing.getRadiusLatitude();
                                            double latMax = viewing.getLatitude() + viewing.getRadiusLatitude();
                                            double lonMin = viewing.getLongitude() - viewing.getRadiusLongitude();
                                            double lonMax = viewing.getLongitude() + viewing.getRadiusLongitude();
                                            if (currentLocation.getLatitude() >= latMin &&
                                                    currentLocation.getLatitude() <= latMax) {
                                                if (currentLocation.getLongitude() >= lonMin &&
                                                        currentLocation.getLongitude() <= lonMax) {
                                                    nearbyCurrently = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Same order of cases as the custom branch. Numbers are
                                    // formatted with the default locale.
                                    if (prob.length() > 0 && AuroraStore.getProbability() >= 40) {
                                        subtitleText.setText(String.format(Locale.getDefault(), prob, AuroraStore.getProbability(), strNorthern));
                                    } else if (nearbyCurrently) {
                                        subtitleText.setText(String.format(Locale.getDefault(), getString(R.string.probability_current_users_nearby_no_probability)));
                                    } else if (AuroraStore.isNoaaLowChance() && AuroraStore.getProbability() >= 10) {
                                        subtitleText.setText(String.format(Locale.getDefault(), getString(R.string.probability_current_noaa_low), AuroraStore.getProbability()));
                                    } else if (AuroraStore.isNoaaLowChance()) {
                                        subtitleText.setText(String.format(Locale.getDefault(), getString(R.string.probability_current_noaa_low_no_probability)));
                                    } else {
                                        subtitleText.setText(String.format(Locale.getDefault(), getString(R.string.probability_current), AuroraStore.getProbability(), strNorthern));
                                    }
                                }
                                // Centres the map once when neither the first map setup nor
                                // reloadLocation had a location, but one exists now.
                                if (!mapCentered && noLocationYet) {
                                    try {
                                        // Uses the same three sources as the map lookup below, so
                                        // a true result means the callback will find coordinates.
                                        boolean recentered = false;
                                        if (LocationHelper.loadCustomLocation(activity) != null) {
                                            recentered = true;
                                        } else if (LocationHelper.getLastLocation() != null) {
                                            recentered = true;
                                        } else if (LocationHelper.loadSavedLocation(activity) != null) {
                                            recentered = true;
                                        }
                                        if (recentered) {
                                            // Set before the asynchronous call, so refreshes that
                                            // follow quickly do not queue more camera moves.
                                            mapCentered = true;
                                            mapView.getMapAsync(new OnMapReadyCallback() {
                                                @Override
                                                public void onMapReady(GoogleMap googleMap) {
                                                    LatLng latLng = null;
                                                    try {
                                                        if (LocationHelper.loadCustomLocation(activity) != null) {
                                                            CustomLocation location = LocationHelper.loadCustomLocation(activity);
                                                            latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                                        } else if (LocationHelper.getLastLocation() != null) {
                                                            latLng = new LatLng(LocationHelper.getLastLocation().getLatitude(), LocationHelper.getLastLocation().getLongitude());
                                                        } else if (LocationHelper.loadSavedLocation(activity) != null) {
                                                            latLng = new LatLng(LocationHelper.loadSavedLocation(activity).getLatitude(), LocationHelper.loadSavedLocation(activity).getLongitude());
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        if (latLng != null) {
                                                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 7));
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
                            } else {
                                // No probability yet: the subtitle shows calculating, or the
                                // permission message when no location permission is granted and no
                                // custom place is saved.
                                subtitleText.setText(R.string.calculating_normal);
                                // Both fine and coarse permissions are checked; either one is
                                // enough.
                                boolean hasLocation = false;
                                try {
                                    hasLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                            ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (subtitleText != null && !hasLocation && LocationHelper.loadCustomLocation(activity) == null) {
                                        subtitleText.setText(R.string.location_permission_required);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Kp is shown with two decimals in the default locale. For example,
                            // 3.6667 becomes 3.67, or 3,67 in locales that use a decimal comma.
                            titleText.setText(String.format(Locale.getDefault(), "%s %.2f", getString(R.string.kp_index), AuroraStore.getCurrentKp()));
                            // The cards become visible whether or not a probability exists,
                            // because Kp is known at this point.
                            mapCard.setVisibility(View.VISIBLE);
                            bestCard.setVisibility(View.VISIBLE);
                            webcamsCard.setVisibility(View.VISIBLE);
                            // Set only when every step above finished; an exception earlier in the
                            // block leaves it unchanged.
                            kpReady = true;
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


    /**
     * A plain data update runs refreshProbability with false.
     */
    @Override
    public void onDataUpdated() {
        refreshProbability(false);
    }

    /**
     * An update that includes a location runs refreshProbability with true.
     */
    @Override
    public void onDataUpdatedWithLocation() {
        refreshProbability(true);
    }

    /**
     * The registry calls this when an ad closes. It opens the screen a tap deferred while the ad
     * was showing.
     */
    @Override
    public void onAdClosed() {
        // Dismiss progress, then open the screen a card or map tap deferred.
        final int target = pendingTarget;
        // Cleared at once, so a later ad closing without a new tap opens nothing.
        pendingTarget = 0;
        // Each branch waits 200 ms, then hides the progress indicator and opens its screen.
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        // 1 opens ovation, 2 best location and 3 webcams. With 0 nothing is posted, and the
        // progress indicator is left as it is.
        if (target == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.hideProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(getActivity(), OvationActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        } else if (target == 2) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.hideProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(getActivity(), BestLocationActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        } else if (target == 3) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.hideProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(getActivity(), WebcamActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }
}
