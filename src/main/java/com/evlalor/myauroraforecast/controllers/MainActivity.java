/*
 * Runs the main forecast screen: a TabLayout kept in step with a ViewPager through
 * TabPagerAdapter, a loading spinner and an ad banner. Three tabs are fixed. Slot 2 holds either a
 * clouds tab or a gallery tab, depending on whether the saved location lies inside a
 * latitude/longitude box. A flight tab is added when the setting enables it. Both choices are made
 * in onCreate and checked again in onResume and on every data-update callback from
 * ListenerRegistry. Those callbacks can also show a best-probability dialog when the launch intent
 * carries WAS_NOTIFIED. Image taps either open ImageViewerActivity at once or wait in pendingImage
 * until onAdClosed opens it after an interstitial.
 */
package com.evlalor.myauroraforecast.controllers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import app.aurora.AdManager;
import app.aurora.AppRater;
import app.aurora.AuroraStore;
import app.aurora.ForecastService;
import app.aurora.LocationHelper;
import app.aurora.ListenerRegistry;
import app.aurora.Onboarding;
import app.aurora.PreferenceBackup;
import app.aurora.PushRegistration;
import aurora.ResumeHandler;
import app.aurora.SettingsStore;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.CustomLocation;
import com.evlalor.myauroraforecast.models.ForecastImage;
import com.evlalor.myauroraforecast.models.ForecastProbability;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with ListenerRegistry in onCreate and unregisters in onDestroy, so the data,
 * image and ad callbacks below reach only a live instance.
 */
public class MainActivity extends AppCompatActivity implements ListenerRegistry.Lifecycle, ListenerRegistry.ImageListener {
    private Intent intent;
    private TabLayout tabLayout;
    private TabLayout.Tab flightTab, cloudsTab, galleryTab;
    /**
     * flightTabAdded tells whether flightTab is in tabLayout. auroraTabActive tells whether slot 2
     * holds cloudsTab (true) or galleryTab (false). Each is checked before a tab is added or
     * removed, so a tab is never added twice.
     */
    private boolean flightTabAdded, auroraTabActive;
    private ProgressBar progressBar;
    private TabPagerAdapter pagerAdapter;
    private RelativeLayout adLayout;
    private AppBarLayout appBarLayout;
    /**
     * Set once per activity instance, so the delayed banner reload in onResume is posted at most
     * once.
     */
    private boolean adReloadScheduled;
    /**
     * Page count without the flight tab: three fixed tabs plus the clouds-or-gallery tab make 4;
     * the flight tab makes 5.
     */
    private final int pagerLimit = 4;
    /**
     * The image waiting for the interstitial to close; null means nothing is waiting.
     */
    private ForecastImage pendingImage;

