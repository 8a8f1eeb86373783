/*
 * Callback contract for a download's outcome: success with a Bundle, or failure with a status code
 * and a Bundle.
 */
package com.evtatra.voicechat.callback;

import android.os.Bundle;

public interface DownloadCallBackListener {

	public void onSuccess(Bundle bundle);

	public void onFailed(int statusCode, Bundle bundle);
}
