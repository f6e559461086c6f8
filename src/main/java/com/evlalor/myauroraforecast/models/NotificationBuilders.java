/*
 * Creates a Notification.Builder bound to a channel id; that constructor needs Android 8.0 or
 * later.
 */
package com.evlalor.myauroraforecast.models;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilders {

    public static Notification.Builder createNotificationBuilder(final Context context, final String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
