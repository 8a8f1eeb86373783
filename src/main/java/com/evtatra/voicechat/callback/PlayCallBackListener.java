/*
 * Callback contract for playback lifecycle events (start, pause, resume, stop, completion) and for
 * errors reported as two integer codes.
 */
package com.evtatra.voicechat.callback;

public interface PlayCallBackListener {

	public void onStart();
	
	public void onCompleted();

	public void onPause();

	public void onResume();

	public void onStop();

	public void onError(int what , int extra);
}
