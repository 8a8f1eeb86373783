package com.evvenia.gup.utils;

import android.content.Context;
import android.util.Log;

/**
 * The login channel's log. Typing the log command into the phone field turns the debug lines on.
 */
public class GLog {
    private static final String TAG = "giant";
    private static final String LOG_COMMAND = "*#giantlog#*";
    private static boolean debug;

    public static void setLogLevel(Context context, String input) {
        if (LOG_COMMAND.equals(input)) {
            debug = true;
        }
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
