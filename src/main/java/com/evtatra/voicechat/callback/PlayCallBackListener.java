package com.evtatra.voicechat.callback;

public interface PlayCallBackListener {

	public void onStart();
	
	public void onCompleted();

	public void onPause();

	public void onResume();

	public void onStop();

	/**
	 * onError takes two ints, what and extra, with no range fixed here.
	 */
	public void onError(int what , int extra);
}
