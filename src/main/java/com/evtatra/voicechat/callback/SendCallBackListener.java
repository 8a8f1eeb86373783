/*
 * Single-method callback that reports the result of a send as a status code plus a Bundle.
 */
package com.evtatra.voicechat.callback;

import android.os.Bundle;

public interface SendCallBackListener {

	public void onSend(int statusCode, Bundle bundle);

}
