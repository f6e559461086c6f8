/*
 * Screen that offers the pro upgrade and records whether the user accepts or declines. The button
 * calls openStore, which logs an accept event and opens the store listing; the back callback and
 * the toolbar close icon each log a decline event. actionTaken is a one-way latch shared by these
 * three paths, so only the first of them logs an event. userInitiated, read from the launch
 * intent, chooses between the two sets of event names.
 */
package com.evlalor.myauroraforecast.controllers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.evlalor.myauroraforecast.R;

import androidx.core.graphics.Insets;

import app.aurora.AdManager;
import app.aurora.AppRater;

public class ProUpgradeActivity extends AppCompatActivity {

    /**
     * Read from the "userInitiated" extra, default false; it selects the user_init event names
     * over the new ones.
     */
    private boolean userInitiated;
    /**
     * Latch set by the first accept or decline path; once true, none of the paths log again.
     */
    private boolean actionTaken;
    private Button permissionButton;


    /**
     * Returns at once if an action was already taken, so repeated button taps neither log again
     * nor open the store twice. Otherwise it logs the accept event, tries the market: URI, falls
     * back to the https store page if no app handles that, and finishes.
     */
    private void openStore() {

        if (actionTaken) {
            return;
        }

        actionTaken = true;

        try {

            if (!userInitiated) {
                AdManager.getInstance(this).logEvent("pro_upgrade_new_yes");
            }
            else {
                AdManager.getInstance(this).logEvent("pro_upgrade_user_init_yes");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skyvendor.myauroraforecastpro")));
        }
        catch (Exception e)
        {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.skyvendor.myauroraforecastpro")));
            }
            catch (Exception browserException)
            {
                browserException.printStackTrace();
            }
        }

        // Runs even if both store launches failed, so the screen always closes after the button is
        // pressed.
        finish();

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
    protected void onCreate(Bundle savedInstanceState)
    {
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
            // false on both calls asks for light icons on both system bars.
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // deal with navigation bar translucency in android 10 and up
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Available only from API 29; turning off contrast enforcement stops the system
                // drawing a scrim behind the navigation bar, so the layout background shows under
                // it.
                getWindow().setNavigationBarContrastEnforced(false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // check if Activity started by user
        try {
            if (getIntent() != null) {
                // If the intent has no extras, getExtras() returns null, the call throws, and the
                // catch leaves userInitiated false.
                userInitiated = getIntent().getExtras().getBoolean("userInitiated", false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            AppRater.disableProDialog();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // set the orientation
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

        // Must precede the findViewById calls below.
        setContentView(R.layout.activity_pro_upgrade);

        // Set action bar
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            // deal with toolbar overlapping status bar

            ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {

                Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Pads only the top so the toolbar content sits below the status bar.
                v.setPadding(0, innerPadding.top, 0, 0);
                return windowInsets;
            });

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Replaces the Up arrow with a close icon; presses on it arrive in
            // onOptionsItemSelected as android.R.id.home.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // deal with layout overlapping navigation bar
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.constraintLayout);

        ViewCompat.setOnApplyWindowInsetsListener(constraintLayout, (v, windowInsets) -> {

            Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Pads the layout bottom by the inset in pixels so the button stays above the
            // navigation bar.
            v.setPadding(0, 0, 0, innerPadding.bottom);

            return windowInsets;
        });

        permissionButton = (Button) findViewById(R.id.permission_button);
        permissionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                openStore();
            }
        });

        ProUpgradeActivity activity = this;

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {

                try {

                    // The callback disables itself before re-dispatching, so the dispatcher falls
                    // through to the default back handling (closing the activity) instead of
                    // calling this callback again; it is then re-enabled.
                    this.setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    this.setEnabled(true);

                    // Logs the decline only if the button has not already logged an accept.
                    if (!actionTaken) {

                        actionTaken = true;

                        try {

                            if (!userInitiated) {
                                AdManager.getInstance(activity).logEvent("pro_upgrade_new_no");
                            }
                            else {
                                AdManager.getInstance(activity).logEvent("pro_upgrade_user_init_no");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        // The close icon logs a decline once, like back, then finishes; other items go to the
        // default handling.
        if (id == android.R.id.home) {

            if (!actionTaken) {

                actionTaken = true;

                try {

                    if (!userInitiated) {
                        AdManager.getInstance(this).logEvent("pro_upgrade_new_no");
                    }
                    else {
                        AdManager.getInstance(this).logEvent("pro_upgrade_user_init_no");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
