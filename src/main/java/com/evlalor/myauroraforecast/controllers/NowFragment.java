/*
 * Shows the current KP index and aurora probability for either a user-chosen location or the
 * device's own location, with a static map preview and a card leading to the best-location screen.
 * onCreateView binds the views, and onActivityCreated registers with UpdatesManager, loads the
 * cached custom location, and then either shows placeholder text or fills the UI straight away.
 * Later data arrives through the UpdateInterface callbacks, which route to updateUIWithData; that
 * method posts its work to the UI thread through the attached activity. The activity field is set
 * in onAttach and cleared in onDestroy, where the listener is also removed, and the MapView is
 * forwarded the lifecycle calls it needs. The options menu offers a store link, settings and a
 * share message built from the same data.
 */
package com.evlalor.myauroraforecast.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.managers.APIManager;
import com.evlalor.myauroraforecast.managers.CacheManager;
import com.evlalor.myauroraforecast.managers.DataManager;
import com.evlalor.myauroraforecast.managers.LocationManager;
import com.evlalor.myauroraforecast.managers.PlayServicesManager;
import com.evlalor.myauroraforecast.managers.RateManager;
import com.evlalor.myauroraforecast.managers.UpdatesManager;
import com.evlalor.myauroraforecast.models.CustomLocation;

import java.util.Locale;

/**
 * UpdatesManager calls dataUpdated, dataUpdatedWithLocation and mapUpdated on this fragment
 * between addListener in onActivityCreated and removeListener in onDestroy.
 */
public class NowFragment extends Fragment implements UpdatesManager.UpdateInterface {

    /**
     * Set in onAttach and cleared in onDestroy; updateUIWithData does nothing while it is null, so
     * callbacks that arrive after destruction are dropped.
     */
    private Activity activity;
    private CardView bestLayout;
    private CardView mapLayout;
    private MapView mapView;
    private TextView titleView;
    private TextView subtitleView;
    private View rootView;
    /**
     * The location the user picked, read from CacheManager; when it is null, the hemisphere and
     * wording come from LocationManager's device location instead.
     */
    private CustomLocation customLocation;
    private boolean hasDisplayedData;
    private CardView detailsCard;

