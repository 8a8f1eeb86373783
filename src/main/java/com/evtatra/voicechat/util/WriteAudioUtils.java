/*
 * Converts a stored WAV recording into text with one shared speech recognizer and reports the
 * outcome to a caller's Handler. initRecognizer must run first to create and configure that
 * recognizer. sendAudio2Server then reads the file on a pool thread, splits it into 1280-byte
 * chunks, streams them in, and waits for listener callbacks. A static busy flag lets only one
 * conversion run at a time, so a request made during another gets an immediate error. Every reply
 * carries the id in its Bundle, with what=1 and "words" on success, or what=0 and "error" on
 * failure.
 */
package com.evtatra.voicechat.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.evtatra.voicechat.vcinterface.VoiceChatInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WriteAudioUtils {

	/**
	 * Shared recognizer created once by initRecognizer; sendAudio2Server uses it directly, so
	 * initRecognizer must be called before any conversion.
	 */
	static SpeechRecognizer mIat = null;
	private static InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			VoiceChatLog.d("SpeechRecognizer init() code = " + code);
		}
	};

	/**
	 * Only the first call creates and configures the recognizer; later calls keep it but still
	 * clear isConverting, which unblocks a conversion that never reported back.
	 */
	public static void initRecognizer(Context context) {
		if(mIat == null){
			mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
			mIat.setParameter("timeout", "10000");
			mIat.setParameter("domain", "iat");
			mIat.setParameter("accent", "mandarin");
			mIat.setParameter("language", "zh_cn");
			mIat.setParameter("audio_source", "-1");
			mIat.setParameter("asr_ptt", "1");
			mIat.setParameter("sample_rate", "8000");
			mIat.setParameter("result_type", "json");
		}

		isConverting = false;
	}
	
	/**
	 * Cleared only by onError, by the final onResult, by an unreadable file, by a failed write, or by
	 * initRecognizer.
	 */
	static boolean isConverting = false; // 因为这是个共用的实体，所以不能交叉使用，等待上一次使用完毕，否则丢弃
	/**
	 * The id selects the file VOICE_DATA_DIR + id + ".wav" and is echoed in every reply. The busy
	 * rejection is sent on the caller's thread, while all other replies come from the worker or
	 * the listener.
	 */
	public static void sendAudio2Server(final long id, final Handler handler) {
		if(isConverting){
			Bundle params = new Bundle();
			params.putLong("id", id);
			Message msg = new Message();
			msg.setData(params);
			params.putString("error", "请等待前一个语音转换结束！！");
			msg.what = 0;
			handler.sendMessage(msg);
		}else {
			// Set before the task is queued, so a second call arriving before the worker starts is
			// still rejected.
			isConverting = true;
			ThreadPoolManager.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					String fileName = FileUtils.VOICE_DATA_DIR + id + ".wav";
					
					// One Bundle and Message serve every outcome of this conversion, and each path
					// sends it at most once.
					final Bundle params = new Bundle();
					params.putLong("id", id);
					final Message msg = new Message();
					msg.setData(params);
					RecognizerListener convertListener = new RecognizerListener() { 
						
						// Joins partial results across onResult calls; for example, "ab" followed
						// by "cd" with isLast set on the second reports "abcd".
						String convertResult = "";
						@Override
						public void onBeginOfSpeech() {
						}

						@Override
						public void onEndOfSpeech() {
							VoiceChatLog.d("convert onEndOfSpeech");
						}

						@Override
						public void onError(SpeechError error) {
							VoiceChatLog.d("convert error :" + error.getPlainDescription(true));
							params.putString("error", error.getPlainDescription(true));
							msg.what = 0;
							handler.sendMessage(msg);
							isConverting = false;
						}

						@Override
						public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
						}

						@Override
						public void onResult(RecognizerResult results, boolean isLast) {
							convertResult += VoiceChatInterface.getRecognizerStr(results);
							if (isLast) {
								VoiceChatLog.d("convert result :" + convertResult);
								params.putString("words", convertResult);
								msg.what = 1;
								handler.sendMessage(msg);
								isConverting = false;
							}
						}

						@Override
						public void onVolumeChanged(int volume, byte[] arg1) {
						}
					};
					// Null means the file could not be opened.
					byte[] audio = readFile(fileName);
					if (audio == null) {
						params.putString("error", "文件不存在");
						msg.what = 0;
						handler.sendMessage(msg);
						isConverting = false;
						return;
					}
					// For example, a 3000-byte file becomes chunks of 1280, 1280 and 440 bytes.
					ArrayList<byte[]> buffers = splitBuffer(audio, audio.length, 1280);
					// The session must be started before any chunk is written. After the loop,
					// stopListening ends the input, and the text arrives later through
					// convertListener, which clears the busy flag.
					mIat.startListening(convertListener);
					for (int i = 0; i < buffers.size(); i++) {
						int rst = mIat.writeAudio(buffers.get(i), 0, buffers.get(i).length);
						// A non-zero return code counts as failure, so the session is stopped and
						// the remaining chunks are dropped.
						if(rst!=0){
							mIat.stopListening();
							VoiceChatLog.d("writeAudio error :" + rst);
							params.putString("error", "发送语音数据失败");
							msg.what = 0;
							handler.sendMessage(msg);
							isConverting = false;
							return;
						}
					}
					mIat.stopListening();
					VoiceChatLog.d("convert voice to word end");
				}
			});
		}
	}

	/**
	 * Sizes the array from available() and fills it with one read. On any exception it logs the
	 * stack trace and returns null if the stream never opened, or the allocated array if a later
	 * step failed. The stream is closed in every case.
	 */
	public static byte[] readFile(String fileName) {
		byte[] buffer = null;
		InputStream in = null;
		File file = new File(fileName);
		try {
			in = new FileInputStream(file);
			buffer = new byte[in.available()];
			in.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer;
	}

	/**
	 * Returns an empty list when spsize or length is non-positive, buffer is null, or buffer is
	 * shorter than length. Otherwise it copies the first length bytes into consecutive chunks,
	 * where only the last chunk may be shorter than spsize.
	 */
	public static ArrayList<byte[]> splitBuffer(byte[] buffer, int length, int spsize) {
		ArrayList<byte[]> array = new ArrayList<byte[]>();
		if (spsize <= 0 || length <= 0 || buffer == null || buffer.length < length)
			return array;
		int size = 0;
		while (size < length) {
			int left = length - size;
			// When exactly spsize bytes remain, the else branch takes them as the final chunk.
			if (spsize < left) {
				byte[] sdata = new byte[spsize];
				System.arraycopy(buffer, size, sdata, 0, spsize);
				array.add(sdata);
				size += spsize;
			} else {
				byte[] sdata = new byte[left];
				System.arraycopy(buffer, size, sdata, 0, left);
				array.add(sdata);
				size += left;
			}
		}
		return array;
	}

	/**
	 * Applies the parameters and writes the chunks in order, but neither starts nor stops
	 * listening, so the caller must open and close the session around it.
	 */
	public static void writeAudio(ArrayList<byte[]> buffers, SpeechRecognizer iat) {
		iat.setParameter("domain", "iat");
		iat.setParameter("language", "zh_cn");
		iat.setParameter("audio_source", "-1");
		iat.setParameter("sample_rate", "8000");
		for (int i = 0; i < buffers.size(); i++) {
			iat.writeAudio(buffers.get(i), 0, buffers.get(i).length);
		}
	}
}
