/*
 * The single test builds a device's state before launch: providers, process name, permissions and
 * finished onboarding. It then resolves and starts the launcher activity, delivers a location fix
 * and waits with MainActivityTest.waitUntil until kpShown holds. Finally it collects text through
 * visibleText, a depth-first walk that skips hidden subtrees, and renders the decor view into a
 * PNG.
 */
package com.evlalor.myauroraforecast;

import static com.evlalor.myauroraforecast.controllers.MainActivityTest.kpShown;
import static com.evlalor.myauroraforecast.controllers.MainActivityTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.evlalor.myauroraforecast.controllers.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.aurora.ForecastService;
import app.aurora.Onboarding;

/**
 * The README's start, not a test: `mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * Maven starts the stand-in servers; this launches the app from its launcher intent on a device
 * where the user went through the onboarding once (location allowed), delivers a device location
 * fix, waits for the first forecast, then prints the text of the screen on top and writes its
 * screenshot to screenshots/start.png in the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        app.getApplicationInfo().processName = app.getPackageName();   // a device's default; Robolectric leaves it null
        // InitializationProvider is created only after the process name is set, so the
        // initializers it runs read the package name instead of null.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // Grants the permissions that a user who allowed location during onboarding would hold,
        // before any activity asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        Onboarding.markOnboardingComplete(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is resolved from the launch intent's component, so the test starts
        // whichever activity the manifest marks as launcher. The cast to MainActivity below
        // assumes it is MainActivity.
        Activity top = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Where the device is: Reykjavik, as the location provider reports it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(64.1466);
        fix.setLongitude(-21.9426);
        fix.setTime(System.currentTimeMillis());
        // The fix is delivered only after the activity is set up, so location listeners the
        // running app registered can receive it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the main looper until the Now tab shows a Kp value and a finished probability
        // sentence. It throws after 30 s.
        waitUntil(() -> kpShown((MainActivity) top));

        View root = top.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        visibleText(root, text);
        System.out.println("\n== On top: " + top.getClass().getSimpleName() + "\n" + text);

        // The bitmap takes the decor view's laid-out size, which the configured
        // w411dp-h891dp-xhdpi screen determines. NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The four getParentFile calls climb from the class file through its three package folders
        // to the root of the compiled test classes. That root's parent is the build folder.
        File classes = new File(AppStart.class.getResource("AppStart.class").toURI()).getParentFile().getParentFile().getParentFile().getParentFile();
        File png = new File(classes.getParentFile(), "screenshots/start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png + "\n");
        // Cancels the forecast timers so they stop running once the screenshot is written.
        ForecastService.cancelTimers();
    }

    private static void visibleText(View view, StringBuilder out) {
        // A view counts only if it and its ancestors are shown and part of it lies on screen.
        // Returning here also skips all children of a hidden group.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Only TextViews with non-empty text are printed, each indented on its own line, in tree
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleText(((ViewGroup) view).getChildAt(i), out);
    }
}
