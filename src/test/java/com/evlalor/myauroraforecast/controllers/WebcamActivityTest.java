/*
 * Checks that the webcam screen posts its page with a metric flag taken from the unit setting and
 * with the saved custom location, and that resuming asks the page to refresh. A custom WebView
 * shadow records the URL and body passed to postUrl. open writes the unit preference before
 * building the activity, since the activity reads it during setup.
 */
package com.evlalor.myauroraforecast.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.CustomLocation;

import app.aurora.LocationHelper;
import app.aurora.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebcamActivityTest.PostingWebView.class)
public class WebcamActivityTest {

    /** Keeps what the page was posted with; Robolectric's WebView does not record posts. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both fields stay null until the activity calls postUrl.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // Decoded with the platform default charset; the asserted body is plain ASCII.
            postedData = new String(postData);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityController<WebcamActivity> open(String units) {
        // commit writes the value before returning, so it is in place when the activity is
        // created.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SettingsStore.UNIT_OF_MEASURE_KEY, units).commit();
        return Robolectric.buildActivity(WebcamActivity.class).setup();
    }

    @Test
    public void webcamsArePostedWithUnitsAndLocationThenRefreshed() {
        CustomLocation place = new CustomLocation();
        place.setLatitude(64.5);
        place.setLongitude(-21.25);
        LocationHelper.saveCustomLocation(context, place);
        ActivityController<WebcamActivity> controller = open("km");
        WebView webView = controller.get().findViewById(R.id.webView);
        PostingWebView posted = Shadow.extract(webView);

        assertEquals("https://www.skyvendor.example/faqs/aurora-webcams/index.php?noref=1", posted.postedUrl);
        // km gives metric=1, and the saved coordinates follow in the order latitude, then
        // longitude.
        assertEquals("metric=1&latitude=64.5&longitude=-21.25", posted.postedData);

        // A pause followed by a resume makes the activity load a javascript: URL that calls the
        // page's update function.
        controller.pause().resume();
        assertEquals("javascript:updateWebcams();", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void milesAreNotMetric() {
        PostingWebView posted = Shadow.extract(open("miles").get().findViewById(R.id.webView));
        // Only the first pair is checked: miles must give metric=0 whatever location is saved.
        assertEquals("metric=0", posted.postedData.split("&")[0]);
    }
}
