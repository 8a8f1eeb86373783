/*
 * Single-method callback that is handed one integer total time.
 */
package com.evtatra.voicechat.callback;

public interface StopCallBackListener {
	public void totalTime(int totalTime);
}
