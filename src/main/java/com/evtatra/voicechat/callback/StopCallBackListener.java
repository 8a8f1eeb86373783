package com.evtatra.voicechat.callback;

public interface StopCallBackListener {
	/**
	 * totalTime is an int with no unit fixed by this interface.
	 */
	public void totalTime(int totalTime);
}