    public NowFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_now, container, false);

        titleView = (TextView) rootView.findViewById(R.id.title);
        subtitleView = (TextView) rootView.findViewById(R.id.subtitle);
        mapView = (MapView) rootView.findViewById(R.id.map);
        mapLayout = (CardView) rootView.findViewById(R.id.mapLayout);
        bestLayout = (CardView) rootView.findViewById(R.id.bestLayout);
        detailsCard = (CardView) rootView.findViewById(R.id.details);

        // MapView must receive onCreate with the saved state before getMapAsync is called in
        // onActivityCreated.
        mapView.onCreate(savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Views are dropped so the fragment, which the pager may keep, does not hold the old view
        // tree. Later lifecycle methods check mapView for null before forwarding to it, so the map
        // is released here, with its view.
        rootView = null;
        titleView = null;
        subtitleView = null;
        if (mapView != null) {
            mapView.onDestroy();
        }
        mapView = null;
        mapLayout = null;
        bestLayout = null;
        detailsCard = null;

        super.onDestroyView();
    }

    // process data in view now its created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not run for this
        // fragment.
        setHasOptionsMenu(true);

        // Registering before the first fill means an update that arrives while the placeholder is
        // showing replaces it.
        UpdatesManager.addListener(this);

        // Read again on each activity creation; after that, the dialog and onResume change it
        // through customLocationUpdated.
        customLocation = CacheManager.getCustomLocation(activity);

        // While getCurrentKP still returns -999, no KP is shown: the title and subtitle show the
        // checking text and both cards stay hidden until an update callback fills them. Any other
        // value fills the UI at once.
        if (DataManager.getCurrentKP() == -999) {

            titleView.setText(getString(R.string.checking_kp));

            if (customLocation != null) {

                String location = "";

                try {

                    // Only the part before the first comma is shown, so "Reykjavik, Iceland"
                    // becomes "Reykjavik"; a null name throws here and leaves the empty string.
                    location = customLocation.getLocationName().split(",")[0];

                } catch (Exception e) {

                    e.printStackTrace();
                }

                subtitleView.setText(String.format(getString(R.string.calculating_location), location));
            }
            else {

                subtitleView.setText(getString(R.string.calculating_normal));
            }

            mapLayout.setVisibility(View.GONE);
            bestLayout.setVisibility(View.GONE);
        }
        else {

            // This takes the same path as an UpdatesManager callback, so a fragment rebuilt after
            // data has loaded shows it without waiting.
            dataUpdatedWithLocation();
        }

        // Tapping the details card lets the user switch between the device location and a custom
        // one.
        detailsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder popUpBuilder = new AlertDialog.Builder(activity);

                popUpBuilder.setTitle(getString(R.string.location));
                popUpBuilder.setMessage(getString(R.string.which_location)).setCancelable(true).setPositiveButton(getString(R.string.current_location), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        try {

                            // The field and the cache are both cleared first, so
                            // customLocationUpdated finds no custom location and starts device
                            // location tracking.
                            customLocation = null;

                            CacheManager.updateCustomLocation(activity, null);

                            customLocationUpdated();

                            dialog.dismiss();

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }).setNeutralButton(getString(R.string.custom), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        try {

                            dialog.dismiss();

                            // The new choice is picked up in onResume once CacheManager reports
                            // that the custom location has changed.
                            Intent changeLocationIntent = new Intent(activity, ChangeLocationActivity.class);
                            startActivity(changeLocationIntent);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });
                popUpBuilder.create().show();
            }
        });

        /**
         * check the play services are installed to enable the map
         */
        if (PlayServicesManager.checkPlayServices(getActivity())) {

            if (mapView != null) {

                // The preview is kept static: view clicks and focus are turned off here and all
                // map gestures in onMapReady, while taps open AuroraMapActivity through the map
                // click listener or the mapLayout card.
                mapView.setClickable(false);
                mapView.setFocusable(false);

                System.err.println("Loading map...");

                // init map view
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {

                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        googleMap.getUiSettings().setAllGesturesEnabled(false);

                        // The live fix is preferred and the cached location is the fallback; if
                        // both are null, or reading them throws, the camera keeps its default
                        // position.
                        LatLng currentCoordinates = null;

                        try {

                            if (LocationManager.lastLocation() != null) {

                                currentCoordinates = new LatLng(LocationManager.lastLocation().getLatitude(), LocationManager.lastLocation().getLongitude());
                            } else if (LocationManager.lastCachedLocation(activity) != null) {

                                currentCoordinates = new LatLng(LocationManager.lastCachedLocation(activity).getLatitude(), LocationManager.lastCachedLocation(activity).getLongitude());
                            }
                        }
                        catch (Exception ex) {

                            ex.printStackTrace();
                        }

                        if (currentCoordinates != null) {

                            // Centres the preview on the chosen coordinates at zoom level 7.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentCoordinates, 7));
                        }

                        System.err.println("MAP READY");

                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {

                                try {

                                    // launch the activity with the map
                                    final Intent intent = new Intent(getActivity(), AuroraMapActivity.class);
                                    startActivity(intent);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }

        // launch the activity with the best location
        bestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getActivity(), BestLocationActivity.class);
                startActivity(intent);
            }
        });

        // launch the activity with the map
        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getActivity(), AuroraMapActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void dataUpdated() {

        // data updated so update the UI
        updateUIWithData(false);
    }

    @Override
    public void dataUpdatedWithLocation() {

        // data and location update so update the UI
        updateUIWithData(true);
    }

    @Override
    public void mapUpdated() {


    }

    /**
     * Does nothing when activity is null, that is before attach or after onDestroy. Otherwise the
     * views are changed on the UI thread, because update callbacks may arrive on another thread.
     * Any exception inside the runnable is printed and the rest of that refresh is skipped.
     */
    public void updateUIWithData(final boolean checkLocation) {

        try {

            if (activity != null) {

                // update ui on main thread
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        try {

                            // update the UI using the latest data
                            if (DataManager.getProbability() >= 0) {

                                String lightsString = getString(R.string.northern_lights);

                                if (customLocation != null) {

                                    // A negative latitude means the southern hemisphere, so the
                                    // wording changes to southern lights.
                                    if (customLocation.getLatitude() < 0) {

                                        lightsString = getString(R.string.southern_lights);
                                    }

                                    String locationName = "";

                                    try {

                                        locationName = customLocation.getLocationName().split(",")[0];

                                    } catch (Exception ex) {

                                        ex.printStackTrace();
                                    }

                                    // string to display probability for manual location
                                    String probabilityLocationString = getString(R.string.probability_location_big_chance);

                                    // A null or empty big-chance string makes the check below fall
                                    // back to the plain probability wording whatever the value.
                                    if (probabilityLocationString == null) {

                                        probabilityLocationString = "";
                                    }

                                    // show larger chance if at least 40%
                                    if (probabilityLocationString.length() > 0 && DataManager.getProbability() >= 40) {

                                        subtitleView.setText((String.format(probabilityLocationString, DataManager.getProbability(), lightsString, locationName)));
                                    } else {

                                        subtitleView.setText((String.format(getString(R.string.probability_location), DataManager.getProbability(), lightsString, locationName)));
                                    }
                                } else {

                                    // check if current location is in the southern hemisphere
                                    if (LocationManager.lastLocation() != null && LocationManager.lastLocation().getLatitude() < 0) {

                                        lightsString = getString(R.string.southern_lights);
                                    }

                                    // string to display probability for current location
                                    String probabilityLocationString = getString(R.string.probability_current_big_chance);

                                    // The same empty-string fallback applies to the
                                    // current-location wording.
                                    if (probabilityLocationString == null) {

                                        probabilityLocationString = "";
                                    }

                                    // show larger chance if at least 40%
                                    if (probabilityLocationString.length() > 0 && DataManager.getProbability() >= 40) {

                                        subtitleView.setText((String.format(Locale.getDefault(), probabilityLocationString, DataManager.getProbability(), lightsString)));
                                    } else {

                                        subtitleView.setText((String.format(Locale.getDefault(), getString(R.string.probability_current), DataManager.getProbability(), lightsString)));
                                    }
                                }
                            }

                            // Two decimals in the default locale: a KP of 3.456 shows as "<kp
                            // label> 3.46", and some locales use a comma instead of the dot.
                            titleView.setText(String.format(Locale.getDefault(), "%s %.2f", getString(R.string.kp_index), DataManager.getCurrentKP()));

                            // These are the cards that the -999 placeholder path hid.
                            mapLayout.setVisibility(View.VISIBLE);
                            bestLayout.setVisibility(View.VISIBLE);

                            hasDisplayedData = true;

                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Applies whatever location CacheManager now holds. With a custom location, it adopts it, asks
     * APIManager to refetch data for it and shows the location-specific prompt. Without one, it
     * restarts device location tracking and shows the location prompt. Both paths then refresh
     * notifications and show recalculating text until the next data callback replaces it.
     */
    public void customLocationUpdated() {

        CustomLocation newCustomLocation = CacheManager.getCustomLocation(activity);

        if (newCustomLocation != null) {

            // The field is replaced only when the cache holds a location; the dialog's
            // current-location button clears the field itself before calling this method.
            this.customLocation = newCustomLocation;

            APIManager.updateDataWithUpdatedLocation();

            //show prompt for location if required
            String locationName = "";

            try {

                locationName = newCustomLocation.getLocationName().split(",")[0];

            } catch (Exception ex) {

                ex.printStackTrace();
            }

            // The prompt receives the same first comma part of the name as the subtitle, or an
            // empty string if the name could not be read.
            RateManager.showNotifySpecificDialog(activity, locationName);

        } else {

            // The cast requires the host activity to be a MainActivity.
            LocationManager.startLocation((MainActivity) activity);

            //show prompt for location if required
            RateManager.showNotifyLocationDialog(activity);
        }

        APIManager.updateNotifications(activity);

        // Stays visible until updateUIWithData writes the next probability.
        subtitleView.setText(getString(R.string.recalculating_probability));
    }

    @Override
    public void onResume() {

        super.onResume();

        try {

            if (mapView != null) {

                mapView.onResume();
            }

            // Catches a location chosen in ChangeLocationActivity while this fragment was paused;
            // any exception in onResume is ignored.
            if (CacheManager.hasCustomLocationChanged()) {

                customLocationUpdated();
            }

        } catch (Exception ex) {


        }
    }

    @Override
    public void onPause() {

        super.onPause();

        try {

            if (mapView != null) {

                mapView.onPause();
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        try {

            // After this, any late updateUIWithData call returns without touching views, and
            // removing the listener stops further callbacks.
            activity = null;

            UpdatesManager.removeListener(this);

            // Usually null by now, because onDestroyView has already released the map.
            if (mapView != null) {

                mapView.onDestroy();
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();

        try {

            if (mapView != null) {

                mapView.onLowMemory();
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Newer platforms call this overload; the activity is kept only when the context really is an
     * Activity.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        Activity newActivity = null;

        // assigned activity to class level variable
        if (context instanceof Activity) {

            newActivity = (Activity) context;
        }

        if (newActivity != null) {

            activity = newActivity;
        }
    }

    /**
     * Before API 23 only this overload runs, so the activity is assigned here; on later versions
     * the Context overload has already done it.
     */
    @Override
    public void onAttach(Activity newActivity) {

        super.onAttach(newActivity);

        // assigned activity to class level variable
        // if on older api call on attach
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            activity = newActivity;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_now, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // get action item selected
        switch (item.getItemId()) {
            case R.id.action_pro:

                try {

                    // Opens a store listing through the market scheme; if no app can handle it,
                    // the exception is printed and the menu returns normally.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.auroraforecastpro")));

                } catch (Exception ex) {

                    ex.printStackTrace();
                }

                break;

            case R.id.settings:

                // start settings activity
                final Intent intent = new Intent(activity, SettingsActivity.class);
                startActivity(intent);

                break;

            case R.id.share:

                final Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");

                String kpLevel = getString(R.string.low);

                // The KP maps to a level word: 4 or more is high, 3 up to 4 is medium, and
                // anything lower, including -999, is low. For example, 3.5 gives medium.
                if (DataManager.getCurrentKP() >= 4) {

                    kpLevel = getString(R.string.high);

                } else if (DataManager.getCurrentKP() >= 3) {

                    kpLevel = getString(R.string.medium);

                } else {

                    kpLevel = getString(R.string.low);
                }

                // Uses the same hemisphere rule as the subtitle: the custom location's latitude if
                // one is set, otherwise the last device fix.
                String locationString = getString(R.string.northern_lights);

                if (customLocation != null) {

                    if (customLocation.getLatitude() < 0) {

                        locationString = getString(R.string.southern_lights);
                    }

                } else {

                    // check if current location is in the southern hemisphere
                    if (LocationManager.lastLocation() != null && LocationManager.lastLocation().getLatitude() < 0) {

                        locationString = getString(R.string.southern_lights);
                    }
                }

                String shareMessage;

                // A negative probability produces the generic message, which carries only the
                // level word.
                if (DataManager.getProbability() >= 0) {

                    if (customLocation != null) {

                        String locationName = "";

                        try {

                            locationName = customLocation.getLocationName().split(",")[0];

                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }

                        shareMessage = String.format(getString(R.string.share_manual), DataManager.getProbability(), locationString, locationName, kpLevel);
                    } else {

                        shareMessage = String.format(getString(R.string.share_location), DataManager.getProbability(), locationString, kpLevel);
                    }
                } else {

                    shareMessage = String.format(getString(R.string.share_generic), kpLevel);
                }

                // The hemisphere wording serves as both the subject and the chooser title.
                intentShare.putExtra(Intent.EXTRA_SUBJECT, locationString);
                intentShare.putExtra(Intent.EXTRA_TEXT, shareMessage);

                String shareTitle = String.format(getString(R.string.share_probability_title), locationString);

                startActivity(Intent.createChooser(intentShare, shareTitle));

                break;
        }

        // Returns true for every item, including ones this switch does not handle.
        return true;
    }
}
