/*
 * Shows a webcam page in a WebView with a banner ad below it and keeps the page current while
 * visible. loadWebcams POSTs units and location to one of two servers and records the time;
 * refreshWebcams only calls a script function in the loaded page. onResume starts a 20-second
 * timer that runs refreshWebcams on the main thread, and on every resume after the first it
 * chooses between a full reload and an in-page update from the time of the last load. onPause
 * cancels the timer, so refreshes run only while the screen is in the foreground.
 */
package com.evlalor.myauroraforecast.controllers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.CustomLocation;

import androidx.core.graphics.Insets;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.aurora.AdManager;
import app.aurora.ForecastService;
import app.aurora.LocationHelper;
import app.aurora.SettingsStore;

public class WebcamActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar loadingIndicator;
    /**
     * Non-null only between onResume and onPause.
     */
    private Timer refreshTimer;
    /**
     * False during the first onResume, which follows onCreate's load, so that resume does not load
     * again.
     */
    private boolean resumedOnce;
    /**
     * Unix time in seconds of the last successful full load; onResume compares it with the clock.
     */
    private long lastRefreshTime;
    private RelativeLayout adContainer;
    private int bottomPadding;

    private void loadWebcams()
    {

        String params = "";

        try {
            // "automatic" counts US and GB locales as imperial; any other setting is imperial only
            // when it is "miles". E.g. automatic in Germany gives metric=1, "miles" gives
            // metric=0, and any other value gives metric=1.
            boolean metric = !(SettingsStore.getUnitOfMeasure(this).equals ("automatic") ? (Locale.getDefault().getCountry().equals ("US") || Locale.getDefault().getCountry().equals ("GB")) : SettingsStore.getUnitOfMeasure(this).equals ("miles"));
            params = "metric=" + (metric ? 1 : 0);

            // A saved custom location takes precedence over the last known location; with neither,
            // only the units parameter is sent.
            if (LocationHelper.loadCustomLocation (WebcamActivity.this) != null) {
                CustomLocation location = LocationHelper.loadCustomLocation (WebcamActivity.this);
                // Builds a form-style body such as metric=1&latitude=64.1&longitude=-21.9, sent as
                // POST data.
                params = params + "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
            } else if (LocationHelper.getLastLocation() != null) {
                params = params + "&latitude=" + LocationHelper.getLastLocation().getLatitude() + "&longitude=" + LocationHelper.getLastLocation().getLongitude();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {

            // The server is chosen by the backup-server flag ForecastService holds.
            if (!ForecastService.getUseBackupServer()) {
                webView.postUrl ("https://www.skyvendor.example/faqs/aurora-webcams/index.php?noref=1", params.getBytes());
            }
            else {
                webView.postUrl("https://www.skyvendor.mirror.example/faqs/aurora-webcams/index.php?noref=1", params.getBytes());
            }

            // Set only when postUrl did not throw, in seconds to match the checks in onResume.
            lastRefreshTime = System.currentTimeMillis() / 1000;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void refreshWebcams()
    {
        try {
            // Depends on the loaded page defining updateWebcams, and on JavaScript being enabled;
            // unlike loadWebcams it sends no new parameters.
            webView.loadUrl("javascript:updateWebcams();");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the bar shows only the title and the Up
        // arrow.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        try {
            if (getResources().getBoolean(R.bool.portrait_only)) {

                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else {
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            EdgeToEdge.enable(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // configure system bar appearance
        try {
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            if (getResources().getBoolean(R.bool.portrait_only)) {

                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else {
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_webcams);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor (Color.parseColor("#ffffff"));
        setSupportActionBar(toolbar);

        // deal with toolbar overlapping status bar

        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {

            Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, innerPadding.top, 0, 0);
            return windowInsets;
        });

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingIndicator = (ProgressBar) findViewById(R.id.progress_bar_loading);

        webView = (WebView) findViewById(R.id.webView);

        try {
            adContainer = (RelativeLayout) findViewById(R.id.ads);

            // Loads the banner into the ads container and preloads further ads; onResume loads the
            // banner again.
            AdManager.getInstance(this).loadBanner(adContainer, this, R.id.adViewAppodealWebcams);

            AdManager.getInstance(this).preloadAds();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // deal with adContainer and navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(adContainer, (v, windowInsets) -> {

            // get padding
            Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Pads the ad container bottom by the inset in pixels so the banner sits above the
            // navigation bar.
            v.setPadding (0, 0, 0, innerPadding.bottom);

            return windowInsets;
        });


        // Set webview to open own links in WebView and any other intent in a web browser
        try {
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    try {
                        // Injects padding only when bottomPadding is positive.
                        if (bottomPadding > 0) {
                            view.loadUrl("javascript:(function(){ document.body.style.paddingBottom = '" + bottomPadding + "px'})();");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    try {
                        super.onPageStarted(view, url, favicon);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try {
                        // Hides the loading indicator as soon as a page starts loading, not when
                        // it finishes.
                        loadingIndicator.setVisibility(View.GONE);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    try {
                        // Links containing the site's domain marker load in this WebView; all
                        // others open in an external app.
                        if (String.valueOf(request.getUrl()).contains("skyvendor.")) {
                            view.loadUrl(String.valueOf(request.getUrl()));
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            view.getContext().startActivity(intent);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Always true, since both branches handle the navigation themselves.
                    return true;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            webView.getSettings().setUserAgentString("My Aurora Forecast Android");

            // Pinch zoom works but no on-screen zoom buttons are drawn.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);

            webView.getSettings().setJavaScriptEnabled(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            // Sets the background drawn before and around the page content.
            webView.setBackgroundColor(Color.parseColor("#16111C"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            loadWebcams();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {

        super.onStart();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        if (id == android.R.id.home) {
            // Finishes on Up, then still passes the item to the default handling.
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {

        super.onPause();

        try {
            if (refreshTimer != null) {
                // Stops refreshes while the screen is not visible; nulling the field lets onResume
                // create a fresh timer.
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            AdManager.getInstance(this).onPause(WebcamActivity.this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        try {
            // Looks up the container again and reloads the banner on every resume.
            adContainer = (RelativeLayout) findViewById(R.id.ads);

            try {
                AdManager.getInstance(this).loadBanner(adContainer, this, R.id.adViewAppodealWebcams);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception ignored)
        {

        }

        try {
            AdManager.getInstance(this).onResume(WebcamActivity.this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // schedule 20 second webcam refresh
        try
        {
            // Cancels any earlier timer so that only one 20-second schedule runs at a time.
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            refreshTimer = new Timer();

            // Created on the main thread during onResume; the TimerTask runs on the timer's own
            // thread, so refreshes are posted here because the WebView must be used on the UI
            // thread.
            final Handler handler = new Handler();
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {

                    handler.post (new Runnable () {

                        @Override
                        public void run () {

                            try {
                                refreshWebcams();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            // First run 20 s after resuming, then every 20 s, until onPause cancels it.
            refreshTimer.scheduleAtFixedRate (
                    timerTask,
                    20000,
                    20000);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (resumedOnce) {
            try
            {
                // Rounds both times down to the start of their hour. E.g. last load at 7250 gives
                // 7200; now 10840 gives hour 10800, 40 s in and 3590 s elapsed, so only an in-page
                // refresh; at 10870 it is 70 s into a new hour, so a full reload.
                long previousHour = lastRefreshTime - (lastRefreshTime % 3600);
                long currentHour = System.currentTimeMillis() / 1000 - ((System.currentTimeMillis() / 1000) % 3600);
                long secondsIntoHour = (System.currentTimeMillis() / 1000) % 3600;

                // && binds tighter than ||: reload when a new hour is at least 60 s old, or when
                // an hour or more has passed since the last load.
                if (currentHour != previousHour && secondsIntoHour >= 60 || ((System.currentTimeMillis() / 1000) - lastRefreshTime) >= 3600) {

                    loadWebcams();
                }
                else {

                    refreshWebcams();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Set after the check, so the first resume, which follows onCreate's load, never reloads
        // or refreshes.
        resumedOnce = true;
    }
}
