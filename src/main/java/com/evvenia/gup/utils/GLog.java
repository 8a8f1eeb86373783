package com.evvenia.gup.utils;

import android.content.Context;
import android.util.Log;

/**
 * The login channel's log, silent until the log command is typed into the phone field.
 */
public class GLog {
    private static final String TAG = "giant";
    private static final String LOG_COMMAND = "*#giantlog#*";
    private static boolean enabled;

    public static void setLogLevel(Context context, String input) {
        if (LOG_COMMAND.equals(input)) {
            enabled = true;
        }
    }

    public static void e(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }
}
