/*
 * Stand-in for iFlytek speech recognition (com.iflytek.cloud): a dictation session over audio
 * written to it (16-bit little-endian PCM at the "sample_rate" parameter). Its words are computed
 * from the samples: each stretch of sound (100 ms frames louder than the noise floor) is one word,
 * the digit of its pitch in hundreds of Hz (zero crossings), e.g. a 300 Hz tone reads "三".
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
	/** Codes: no app id set up, not listening, no speech heard. */
	static final int ERROR_NO_APPID = 10111, ERROR_NOT_LISTENING = 21004, ERROR_NO_SPEECH = 10118;

	private final Map<String, String> params = new HashMap<>();
	private RecognizerListener listener;
	private ByteArrayOutputStream audio;
	private int sessions = 0;

	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (initListener != null) {
			initListener.onInit(hasAppId() ? 0 : ERROR_NO_APPID);
		}
		return recognizer;
	}

	private static boolean hasAppId() {
		SpeechUtility u = SpeechUtility.getUtility();
		return u != null && u.params.matches(".*appid=[^,=]+.*");
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public int startListening(RecognizerListener listener) {
		if (!hasAppId()) {
			return ERROR_NO_APPID;
		}
		this.listener = listener;
		audio = new ByteArrayOutputStream();
		listener.onBeginOfSpeech();
		return 0;
	}

	public int writeAudio(byte[] data, int offset, int length) {
		if (audio == null) {
			return ERROR_NOT_LISTENING;
		}
		audio.write(data, offset, length);
		return 0;
	}

	/** Ends the audio and answers the listener: one final result, or an error when nothing was said. */
	public void stopListening() {
		if (audio == null) {
			return;
		}
		byte[] pcm = audio.toByteArray();
		audio = null;
		listener.onEndOfSpeech();
		JSONArray ws = words(pcm);
		if (ws.length() == 0) {
			listener.onError(new SpeechError(ERROR_NO_SPEECH, "没有检测到说话"));
			return;
		}
		try {
			JSONObject result = new JSONObject().put("sn", ++sessions).put("ls", true).put("bg", 0).put("ed", 0)
					.put("ws", ws);
			listener.onResult(new RecognizerResult(result.toString()), true);
		} catch (JSONException e) {
			listener.onError(new SpeechError(ERROR_NO_SPEECH, e.getMessage()));
		}
	}

	private JSONArray words(byte[] pcm) {
		String rateParam = params.get("sample_rate");
		int rate = rateParam == null ? 16000 : Integer.parseInt(rateParam);
		int frame = rate / 10;
		int samples = pcm.length / 2;
		JSONArray ws = new JSONArray();
		int start = -1, crossings = 0;
		for (int f = 0; f * frame < samples; f++) {
			int end = Math.min(samples, (f + 1) * frame);
			double energy = 0;
			int frameCrossings = 0;
			for (int i = f * frame; i < end; i++) {
				int s = sample(pcm, i);
				energy += (double) s * s;
				if (i > f * frame && (s >= 0) != (sample(pcm, i - 1) >= 0)) {
					frameCrossings++;
				}
			}
			boolean loud = Math.sqrt(energy / (end - f * frame)) > 500;
			if (loud) {
				if (start < 0) {
					start = f * frame;
					crossings = 0;
				}
				crossings += frameCrossings;
			}
			if (start >= 0 && (!loud || end == samples)) {
				int last = loud ? end : f * frame;
				double pitch = crossings * (double) rate / (2.0 * (last - start));
				try {
					ws.put(new JSONObject().put("bg", start * 1000L / rate).put("cw",
							new JSONArray().put(new JSONObject().put("sc", 0).put("w",
									DIGITS[(int) (Math.round(pitch / 100) % 10)]))));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				start = -1;
			}
		}
		return ws;
	}

	private static int sample(byte[] pcm, int i) {
		return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
	}
}