    /**
     * Acts only when the intent has WAS_NOTIFIED set to true. It picks the entry with the highest
     * probability. The comparison is strictly greater, so the first of equal values wins and
     * entries at 0 or below are never picked. For example, probabilities 3, 12, 12 pick the first
     * 12 and show the dialog, while a best of 5 removes the flag and shows nothing.
     */
    private void showBestProbabilityDialog() {
        // Falls back to the launch intent until onNewIntent stores a newer one.
        if (intent == null)
            intent = getIntent();

        try{
            if (intent.getBooleanExtra("WAS_NOTIFIED", false)){
                List<ForecastProbability> probList = AuroraStore.getForecastProbabilities();
                ForecastProbability bestProb = null;
                int prob = 0;
                for(ForecastProbability item :  probList){
                    if(item.getProbability() > prob){
                        bestProb = item;
                        prob = item.getProbability();
                    }
                }

                if(bestProb != null){
                    // The flag is removed once a best entry exists, so later data updates do not
                    // show the dialog again for the same notification.
                    intent.removeExtra("WAS_NOTIFIED");
                }

                // A prob of 9 or more can only come from a chosen entry, so bestProb is non-null
                // when getTime is called below.
                if(prob >= 9) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(R.string.notifications_title);
                    // The message gets the probability and the best entry's time in the locale's
                    // short time style.
                    alertDialog.setMessage(String.format(Locale.getDefault(), this.getString(R.string.probability_location_notification), prob, DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(bestProb.getTime())))
                            .setCancelable(true)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                    // This is posted to the UI thread so the dialog is shown there, whatever
                    // thread calls showBestProbabilityDialog.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                alertDialog.create().show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Latitude/longitude box in which the clouds tab replaces the gallery tab.
    private boolean isInAuroraZone(double latitude, double longitude) {
        // Both bounds are inclusive. For example, 64.1, -21.9 is inside, while 61.9, -21.9 is
        // outside because of its latitude.
        return (latitude >= 62 && latitude <= 68) && (longitude >= -26 && longitude <= -11);
    }

    /**
     * Posted to the UI thread because it changes tabLayout. The custom location wins over the last
     * known location. Tabs are swapped only when the zone result differs from auroraTabActive.
     * With neither location, the tabs stay as they are but the adapter is still refreshed.
     */
    private void updateTabsForLocation() {
        MainActivity mainActivity = this;
        runOnUiThread(new Runnable() {
            public void run() {
            try {
                CustomLocation location = LocationHelper.loadCustomLocation(mainActivity);
                if (location != null) {
                    if (isInAuroraZone(location.getLatitude(), location.getLongitude())) {
                        if (!auroraTabActive) {
                            // Removes the gallery tab, builds a new clouds tab and inserts it at
                            // index 2. The adapter's alternateLayout flag is kept equal to
                            // auroraTabActive.
                            tabLayout.removeTab(galleryTab);
                            cloudsTab = tabLayout.newTab().setIcon( R.drawable.ic_clouds_white_24dp);
                            tabLayout.addTab(cloudsTab, 2);
                            auroraTabActive = true;
                            pagerAdapter.alternateLayout = true;
                        }
                    } else if (auroraTabActive) {
                        tabLayout.removeTab(cloudsTab);
                        galleryTab = tabLayout.newTab().setIcon( R.drawable.image_gallery);
                        tabLayout.addTab(galleryTab, 2);
                        auroraTabActive = false;
                        pagerAdapter.alternateLayout = false;
                    }
                }else if (LocationHelper.getLastLocation() != null) {
                    // This branch uses LocationHelper.getLastLocation, whereas onCreate falls back
                    // to loadSavedLocation.
                    if (isInAuroraZone(LocationHelper.getLastLocation().getLatitude(), LocationHelper.getLastLocation().getLongitude())) {
                        if (!auroraTabActive) {
                            tabLayout.removeTab(galleryTab);
                            cloudsTab = tabLayout.newTab().setIcon( R.drawable.ic_clouds_white_24dp);
                            tabLayout.addTab(cloudsTab, 2);
                            auroraTabActive = true;
                            pagerAdapter.alternateLayout = true;
                        }
                        } else if (auroraTabActive) {
                            tabLayout.removeTab(cloudsTab);
                            galleryTab = tabLayout.newTab().setIcon( R.drawable.image_gallery);
                            tabLayout.addTab(galleryTab, 2);
                            auroraTabActive = false;
                            pagerAdapter.alternateLayout = false;
                        }
                    }
                // Runs after any swap, or none, so the pager takes up the current alternateLayout
                // value.
                pagerAdapter.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        });
    }

    @Override
    public void onAdClosed() {
        try {
            // Ad closes with no image waiting, such as ads not started by a tap, leave the screen
            // as it is.
            if(pendingImage == null)
                return;

            MainActivity mainActivity = this;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    try {
                        // Hides the spinner that onImageClicked showed.
                        progressBar.setVisibility(View.INVISIBLE);
                        // The viewer opens 500 ms after the ad closes. pendingImage is cleared
                        // only after startActivity returns, so a later close cannot open the same
                        // image twice.
                        Intent intent = new Intent(mainActivity, ImageViewerActivity.class);
                        intent.putExtra("image", pendingImage);
                        startActivity(intent);
                        pendingImage = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageClicked(ForecastImage image) {
        // Exactly one path opens the viewer. It opens here when no interstitial is due; otherwise
        // it opens later through onAdClosed via pendingImage.
        boolean waitingForAd = false;

        try{
            // When an interstitial is due, the spinner is shown, the image is parked and the ad is
            // shown 1000 ms later; onAdClosed then takes over. If this check throws, waitingForAd
            // stays false and the viewer opens directly below.
            if(AdManager.getInstance(this).shouldShowInterstitial(this, false)) {
                progressBar.setVisibility(View.VISIBLE);
                pendingImage = image;
                waitingForAd = true;
                MainActivity mainActivity = this;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        try {
                            AdManager.getInstance(mainActivity).showInterstitial(mainActivity);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            if(!waitingForAd) {
                try {
                    Intent intent = new Intent(this, ImageViewerActivity.class);
                    intent.putExtra("image", image);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDataUpdated() {
        try {
            showBestProbabilityDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            updateTabsForLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgress(){
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress(){
        try {
            // GONE removes the spinner from layout, unlike the INVISIBLE that onAdClosed uses.
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataUpdatedWithLocation() {
        try {
            showBestProbabilityDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            updateTabsForLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            if ( getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else{
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            EdgeToEdge.enable(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if ( getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else{
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset before the tabs are built, since the location checks below only ever set it to
        // true.
        auroraTabActive = false;
        setContentView(R.layout.activity_main);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.barLayout);
        setSupportActionBar(toolbar);

        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, windowInsets) -> {
            v.setPadding(0, windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);

            return windowInsets;
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // These three base tabs take indices 0 to 2 before anything else is added.
        tabLayout.addTab(tabLayout.newTab().setIcon( R.drawable.ic_access_time_white_24dp));
        tabLayout.addTab(tabLayout.newTab().setIcon( R.drawable.ic_timeline_white_24dp));
        tabLayout.addTab(tabLayout.newTab().setIcon( R.drawable.ic_wb_sunny_white_24dp));
        // The three optional tabs are built up front; at most one of cloudsTab and galleryTab is
        // added, and flightTab only when enabled.
        flightTab = tabLayout.newTab().setIcon( R.drawable.ic_flight_white_24dp);
        cloudsTab = tabLayout.newTab().setIcon( R.drawable.ic_clouds_white_24dp);
        galleryTab = tabLayout.newTab().setIcon( R.drawable.image_gallery);

        if(SettingsStore.isFlightTabEnabled(this)) {
            tabLayout.addTab(flightTab);
            flightTabAdded = true;
        }

        try {
            // Priority order is custom location, then saved location, then gallery as the default.
            // Whichever tab is chosen goes in at index 2, which moves the third base tab, and
            // flight if present, one place right.
            CustomLocation location = LocationHelper.loadCustomLocation(this);
            if(location != null) {
                if(isInAuroraZone(location.getLatitude(), location.getLongitude())) {
                    tabLayout.addTab(cloudsTab, 2);
                    auroraTabActive = true;
                } else{
                    tabLayout.addTab(galleryTab, 2);
                }
            }else if(LocationHelper.loadSavedLocation(this) != null) {
                if(isInAuroraZone(LocationHelper.loadSavedLocation(this).getLatitude(), LocationHelper.loadSavedLocation(this).getLongitude())) {
                    if(!auroraTabActive) {
                        tabLayout.addTab(cloudsTab, 2);
                        auroraTabActive = true;
                    }
                } else{
                    tabLayout.addTab(galleryTab, 2);
                }
            }else {
                tabLayout.addTab(galleryTab, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The page count comes from the tab count after all additions, so it is 4, or 5 with the
        // flight tab.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        pagerAdapter.alternateLayout = auroraTabActive;
        pager.setAdapter(pagerAdapter);
        // The page listener moves tabs when the user swipes, and the tab listener moves pages on
        // tap, so the two stay in step both ways.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {

            }

            public void onTabUnselected(TabLayout.Tab tab) {

            }

            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }
        });

        // AdManager is initialized here, before setActivity, setupBanner and loadInterstitial run
        // further down.
        AdManager.getInstance(this).initialize(this);

        try{
            adLayout = (RelativeLayout) findViewById(R.id.ads);
        }catch (Exception e){
            e.printStackTrace();
        }

        ViewCompat.setOnApplyWindowInsetsListener(adLayout, (v, windowInsets) -> {
            v.setPadding(0, 0, 0, windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);

            return windowInsets;
        });

        // From here on the ListenerRegistry callbacks above can arrive; onDestroy removes the
        // registration.
        ListenerRegistry.addListener(this);

        try {
            AppRater.showAppRaterPrompts(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        AdManager.getInstance(this).setActivity(this);
        // The main screen's banner goes in the ads container under the view id adViewAppodealMain.
        AdManager.getInstance(this).setupBanner(adLayout, this, R.id.adViewAppodealMain);
        // The interstitial is preloaded here; onImageClicked decides whether to show it.
        AdManager.getInstance(this).loadInterstitial(this, false);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();

        try{
            ListenerRegistry.removeListener(this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() keeps returning the launch intent, so showBestProbabilityDialog reads this
        // field to see WAS_NOTIFIED when a new intent arrives at this instance.
        this.intent = intent;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
        // Undone by onResume, which turns location back on and restarts the forecast timer.
        LocationHelper.locationEnabled = false;
        ForecastService.cancelTimers();
    }

    public void onResume() {
        super.onResume();
        LocationHelper.locationEnabled = true;
        ForecastService.startForecastTimer(this);
        boolean adManagerHasHandledAd = false;

        try {
            // Brings the flight tab in line with a setting that may have changed while the screen
            // was away, and resizes the adapter to pagerLimit + 1 = 5 or pagerLimit = 4 to match.
            if(SettingsStore.isFlightTabEnabled(this) && !flightTabAdded) {
                flightTab = tabLayout.newTab().setIcon(R.drawable.ic_flight_white_24dp);
                tabLayout.addTab(flightTab);
                flightTabAdded = true;
                pagerAdapter.setPageCount(pagerLimit + 1);
            }else if(!SettingsStore.isFlightTabEnabled(this) && flightTabAdded){
                tabLayout.removeTab(flightTab);
                flightTabAdded = false;
                pagerAdapter.setPageCount(pagerLimit);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        try {
            // Checks the clouds-or-gallery slot again, since the location may have changed while
            // paused.
            updateTabsForLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        PreferenceBackup.backupAllPreferences(this);

        try{
            ResumeHandler.onResume(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // On the first resume with onboarding skipped, banner setup and AdManager.onResume
            // wait 100 ms, and adManagerHasHandledAd stops the immediate path below from doing the
            // same now. Later resumes find adReloadScheduled already true and take the immediate
            // path.
            if(Onboarding.isSkipped() && !adReloadScheduled) {
                adReloadScheduled = true;
                adManagerHasHandledAd = true;
                MainActivity mainActivity = this;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        try {
                            adLayout = (RelativeLayout) findViewById(R.id.ads);
                            try {
                                AdManager.getInstance(mainActivity).setupBanner(adLayout, mainActivity, R.id.adViewAppodealMain);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                AdManager.getInstance(mainActivity).onResume(mainActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // The normal path, with no delay: look up the ads container again, set up the banner,
            // then call AdManager.onResume.
            if(!adManagerHasHandledAd) {
                try {
                    adLayout = (RelativeLayout) findViewById(R.id.ads);
                    try {
                        AdManager.getInstance(this).setupBanner(adLayout, this, R.id.adViewAppodealMain);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        AdManager.getInstance(this).onResume(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onStart(){
        super.onStart();

        try {
            // Location is turned on and refreshed before push notifications and AdManager are
            // started.
            LocationHelper.locationEnabled = true;
            LocationHelper.refreshLocation(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PushRegistration.initPushNotifications(this);
        AdManager.getInstance(this).onStart(this);
    }
}
