/*
 * On each activity resume, sends an explicit broadcast that asks NotificationServiceReceiver to
 * start the notification work.
 */
package aurora;

import android.app.Activity;
import android.content.Intent;

import com.evlalor.myauroraforecast.controllers.NotificationServiceReceiver;

/**
 * Starts the background location work on each resume: NotificationServiceReceiver enqueues the
 * periodic NotificationService worker.
 */
public class ResumeHandler {

    public static void onResume(Activity activity) {
        Intent intent = new Intent("com.evlalor.myauroraforecast.START_NOTIFICATION_SERVICE");
        // setClass makes the intent explicit, so only that receiver gets it, whatever else listens
        // for the action.
        intent.setClass(activity, NotificationServiceReceiver.class);
        activity.sendBroadcast(intent);
    }
}
