package com.evtatra.voicechat.callback;

public interface TimeOutCallBackListsener {

	/**
	 * onTimeUp passes a total and onTimeRemain a remaining count, both as ints.
	 */
	public void onTimeUp(int totalTime);
	public void onTimeRemain(int remainTime);
}
