/*
 * Single-method callback that receives a volume reading as a double.
 */
package com.evtatra.voicechat.callback;

public interface VolumeCallBackListener {

	public void onVolume(double volume);
}
