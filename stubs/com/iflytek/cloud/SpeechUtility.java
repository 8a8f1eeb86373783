/* Stand-in for iFlytek speech recognition (com.iflytek.cloud): the service, set up with "appid=...". */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;
	final String params;

	private SpeechUtility(String params) {
		this.params = params;
	}

	public static SpeechUtility createUtility(Context context, String params) {
		utility = new SpeechUtility(params);
		return utility;
	}

	static SpeechUtility getUtility() {
		return utility;
	}
}
