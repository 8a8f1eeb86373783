/*
 * Wraps one MediaPlayer at a time. startPlay releases any earlier player, then builds, prepares
 * and starts a new one. Completion, error and stopPlay each release the player back to null. The
 * volume field outlives every player and is applied to each new one, while release clears the
 * pause flag. Listener calls come after the release, so a listener that starts the next file gets
 * a fresh player.
 */
package com.evtatra.voicechat.amr;

import android.media.MediaPlayer;

import com.evtatra.voicechat.callback.PlayCallBackListener;
import com.evtatra.voicechat.contants.StatusCode;
import com.evtatra.voicechat.util.VoiceChatLog;

/**
 * Plays one voice file at a time and reports start, completion, pause, resume, stop and errors to
 * its listener.
 */
public class AmrPlayer {
	private MediaPlayer mediaPlayer;
	private PlayCallBackListener listener;
	/**
	 * Set only by pausePlay and cleared by resumePlay and release, so isPause is false after any
	 * end, failure or stop.
	 */
	private boolean pause = false;
	private float volume = 1.0f;

	public void setPlayCallBackListener(PlayCallBackListener listener) {
		this.listener = listener;
	}

	public void setVolume(float volume) {
		this.volume = volume;
		// With no player, the value only waits in the field for the next startPlay.
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(volume, volume);
		}
	}

	/** Plays the file, ending what played before; returns its duration in ms, 0 on failure. */
	public int startPlay(String path) {
		// Frees the earlier player without calling onStop, so two files never play at once.
		release();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					release();
					if (listener != null) {
						listener.onCompleted();
					}
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					release();
					if (listener != null) {
						listener.onError(what, extra);
					}
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			mediaPlayer.setDataSource(path);
			mediaPlayer.setVolume(volume, volume);
			// Blocks this thread until the file is ready; a missing or unreadable file throws into
			// the catch.
			mediaPlayer.prepare();
			mediaPlayer.start();
			if (listener != null) {
				listener.onStart();
			}
			return mediaPlayer.getDuration();
		} catch (Exception e) {
			VoiceChatLog.e("AmrPlayer startPlay " + path, e);
			release();
			if (listener != null) {
				listener.onError(StatusCode.PLAY_FAILED, 0);
			}
			return 0;
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public boolean isPause() {
		return pause;
	}

	public int getCurrentPosition() {
		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

	public void pausePlay() {
		if (isPlaying()) {
			mediaPlayer.pause();
			pause = true;
			if (listener != null) {
				listener.onPause();
			}
		}
	}

	public void resumePlay() {
		// A finished player has already been released, so resuming needs both a live player and an
		// earlier pause.
		if (mediaPlayer != null && pause) {
			mediaPlayer.start();
			pause = false;
			if (listener != null) {
				listener.onResume();
			}
		}
	}

	public void stopPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			release();
			if (listener != null) {
				listener.onStop();
			}
		}
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		pause = false;
	}
}
