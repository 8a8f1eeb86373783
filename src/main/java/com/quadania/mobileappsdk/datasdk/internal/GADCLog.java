/*
 * Logs errors with their stack trace under the fixed tag GiantSdkDC.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.util.Log;

public class GADCLog {
    private static final String TAG = "GiantSdkDC";

    public static void e(Throwable t, String msg) {
        Log.e(TAG, msg, t);
    }
}
