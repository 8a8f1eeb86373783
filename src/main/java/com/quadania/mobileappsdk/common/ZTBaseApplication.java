/*
 * Tracks the app's activities through lifecycle callbacks registered in onCreate. It keeps a list
 * of activities created and not yet destroyed, and a count of those started. clearActivity
 * compares that list with the activity IZTLibBase holds. getInstance is null until onCreate has
 * run.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quadania.mobileappsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** The app's Application: counts started activities and closes the SDK's screens on demand. */
public class ZTBaseApplication extends Application {
    private static ZTBaseApplication instance;
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Incremented on each start and decremented on each stop; the callbacks run on the main
     * thread.
     */
    private int appCount;

    public static ZTBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added on create and removed on destroy, so the list holds only activities that
                // are still alive.
                activities.add(activity);
            }

            public void onActivityStarted(Activity activity) {
                appCount++;
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                appCount--;
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /** Number of activities started and not stopped. */
    public int getAppCount() {
        return appCount;
    }

    /** Finishes every open activity except the one that holds the SDK (the game's). */
    public void clearActivity() {
        // With no SDK instance the host is null, and every tracked activity is finished.
        Object host = IZTLibBase.getInstance() == null ? null : IZTLibBase.getInstance().getContext();
        // Iterates over a copy so that removals from the list during the loop cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != host) {
                activity.finish();
            }
        }
    }
}
