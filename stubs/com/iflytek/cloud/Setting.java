/* Stand-in for iFlytek speech recognition (com.iflytek.cloud): its log switch. */
package com.iflytek.cloud;

public class Setting {
	static boolean showLog = true;

	public static void setShowLog(boolean show) {
		showLog = show;
	}
}
