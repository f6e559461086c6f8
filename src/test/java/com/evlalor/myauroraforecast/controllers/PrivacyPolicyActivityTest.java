/*
 * Opens the privacy policy screen, checks the page it loaded, then hands its WebViewClient two
 * link requests. The consent link is handled inside the app. The outside link is passed to the
 * system as a view intent. request builds a minimal WebResourceRequest for the given URL: a
 * main-frame GET made with a gesture and without headers.
 */
package com.evlalor.myauroraforecast.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.evlalor.myauroraforecast.R;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    private static WebResourceRequest request(String url) {
        // Only getUrl varies; the other methods return the fixed values of an ordinary tapped
        // link.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void privacyPageLoadsAndHandlesItsLinks() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // the ad layer stand-in offers no consent form, so the page gets no consent link
        assertEquals("https://www.skyvendor.example/privacy?t=an-fr-15", shadowOf(webView).getLastLoadedUrl());

        // True means the client handled the URL itself instead of letting the WebView load it;
        // afterwards the completed-progress view must be visible.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://www.skyvendor.example/skyvendor-changeuserconsent")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarComplete).getVisibility());

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://example.org/terms")));
        // The outside link leaves the WebView and reaches the system as an ACTION_VIEW intent
        // carrying the same URL.
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/terms", outside.getDataString());
    }
}
