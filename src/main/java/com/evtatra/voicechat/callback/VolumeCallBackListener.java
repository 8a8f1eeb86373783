package com.evtatra.voicechat.callback;

public interface VolumeCallBackListener {

	/**
	 * volume is a double; this interface fixes no range for it.
	 */
	public void onVolume(double volume);
}
