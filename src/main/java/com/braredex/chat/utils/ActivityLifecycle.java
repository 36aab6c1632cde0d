/*
 * Counts the activities between start and stop to log when the app enters and leaves the
 * foreground. init registers one instance with the Application, whose lifecycle callbacks then
 * keep the count.
 */
package com.braredex.chat.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Tracks whether the app is in the foreground by counting started activities.
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = ActivityLifecycle.class.getSimpleName();

    /**
     * Activities started but not yet stopped. Example: A starts (0 to 1, foreground), B starts
     * (2), A stops (1), B stops (0, background). Switching between activities never reaches 0,
     * because the next one starts before the last one stops.
     */
    private int startedActivities = 0;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycle());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The first started activity brings the app to the foreground.
        if (startedActivities++ == 0) {
            Log.d(TAG, "App in foreground");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The last stopped activity sends the app to the background.
        if (--startedActivities == 0) {
            Log.d(TAG, "App in background");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
