/*
 * Hooks into Robolectric's test lifecycle so that MainActivityTest.reset clears the app's statics
 * before every test method. The prepare and after hooks do nothing.
 */
package com.evlalor.myauroraforecast;

import android.app.Application;

import com.evlalor.myauroraforecast.controllers.MainActivityTest;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app's plain Application, named in robolectric.properties so that every test, in any order,
 * starts from the shared reset: the app's statics outlive a test in Robolectric's sandbox.
 */
public class TestApplication extends Application implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        try {
            MainActivityTest.reset();
        } catch (Exception e) {
            // reset declares checked exceptions that beforeTest cannot throw, so they are rethrown
            // wrapped.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
