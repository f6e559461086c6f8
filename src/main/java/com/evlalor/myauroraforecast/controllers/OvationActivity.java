/*
 * Shows a vertical list of four forecast images and opens a full-screen viewer when one is tapped.
 * onCreate builds the ForecastImage list, picking each URL from the screen size and from the
 * server flags in ForecastService and AuroraStore. It hands the list to a ForecastImageAdapter
 * with this activity as the click listener. onResume starts the forecast timer and shows the
 * banner ad, and onPause cancels the timers and pauses ads, so the two stay paired. The toolbar
 * and the ad container pad themselves by the system-bar insets because the window is drawn edge to
 * edge.
 */
package com.evlalor.myauroraforecast.controllers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ForecastImageAdapter;
import app.aurora.AdManager;
import app.aurora.AuroraStore;
import app.aurora.ForecastService;
import app.aurora.ListenerRegistry;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.ForecastImage;

import java.util.ArrayList;
import java.util.Locale;

public class OvationActivity extends AppCompatActivity implements
        ListenerRegistry.ImageListener {
    private RecyclerView recyclerView;
    private RelativeLayout adsContainer;
    private ForecastImageAdapter adapter;
    /**
     * Backing list handed to the adapter, filled once in onCreate with one entry per image id.
     */
    private ArrayList<ForecastImage> images;

    @Override
    public void onImageClicked(ForecastImage image) {
        try {
            Intent intent = new Intent(this,
                    ImageViewerActivity.class);
            intent.putExtra("image", image);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // set the orientation when phone orientation is changed
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Reads the portrait_only resource again so a value chosen for the new configuration
            // takes effect, matching the lock applied in onCreate.
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Lets content draw behind the status and navigation bars; the inset listeners below
            // add the padding that keeps the toolbar and ads clear of them.
            EdgeToEdge.enable(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Passing false makes the system draw light bar icons, suited to a dark background
            // behind them.
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check if we defined portrait or landscape orientation only
        try {
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_ovation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.listView);

        // Only the top inset is applied, pushing the toolbar below the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(0, systemBars.top, 0, 0);
            return insets;
        });

        try {
            adsContainer = findViewById(R.id.ads);
            AdManager.getInstance(this).showBanner(adsContainer, this, R.id.adViewAppodealOvation);
            AdManager.getInstance(this).loadAds();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The ad container takes the bottom inset so the banner sits above the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(adsContainer, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(0, 0, 0, systemBars.bottom);
            return insets;
        });

        // Relies on setSupportActionBar above having installed the toolbar; the home arrow enabled
        // here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adsContainer = findViewById(R.id.ads);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        //initialize adapter only if it's null
        if (adapter == null) {
            images = new ArrayList<>();

            //Determine images size, which depends on the screen resolution and density
            float screenScale = getResources().getDisplayMetrics().density;
            // Masking screenLayout keeps only the size class, which can then be compared with
            // SCREENLAYOUT_SIZE_LARGE.
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            boolean largeDevice = screenScale >= 2.5;
            boolean veryLargeDevice = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;

            // Either test picks the larger size string. Example: density 3.0 on a normal-size
            // phone makes largeDevice true and gives "1024x2"; density 2.0 on a normal-size phone
            // gives "1024x1".
            final String imageSize = (largeDevice || veryLargeDevice) ? "1024x2" : "1024x1";

            String pathPrefix = "https://www.forecast-primary.example/app-apis/aurora/";
            // The backup flag only swaps the host of the script URL; the mirror-host branch below
            // does not use it.
            if (ForecastService.getUseBackupServer())
                pathPrefix = "https://www.forecast-backup.example/app-apis/aurora/";

            final String imageScriptUrl = pathPrefix + "get-images.php";

            // Array order is the order the images appear in the list; each id is parsed to an int
            // for the model and also inserted as text into the URL.
            String[] ovationIdsOrder = new String[]{"17", "18", "19", "20"};

            for (String imageId : ovationIdsOrder) {
                ForecastImage image = new ForecastImage();
                image.setImageID(Integer.parseInt(imageId));

                // A useTileServer of exactly 2 switches to a fixed image path on the mirror host.
                // Any other value goes through the image script with id and size as query
                // parameters.
                if (AuroraStore.getUseTileServer() == 2) {
                    image.setImageURL(String.format(Locale.US, "https://images.forecast-mirror.example/app-images/aurora/%s/%s.jpg", imageSize, imageId));
                } else {
                    // Example: id "17" with size "1024x1" gives the script URL followed by
                    // ?id=17&size=1024x1.
                    image.setImageURL(String.format(Locale.US, "%s?id=%s&size=%s", imageScriptUrl, imageId, imageSize));
                }
                images.add(image);
            }

            // The activity is passed twice, as the context and as the ImageListener that receives
            // onImageClicked.
            adapter = new ForecastImageAdapter(this, this, images);
        }

        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selections
        if (item.getItemId() == android.R.id.home) {
            // Home is the toolbar's up arrow enabled in onCreate; finishing returns to the
            // previous screen.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the timers that onResume starts.
        ForecastService.cancelTimers();

        try {
            AdManager.getInstance(this).pause(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with cancelTimers in onPause, so the timer started here stops when the activity
        // leaves the foreground.
        ForecastService.startForecastTimer(this);

        // Redraws the existing rows on return without rebuilding the image list or its URLs.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        try {
            // The banner is shown again on every resume, not only in onCreate; the inner catch
            // logs a showBanner failure while the outer one swallows anything else silently.
            adsContainer = findViewById(R.id.ads);

            try {
                AdManager.getInstance(this).showBanner(adsContainer, this, R.id.adViewAppodealOvation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ignore) {
        }

        try {
            AdManager.getInstance(this).resume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
