package com.evtatra.voicechat.callback;

public interface TimeOutCallBackListener {

	/**
	 * onTimeUp passes StatusCode.RECORD_TIMEUP and onTimeRemain the seconds left, both as ints.
	 */
	public void onTimeUp(int statusCode);
	public void onTimeRemain(int remainTime);
}
