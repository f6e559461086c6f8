/*
 * Runs a one-screen-per-step onboarding that asks for foreground location, background location and
 * notification permissions, then marks onboarding complete. Each step is a fresh instance of this
 * activity, started by openStep with a "nextStep" extra; onCreate copies that extra into the
 * static currentStep and picks the layout, texts and button label. The action button calls
 * requestCurrentPermission, which asks through Dexter, records the outcome with
 * Onboarding.addPending, then posts advanceStep to the main thread after a short delay.
 * advanceStep re-reads which permissions are granted and opens the first step still needed, so
 * steps already granted are passed over.
 */
package com.evlalor.myauroraforecast.controllers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import app.aurora.LocationHelper;
import app.aurora.Onboarding;

import com.evlalor.myauroraforecast.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionConsentActivity extends AppCompatActivity {

    /**
     * Static, so the value survives between instances in the same process: onCreate overwrites it
     * only when the incoming extra is non-empty, otherwise the earlier step is reused, and it
     * becomes "" only while still null.
     */
    private static String nextStep;
    /**
     * Step this instance shows, read by requestCurrentPermission and advanceStep; the values
     * handled are "", "location", "location-background", "notifications" and "finish".
     */
    private static String currentStep;
    private TextView titleView;
    private TextView subtitleView;
    private TextView textView;
    private Button actionButton;
    private Button skipButton;
    private ImageView appIcon;
    /**
     * Blocks a second request or skip while one is pending; set by the button handlers and cleared
     * only in onConfigurationChanged, while each new step instance starts with it false.
     */
    private boolean permissionRequestInProgress;

    // request the permission for the current step
    private void requestCurrentPermission() {
        // prevent multiple back-to-back permission prompts
        if (permissionRequestInProgress) {
            return;
        }

        // Set before the request so further taps during the system dialog are ignored.
        permissionRequestInProgress = true;

        if (currentStep.equals("location")) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

            Dexter.withContext(getApplicationContext())
                    .withPermissions(permissions)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // Granting either fine or coarse location counts as allowed; the
                            // denied responses in the report are not consulted.
                            boolean allowed = false;
                            if (report.getGrantedPermissionResponses().size() > 0) {
                                for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
                                    if (response.getPermissionName().equals(Manifest.permission.ACCESS_FINE_LOCATION) || response.getPermissionName().equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                        allowed = true;
                                    }
                                }
                            }

                            if (allowed) {
                                Onboarding.addPending("permission_location_new_yes");
                            } else {
                                Onboarding.addPending("permission_location_new_no");
                            }

                            // advanceStep is posted to the main looper after 100 ms rather than
                            // called directly, so it and the activity launch in openStep run on
                            // the main thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    advanceStep();
                                }
                            }, 100);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continues straight to the system prompt; no rationale screen is
                            // shown here.
                            token.continuePermissionRequest();
                        }
                    }).check();
        } else if (currentStep.equals("location-background")) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            // On exactly Android Q background location is requested together with the foreground
            // permissions; on later versions only the background permission is asked for.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            Dexter.withContext(getApplicationContext())
                    .withPermissions(permissions)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            boolean allowed = false;
                            if (report.getGrantedPermissionResponses().size() > 0) {
                                for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
                                    // Only the background grant counts here, even when fine and
                                    // coarse were also requested on Q.
                                    if (response.getPermissionName().equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                        allowed = true;
                                    }
                                }
                            }

                            if (allowed) {
                                Onboarding.addPending("permission_background_location_new_yes");
                            } else {
                                Onboarding.addPending("permission_background_location_new_no");
                            }

                            // Example: on an SDK above Q the wait before advanceStep is 500 ms
                            // instead of 100 ms.
                            int delayMillis = 100;
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
                                delayMillis = 500;

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    advanceStep();
                                }
                            }, delayMillis);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
        } else if (currentStep.equals("notifications")) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);

            Dexter.withContext(getApplicationContext())
                    .withPermissions(permissions)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            boolean allowed = false;
                            if (report.getGrantedPermissionResponses().size() > 0) {
                                for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
                                    if (response.getPermissionName().equals(Manifest.permission.POST_NOTIFICATIONS)) {
                                        allowed = true;
                                    }
                                }
                            }

                            if (allowed) {
                                Onboarding.addPending("permission_notifications_new_yes");
                            } else {
                                Onboarding.addPending("permission_notifications_new_no");
                            }

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    advanceStep();
                                }
                            }, 100);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
        } else if (currentStep.equals("finish")) {
            // The finish step requests nothing: it records completion through Onboarding, asks
            // LocationHelper for a refresh and closes the flow without opening another step.
            Onboarding.addPending("onboarding_complete");
            Onboarding.markOnboardingComplete(this);
            Onboarding.markSkipped();

            LocationHelper.requestRefresh();
            finish();
        } else {
            // The welcome step ("" or any value not matched above) has no permission of its own
            // and moves straight on.
            advanceStep();
        }
    }

    private void openStep(String nextStep) {
        // The step name travels in the "nextStep" extra that onCreate of the new instance reads.
        Intent intent = new Intent(this, PermissionConsentActivity.class);
        Bundle extras = new Bundle();
        extras.putString("nextStep", nextStep);
        intent.putExtras(extras);
        startActivity(intent);

        // The current step is finished so earlier steps are not left on the back stack.
        finish();

        // animate step change
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    private void advanceStep() {
        // Either fine or coarse counts as foreground access. Below Q background location is not a
        // separate permission and below TIRAMISU notifications need no runtime grant, so both read
        // as granted there.
        boolean foregroundLocationAllowed = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean backgroundLocationAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED : true;
        boolean notificationsAllowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED : true;

        // Example: from the welcome step on API 33 with foreground granted but background and
        // notifications missing, the flow opens "location-background".
        if (currentStep.equals("")) {
            if (!foregroundLocationAllowed) {
                openStep("location");
            } else if (!backgroundLocationAllowed) {
                openStep("location-background");
            } else if (!notificationsAllowed) {
                openStep("notifications");
            } else {
                openStep("finish");
            }
        } else if (currentStep.equals("location")) {
            // Background location is offered only when foreground was granted; if the user denied
            // location, the flow goes on to notifications or finish.
            if (!backgroundLocationAllowed && foregroundLocationAllowed) {
                openStep("location-background");
            } else if (!notificationsAllowed) {
                openStep("notifications");
            } else {
                openStep("finish");
            }
        } else if (currentStep.equals("location-background")) {
            if (!notificationsAllowed) {
                openStep("notifications");
            } else {
                openStep("finish");
            }
        } else {
            openStep("finish");
        }
    }

    // set the orientation when phone orientation is changed
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Drops any pending-request lock, so the buttons respond again after a configuration
        // change.
        permissionRequestInProgress = false;

        try {
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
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
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Stops the system from adding a contrast scrim behind the navigation bar, so the
                // layout's own background shows there.
                getWindow().setNavigationBarContrastEnforced(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get next step
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                String targetNextStep = getIntent().getExtras().getString("nextStep");

                // A missing or empty extra leaves the static nextStep unchanged.
                if (targetNextStep != null && targetNextStep.length() > 0) {
                    nextStep = targetNextStep;
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        // check if we defined portrait or landscape orientation only
        try {
            if (getResources().getBoolean(R.bool.portrait_only)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        // set defaults
        if (nextStep == null)
            nextStep = "";

        currentStep = new String(nextStep);

        // Above Q background location can only be granted in system settings, so that step gets a
        // layout with a skip button; skipButton stays null for every other layout.
        if (currentStep.equals("location-background") && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            setContentView(R.layout.activity_permissions_with_skip);
            skipButton = findViewById(R.id.skip_button);
        } else {
            setContentView(R.layout.activity_permissions);
        }

        appIcon = findViewById(R.id.app_icon);
        titleView = findViewById(R.id.permission_title);
        subtitleView = findViewById(R.id.permission_subtitle);
        textView = findViewById(R.id.permission_text);
        actionButton = findViewById(R.id.permission_button);

        ConstraintLayout constraintLayout = findViewById(R.id.constraintLayout);
        // With edge-to-edge on, the whole layout is padded by the top and bottom system-bar
        // insets.
        ViewCompat.setOnApplyWindowInsetsListener(constraintLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, systemBars.bottom);
            return insets;
        });

        // Default label; the background step above Q and the finish step replace it below.
        actionButton.setText(R.string.ad_consent_button_text);

        // get total steps
        int totalSteps = 2;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            totalSteps++;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            totalSteps++;

        if (currentStep.equals("location")) {
            titleView.setText(R.string.onboarding_location);
            subtitleView.setText(String.format(getString(R.string.step_of), 1, totalSteps));
            textView.setText(R.string.onboarding_location_text_aurora);
        } else if (currentStep.equals("location-background")) {
            titleView.setText(R.string.onboarding_background_location);
            subtitleView.setText(String.format(getString(R.string.step_of), 2, totalSteps));

            String bgLocationDisclosure = getString(R.string.location_permission_disclosure_subtitle);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // The two paragraphs are joined with HTML line breaks, which Html.fromHtml turns
                // into real breaks further down.
                textView.setText(String.format("%s<br /><br />%s", bgLocationDisclosure, getString(R.string.onboarding_background_location_text_settings)));
                actionButton.setText(R.string.change_in_settings);
            } else {
                textView.setText(String.format("%s<br /><br />%s", bgLocationDisclosure, getString(R.string.onboarding_background_location_text_app)));
            }
        } else if (currentStep.equals("notifications")) {
            titleView.setText(R.string.onboarding_notifications);
            subtitleView.setText(String.format(getString(R.string.step_of), 3, totalSteps));
            textView.setText(R.string.onboarding_notifications_text_aurora);
        } else if (currentStep.equals("finish")) {
            titleView.setText(R.string.onboarding_complete);
            subtitleView.setText(R.string.app_name);
            textView.setText(R.string.onboarding_complete_text);
            actionButton.setText(R.string.finish_button);
        } else {
            titleView.setText(R.string.onboarding_welcome);
            subtitleView.setText(R.string.app_name);
            textView.setText(R.string.onboarding_welcome_text);
        }

        // replace URL placeholders
        try {
            // If the view holds anything other than a plain String, the cast throws, the exception
            // is caught and the placeholder stays in the text.
            textView.setText(((String) textView.getText()).replace("{PRIVACYURL}", "https://www.forecast-primary.example/privacy?t=an-fr-15"));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        // Parsing turns the step text into styled spans, including URLSpans, which the movement
        // method set next reacts to.
        textView.setText(Html.fromHtml(String.valueOf(textView.getText()), Html.FROM_HTML_MODE_COMPACT));
        // Link taps go to PrivacyPolicyLinkMethod instead of following the link's URL.
        textView.setMovementMethod(new PrivacyPolicyLinkMethod(this, this));

        // set actions
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCurrentPermission();
            }
        });

        // skip button only exists in the layout used above Android Q
        if (skipButton != null) {
            // add underline
            skipButton.setPaintFlags(skipButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the lock with requestCurrentPermission, so skip and the action button
                    // cannot both advance the flow.
                    if (permissionRequestInProgress) {
                        return;
                    }

                    permissionRequestInProgress = true;

                    // A skip is recorded as its own outcome, separate from the yes and no
                    // outcomes.
                    Onboarding.addPending("permission_background_location_new_skip");

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            advanceStep();
                        }
                    }, 100);
                }
            });
        }

        // disable back actions
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * An inner, non-static class: any subclass needs an enclosing PermissionConsentActivity
     * instance, which is why PrivacyPolicyLinkMethod calls outer.super().
     */
    public abstract class UrlLinkMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
            String url;

            try {
                // Only a finger lift is treated as a click; every other event goes to the
                // LinkMovementMethod handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts the touch point from view coordinates to text-layout coordinates by
                    // removing padding and adding the scroll offset, then the layout maps y to a
                    // line and x to a character offset.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // Example: a tap on the third character of a link finds that link's span at
                    // that offset; where spans overlap, only the first is used.
                    URLSpan[] link = text.getSpans(off, off, URLSpan.class);

                    if (link.length != 0) {
                        url = link[0].getURL();
                        onLinkClicked(url);
                    }
                } else {
                    return super.onTouchEvent(widget, text, event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every ACTION_UP is reported as consumed, including a tap outside any link or one
            // that threw.
            return true;
        }

        public abstract void onLinkClicked(String url);
    }
}
