/*
 * Opens PrivacyPolicyActivity for any link tapped in the consent text; the tapped URL is not used,
 * and a failed launch is only logged.
 */
package com.evlalor.myauroraforecast.controllers;

import android.app.Activity;
import android.content.Intent;

class PrivacyPolicyLinkMethod extends PermissionConsentActivity.UrlLinkMovementMethod {
    final PermissionConsentActivity owner;
    final Activity activity;

    PrivacyPolicyLinkMethod(PermissionConsentActivity outer, Activity activity) {
        outer.super();
        owner = outer;
        this.activity = activity;
    }

    @Override
    public void onLinkClicked(String url) {
        try {
            Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
