/*
 * Shows one forecast image in a zoomable PhotoView, with a toolbar Up arrow and an ad banner.
 * onCreate reads the ForecastImage from the launching intent's "image" extra and finishes at once
 * if it is missing, before any layout is set. Otherwise it loads the image's URL through Picasso
 * into the PhotoView. Because the window is drawn edge to edge, the toolbar, image and ad
 * container each get padding from the system-bar insets. The banner is set up in onCreate and
 * again on each onResume, and onPause and onResume are passed on to AdManager.
 */
package com.evlalor.myauroraforecast.controllers;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import app.aurora.AdManager;
import com.github.chrisbanes.photoview.PhotoView;
import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.ForecastImage;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class ImageViewerActivity extends AppCompatActivity {
    private RelativeLayout adLayout;
    PhotoView photoView;
    private ProgressBar progressBar;
    ForecastImage image;

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow goes through the back dispatcher, so it does the same as the system back
        // action and returns to the screen that started this one.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Same orientation rule as in onCreate, applied again when a configuration change
            // reaches this activity; the portrait_only boolean resource picks locked portrait or
            // the system default.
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

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // Edge-to-edge lets the views draw behind the status and navigation bars, which is why
            // the inset listeners further down pad the toolbar, image and ads.
            EdgeToEdge.enable(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Passing false to both calls selects light-coloured icons for the status bar and the
            // navigation bar.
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

        try{
            if(getIntent() != null) {
                // A missing extra gives null, and an extra of another type makes the cast throw;
                // the exception is caught here. Either way image stays null and the check below
                // finishes the activity.
                image = (ForecastImage) getIntent().getSerializableExtra("image");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Finishing before setContentView means none of the view lookups below run when there is
        // nothing to show.
        if(image == null){
            finish();
            return;
        }else{
            setContentView(R.layout.activity_imageviewer);
        }

        photoView = (PhotoView) findViewById(R.id.imageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            // The top padding equals the status-bar inset, so the toolbar sits below it; for
            // example, a 63 px inset gives 63 px of top padding.
            v.setPadding(0, windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);
            return windowInsets;
        });

        try {
            // These turn on the Up arrow that onSupportNavigateUp handles.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // NO_CACHE makes Picasso skip its disk cache, so each open fetches the URL again; the
            // square drawable shows until the image arrives.
            Picasso.get().load(image.getImageURL())
                    .placeholder(R.drawable.square)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(photoView);
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // The banner is placed in the ads container under the view id adViewAppodealImage, the
            // id this activity also passes in onResume.
            adLayout = (RelativeLayout) findViewById(R.id.ads);
            AdManager.getInstance(this).setupBanner(adLayout, this, R.id.adViewAppodealImage);
            AdManager.getInstance(this).showBanner();
        }catch (Exception e){
            e.printStackTrace();
        }

        ViewCompat.setOnApplyWindowInsetsListener(photoView, (v, windowInsets) -> {
            v.setPadding(0, windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);
            return windowInsets;
        });

        // Only the ad container gets bottom padding, keeping the banner above the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(adLayout, (v, windowInsets) -> {
            v.setPadding(0, 0, 0, windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
            return windowInsets;
        });
    }

    @Override
    public void onPause(){
        super.onPause();

        try{
            AdManager.getInstance(this).onPause(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        try {
            // The container is looked up and the banner set up again on every resume, before
            // AdManager.onResume. The outer catch discards its exception without printing it.
            adLayout = (RelativeLayout) findViewById(R.id.ads);
            try {
                AdManager.getInstance(this).setupBanner(adLayout, this, R.id.adViewAppodealImage);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){}

        try{
            AdManager.getInstance(this).onResume(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
