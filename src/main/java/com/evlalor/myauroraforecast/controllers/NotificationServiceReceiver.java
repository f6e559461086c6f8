/*
 * On any broadcast it receives, queues NotificationService as unique periodic work every 4 hours
 * under a fixed name. The UPDATE policy means a repeat broadcast updates the existing schedule
 * instead of adding a second one.
 */
package com.evlalor.myauroraforecast.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.util.concurrent.TimeUnit;

public class NotificationServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            WorkManager workManager = WorkManager.getInstance(context);

            PeriodicWorkRequest notificationServiceRequest =
                    new PeriodicWorkRequest.Builder(NotificationService.class, 4, TimeUnit.HOURS)
                            .addTag("com.evlalor.myauroraforecast_NotificationService")
                            .setBackoffCriteria(BackoffPolicy.LINEAR, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
                            .build();
            workManager.enqueueUniquePeriodicWork("com.evlalor.myauroraforecast_NotificationService", ExistingPeriodicWorkPolicy.UPDATE, notificationServiceRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
