package com.evtatra.voicechat.util;

import android.util.Log;

/**
 * The library's log: debug, info and warning lines only when debug is on, errors always.
 */
public class VoiceChatLog {
	private static final String TAG = "VoiceChat";
	private static boolean debug = false;

	public static void setDebug(boolean flag) {
		debug = flag;
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (debug) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (debug) {
			Log.w(TAG, msg);
		}
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
