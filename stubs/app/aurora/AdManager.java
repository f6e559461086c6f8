// Stand-in for the app's ad and analytics layer (banner, interstitial and consent SDKs), which is not
// rebuilt here. It never shows an ad: every "should show" answers false, banners stay empty, and a
// flow that would wait for an ad to close is released at once through
// ListenerRegistry.notifyAdClosed().
// Logged events are kept in memory only.
package app.aurora;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdManager {

    private static AdManager instance;
    private final List<String> events = new ArrayList<>();

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public void setupBanner(RelativeLayout layout, Activity activity, int viewId) {}
    public void loadBanner(RelativeLayout layout, Activity activity, int viewId) {}
    public void showBanner(RelativeLayout layout, Activity activity, int viewId) {}
    public void showBanner() {}

    public void initialize(Activity activity) {}
    public void setActivity(Activity activity) {}
    public void prepare() {}
    public void loadAds() {}
    public void preloadAds() {}
    public void loadInterstitial(Activity activity, boolean force) {}

    public boolean shouldShowInterstitial(Activity activity, boolean force) { return false; }
    public boolean shouldShowAd(Activity activity, boolean force) { return false; }

    /** Would show an interstitial; the waiting screen is released at once. */
    public void showInterstitial(Activity activity) { ListenerRegistry.notifyAdClosed(); }
    /** False: no ad shows, so the caller does not wait. */
    public boolean showInterstitial(Activity activity, boolean force) { return false; }
    public void showPending(Activity activity) { ListenerRegistry.notifyAdClosed(); }
    public void showAd(Activity activity) { ListenerRegistry.notifyAdClosed(); }

    /** Logs the events that onboarding queued. */
    public void onStart(Activity activity) {
        for (String event : Onboarding.takePending()) logEvent(event);
    }
    public void onResume(Activity activity) {}
    public void onPause(Activity activity) {}
    public void pause(Activity activity) {}
    public void resume(Activity activity) {}
    public void onPauseAds(Activity activity) {}
    public void onResumeAds(Activity activity) {}

    public synchronized void logEvent(String event) { events.add(event); }

    public boolean canChangeConsent() { return false; }
    public void changeConsent(Activity activity, Runnable onDone) { activity.runOnUiThread(onDone); }

    public String getAaid() { return null; }
    public Iterable<String> getAdNetworks() { return Collections.emptyList(); }
}
