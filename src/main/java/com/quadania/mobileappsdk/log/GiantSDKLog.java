/*
 * A single shared logger that forwards to android.util.Log at debug, info and error levels.
 * String.valueOf turns a null message into "null", and the overloads without a tag use GiantSDK.
 */
package com.quadania.mobileappsdk.log;

import android.util.Log;

/** The SDK's log. */
public class GiantSDKLog {
    private static final String TAG = "GiantSDK";
    private static final GiantSDKLog instance = new GiantSDKLog();

    public static GiantSDKLog getInstance() {
        return instance;
    }

    public void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void d(String msg) {
        d(TAG, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void i(String msg) {
        i(TAG, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
