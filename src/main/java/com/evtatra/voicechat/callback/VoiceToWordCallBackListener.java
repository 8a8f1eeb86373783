package com.evtatra.voicechat.callback;

import android.os.Bundle;

public interface VoiceToWordCallBackListener {

	public void onSuccess(Bundle bundle);

	/**
	 * onError gets only a Bundle, with no status code as in the download and send listeners.
	 */
	public void onError(Bundle bundle);

}
