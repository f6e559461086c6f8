/*
 * Shows a privacy-policy web page in a WebView under a toolbar, drawn edge-to-edge behind the
 * system bars. onCreate sets up the window, the orientation lock and the toolbar, then builds the
 * page URL, adding a flag when AdManager reports that consent can be changed. A window-insets
 * listener stores the bottom system-bar inset in bottomPadding, which the WebViewClient reads
 * after each page load to pad the page body. Taps on the consent link start
 * AdManager.changeConsent and drive two progress bars. Every other link is handed to an external
 * app.
 */
package com.evlalor.myauroraforecast.controllers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.evlalor.myauroraforecast.R;

import androidx.core.graphics.Insets;

import app.aurora.AdManager;

public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Made visible when a consent change starts and hidden again by the changeConsent callback.
     */
    private ProgressBar progressBar;
    /**
     * Shown by the changeConsent callback, then hidden with progressBar 1500 ms later.
     */
    private ProgressBar progressBarComplete;
    private WebView webView;
    /**
     * Bottom system-bar inset in dp, written by the web view's insets listener and read in
     * onPageFinished; it stays 0 until insets are dispatched, and then no padding is injected.
     */
    private int bottomPadding;


    /**
     * Sends the toolbar Up arrow through the back dispatcher so Up and back act the same;
     * returning true marks the event handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-reads the orientation lock from the bool resource so it follows the value for the new
        // configuration.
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

            // Lets content draw behind the system bars, which is why the toolbar and web view
            // insets listeners below are needed.
            EdgeToEdge.enable(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            // false asks for light status-bar icons; the next line's true asks for dark
            // navigation-bar icons.
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Must run before any findViewById call below, or those lookups find no views.
        setContentView(R.layout.activity_webview);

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

        // Set action bar
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(getColor(R.color.colorPrimary));
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null only after setSupportActionBar, so these calls must
            // follow it.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // deal with toolbar overlapping status bar
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {

                Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Pushes the toolbar content below the status bar; the insets are returned
                // unconsumed so other views still receive them.
                v.setPadding(0, innerPadding.top, 0, 0);
                return windowInsets;
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Kept because inside the anonymous WebViewClient and Runnables `this` no longer refers to
        // the activity.
        PrivacyPolicyActivity activity = this;
        webView = (WebView) findViewById(R.id.webView);


        // deal with webview and navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(webView, (v, windowInsets) -> {

            try {

                // get padding
                Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Converts pixels to dp, e.g. a 126 px navigation bar at density 2.625 gives 48,
                // later injected as 48px of CSS padding.
                bottomPadding = Math.round (innerPadding.bottom / displayMetrics.density);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return windowInsets;
        });

        View topView = findViewById(R.id.topView);
        topView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarComplete = (ProgressBar) findViewById(R.id.progressBarComplete);

        // Set url to redirect to
        String url = "https://www.skyvendor.example/privacy?t=an-fr-15";

        // The consent flag is appended only when AdManager allows changing consent.
        if (AdManager.getInstance(this).canChangeConsent()) {
            url += "&chcon=1";
        }

        // ----------------------------------
        //  Configure web view
        // ----------------------------------

        // Set user agent String to identify this app.
        try {

            webView.getSettings().setUserAgentString("My Aurora Forecast Android");

            // JavaScript must be on for the javascript: URL injected in onPageFinished to run.
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Handle the consent link in the app and open any other link in a web browser
        try {
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    try
                    {
                        // Only defers to the default handling; no loading UI is tied to page start
                        // here.
                        super.onPageStarted(view, url, favicon);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    try {
                        // Runs after every finished page load, so each page gets the padding; e.g.
                        // bottomPadding 48 sets padding-bottom to 48px, keeping the last text
                        // above the navigation bar.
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
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    try {

                        // Matches the consent marker anywhere in the URL, query string included.
                        if (String.valueOf(request.getUrl()).contains("skyvendor-changeuserconsent")) {

                            try {
                                progressBar.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The callback swaps the spinner for the completion bar, and a delayed
                            // task then hides both.
                            AdManager.getInstance(activity).changeConsent(activity, new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        progressBar.setVisibility(View.GONE);
                                        progressBarComplete.setVisibility(View.VISIBLE);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                    try {

                                        // Posts to the main looper so the later visibility changes
                                        // run on the UI thread.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                try {
                                                    progressBar.setVisibility(View.GONE);
                                                    progressBarComplete.setVisibility(View.GONE);
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }, 1500);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } else {
                            // Any other link opens in an app chosen by the system; if none handles
                            // it, startActivity throws and the outer catch logs it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            view.getContext().startActivity(intent);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Always true, so the WebView never follows a tapped link itself and the
                    // policy page stays loaded.
                    return true;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Load url in web view
        webView.loadUrl(url);
    }
}
