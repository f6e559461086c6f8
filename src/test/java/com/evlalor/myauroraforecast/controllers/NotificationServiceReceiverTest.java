/*
 * Checks that resuming an activity leads to exactly one unique WorkManager entry tagged with the
 * work name, and that a second resume keeps that same entry rather than adding another.
 * startWorkManager installs a WorkManager whose internal tasks run inline on the calling thread
 * and whose workers run on an executor the caller supplies; NotificationServiceTest reuses it with
 * a real thread. After each resume the main looper is idled so that what onResume posted has run
 * before the work list is queried.
 */
package com.evlalor.myauroraforecast.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aurora.ResumeHandler;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceReceiverTest {
    /**
     * Used both as the unique-work name for the lookup and as the tag the enqueued request must
     * carry.
     */
    static final String WORK = "com.evlalor.myauroraforecast_NotificationService";

    /**
     * A fresh WorkManager for this test's application (work-testing 2.8.1 is not served): its own
     * tasks run at once, workers on the given executor. Robolectric leaves the manifest's default
     * process name unset, so it is named here, or WorkManager takes this for a secondary process.
     */
    static WorkManager startWorkManager(Executor workers) {
        Context context = RuntimeEnvironment.getApplication();
        // Runnable::run makes WorkManager's own tasks synchronous, so the enqueue is recorded when
        // it returns and the get() calls on the query futures below do not wait on another thread.
        Configuration configuration = new Configuration.Builder().setDefaultProcessName(context.getPackageName()).setExecutor(workers).setTaskExecutor(Runnable::run).build();
        // setDelegate replaces any instance left by an earlier test in this JVM, so getInstance on
        // the next line returns the one just configured.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        return WorkManager.getInstance(context);
    }

    @Test
    public void resumeEnqueuesOnePeriodicWorker() throws Exception {
        // An executor that drops every task means the worker never runs, so the entry stays
        // enqueued and listable.
        WorkManager workManager = startWorkManager(command -> { });   // the worker itself is not run here
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        ResumeHandler.onResume(activity);
        // Runs whatever onResume posted to the main looper, so the query sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
        List<WorkInfo> first = workManager.getWorkInfosForUniqueWork(WORK).get();
        assertEquals(1, first.size());
        assertTrue(first.get(0).getTags().contains(WORK));

        // each resume sends the broadcast again: the same work is updated, not doubled
        ResumeHandler.onResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        List<WorkInfo> again = workManager.getWorkInfosForUniqueWork(WORK).get();
        assertEquals(1, again.size());
        // Equal ids show the second resume kept the existing request instead of creating a new
        // one.
        assertEquals(first.get(0).getId(), again.get(0).getId());
    }
}
