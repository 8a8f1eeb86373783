/*
 * Callback contract with separate success and error methods, each of which receives a Bundle.
 */
package com.evtatra.voicechat.callback;

import android.os.Bundle;

public interface VoiceToWordCallBackListener {

	public void onSuccess(Bundle bundle);

	public void onError(Bundle bundle);

}
