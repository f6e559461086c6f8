/*
 * Handles a token refresh callback by requesting a new token on a worker thread, scoped "GCM" and
 * keyed by the google_app_id resource, then hands any non-empty token to two helpers.
 */
package com.evlalor.myauroraforecast.models;

import com.google.android.gms.iid.a;
import com.google.android.gms.iid.b;
import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.b.ae;

public class NotificationListenerService extends b {
    @Override
    public void onTokenRefresh() {
        System.err.println("Token refresh");
        // Declared final so the anonymous Runnable below can read it.
        final a instanceID = a.c(getApplicationContext());
        // Fetching the token blocks, so it runs on a background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = instanceID.a(getApplicationContext().getString(R.string.google_app_id), "GCM", null);
                    // Null or empty tokens are skipped, so the helpers only see real values.
                    if (token != null && token.length() > 0) {
                        ae.b(getApplicationContext(), token);
                        com.evlalor.myauroraforecast.b.a.b(getApplicationContext());
                    }
                } catch (Exception e) {
                    // Errors are only printed; nothing retries the fetch.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
