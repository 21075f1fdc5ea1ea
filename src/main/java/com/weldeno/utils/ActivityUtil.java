/*
 * Tracks the most recently created or resumed Activity through lifecycle callbacks registered on
 * the Application. The activity is held weakly, so it can still be collected. getCurrentActivity
 * returns null in three cases: before init, after the tracked activity is destroyed, or once it
 * has been collected.
 */
package com.weldeno.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 跟踪当前显示的 Activity
 */
public class ActivityUtil {
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static Application.ActivityLifecycleCallbacks callbacks;

    public static void init(Application application) {
        // A repeated init unregisters the earlier callbacks first, so two sets never update
        // current at once.
        if (callbacks != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clearing only on a match keeps a newer activity when an older one is destroyed
                // later. For example, if A starts B and B resumes, and then A is destroyed,
                // current stays B.
                if (current.get() == activity) {
                    current = new WeakReference<>(null);
                }
            }
        };
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public static Activity getCurrentActivity() {
        return current.get();
    }
}
