/*
 * A WorkManager worker that keeps a low-power fused location subscription running across runs and
 * hands each fix to LocationHelper.applyLocation. The client, request, callback and last-update
 * time are static, so they outlive one worker instance and later runs share them. doWork
 * subscribes again only when there is no client, or when no update has come for 24,000,000 ms (400
 * minutes). It then waits 9 seconds and reports success.
 */
package com.evlalor.myauroraforecast.controllers;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.aurora.LocationHelper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

public class NotificationService extends Worker {
    private Context context;
    private static FusedLocationProviderClient locationClient;
    private static LocationRequest locationRequest;
    private static LocationCallback locationCallback;
    /**
     * Volatile because the callback writes it on the main looper while doWork reads it on the
     * worker's thread.
     */
    private static volatile long lastUpdateTime;
    public NotificationService(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        // For example, with the last update at 10:00, a run at 16:30 keeps the subscription, while
        // a run at 16:41 is past the 400-minute limit and subscribes again.
        if (locationClient == null || lastUpdateTime <= System.currentTimeMillis() - 24000000) {
            try {
                if (locationClient != null) {
                    // The old callback is removed first, so the old and new subscriptions never
                    // deliver fixes at the same time.
                    locationClient.removeLocationUpdates(locationCallback);
                    locationClient = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try{
                scheduleLocationUpdate(context);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        try {
            Thread.sleep(9000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success is returned whatever happened above, so this worker never asks WorkManager for a
        // retry or backoff.
        return ListenableWorker.Result.success();
    }

    private void scheduleLocationUpdate(final Context context) {
        // Set when subscribing, so a subscription that never delivers is still replaced once 400
        // minutes have passed.
        lastUpdateTime = System.currentTimeMillis();
        locationClient = LocationServices.getFusedLocationProviderClient(context);
        final long interval = 120000;
        // With a 2-minute base: about 96 minutes between updates, at least 24 minutes apart, and
        // up to 192 minutes of batching delay.
        locationRequest = new LocationRequest.Builder(Priority.PRIORITY_LOW_POWER, interval*48)
                .setMinUpdateIntervalMillis(interval*12)
                .setMaxUpdateDelayMillis(interval*96)
                .build();
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                try {
                    LocationHelper.applyLocation(location, context, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lastUpdateTime = System.currentTimeMillis();
            }
        };

        try {
            // Fixes are delivered on the main looper. If permission is missing, a
            // SecurityException is caught, but locationClient and lastUpdateTime are already set,
            // so later runs do not subscribe again until the 400 minutes pass.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
