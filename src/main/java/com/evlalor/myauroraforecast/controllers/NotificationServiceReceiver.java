package com.evlalor.myauroraforecast.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c2.g0_2;
import c2.i_2;
import c2.p0_2;

import java.util.concurrent.TimeUnit;

public class NotificationServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Each broadcast rebuilds a 4-hour periodic request for NotificationService with a
            // 10,000 ms linear backoff. The same name string is used on the request and in the
            // enqueue call.
            p0_2 workManager = p0_2.e(context);

            g0_2 notificationServiceRequest =
                    new g0_2.a_2(NotificationService.class, 4, TimeUnit.HOURS)
                            .a("com.evlalor.myauroraforecast_NotificationService")
                            .i(c2.a_2.LINEAR, 10000, TimeUnit.MILLISECONDS)
                            .b();
            workManager.d("com.evlalor.myauroraforecast_NotificationService", i_2.UPDATE, notificationServiceRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
