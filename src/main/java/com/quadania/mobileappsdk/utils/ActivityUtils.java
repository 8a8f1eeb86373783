/*
 * Locks an activity to landscape or portrait while letting the sensor choose between the two
 * opposite rotations of that orientation.
 */
package com.quadania.mobileappsdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ActivityUtils {
    public static void setRequestedOrientation(Activity activity, boolean isLandscape) {
        activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
