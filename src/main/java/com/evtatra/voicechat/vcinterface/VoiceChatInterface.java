/*
 * Static voice-message facade that records microphone audio, turns it into AMR files, uploads and
 * downloads them by id, plays them through one shared player, and can send kept WAV copies to
 * speech recognition. initWithGameId must run first, because it sets the context, timer, audio
 * manager, data directory and ids that the other methods read. A message moves through fixed file
 * names: beginRecordingOnMoreThan10s starts the recorder and two timer tasks,
 * stopAudioOnCompletion turns RecordAudio.wav into RecordAudioBak.amr/.wav, and
 * sendAudioOnCompletion renames those to timestamped files and uploads them. Background work
 * reports back through Handlers on the main looper, whose message codes are mapped to StatusCode
 * values and listener calls. All state is in static fields shared by every caller.
 */
package com.evtatra.voicechat.vcinterface;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.evtatra.voicechat.amr.AmrPlayer;
import com.evtatra.voicechat.amr.AmrRecorder;
import com.evtatra.voicechat.amr.ExtAudioRecorder;
import com.evtatra.voicechat.callback.DownloadCallBackListener;
import com.evtatra.voicechat.callback.PlayCallBackListener;
import com.evtatra.voicechat.callback.SendCallBackListener;
import com.evtatra.voicechat.callback.StopCallBackListener;
import com.evtatra.voicechat.callback.TimeOutCallBackListener;
import com.evtatra.voicechat.callback.VoiceToWordCallBackListener;
import com.evtatra.voicechat.callback.VolumeCallBackListener;
import com.evtatra.voicechat.contants.StatusCode;
import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.network.DownloadVoice;
import com.evtatra.voicechat.network.GetVoiceServerIp;
import com.evtatra.voicechat.network.UploadVoice;
import com.evtatra.voicechat.util.FileUtils;
import com.evtatra.voicechat.util.JsonParser;
import com.evtatra.voicechat.util.SortUtil;
import com.evtatra.voicechat.util.ThreadPoolManager;
import com.evtatra.voicechat.util.VoiceChatLog;
import com.evtatra.voicechat.util.WriteAudioUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatInterface {
	/**
	 * Set by initWithGameId and passed on to the speech utility, the recognizer and each
	 * UploadVoice.
	 */
	static Context context;

	static ExtAudioRecorder extRecorderInstance;
	static AmrPlayer playerInstance;
	static AmrRecorder recorderInstance;

	static UploadVoice uploadInstance;
	static DownloadVoice downloadInstance;
	static GetVoiceServerIp getIpInstance;

	static AudioManager audioManager;

	/**
	 * Seconds counted for the current recording. The timer thread increments it, stop and cancel
	 * read and reset it, and a restart also resets it.
	 */
	static int time;
	static String appName;
	static String appVer;

	/**
	 * One Timer created by the first init call. Its single thread runs both per-recording tasks,
	 * and clearTimerTask cancels the tasks without stopping the timer.
	 */
	static Timer timer;
	static boolean isRecord;
	static TimerTask timerTask;
	static TimerTask soundMeterTimerTask;

	/**
	 * Decides whether a successful upload keeps its WAV as <id>.wav or deletes it, and
	 * convertVoice2Word refuses to run while this is false.
	 */
	static boolean isVoice2WordOpen = false;
	static String strAppID = "";

	/*
	 * 初始化语音目录、播放器和录音器，并获取语音服务器地址
	 */
	public static boolean initWithGameId(Context con, int GID, int ZID, int UID, String clientName, String clientVer) {
		context = con;
		appName = clientName;
		appVer = clientVer;
		if (null == timer) {
			timer = new Timer();
		}
		audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);

		// The data path must be set before deleteFileByThread below, which checks FileUtils.isInit
		// and reads VOICE_DATA_DIR.
		FileUtils.initDataPath(con);

		VoiceMessageParam.GameID = GID;
		VoiceMessageParam.ZoneID = ZID;
		VoiceMessageParam.UserID = UID;

		// The timer, player and recorder are created once and reused across repeated init calls.
		if (null == playerInstance) {
			playerInstance = new AmrPlayer();
		}
		
		if (null == extRecorderInstance){
			extRecorderInstance = ExtAudioRecorder.getInstance(false);
		}

		if (getIpInstance == null) {
			getIpInstance = new GetVoiceServerIp(GID, ZID, appName, appVer);
		}
		// The server-address task is created only once but is submitted on every init call, so
		// each init fetches the address again in the background. Send and download return a no-IP
		// status until voiceIp and voicePort are filled.
		ThreadPoolManager.getInstance().execute(getIpInstance);

		deleteFileByThread();
		return true;
	}

	/*
	 * 获取游戏的客户端名称
	 */
	public static String getAppName() {
		return appName;
	}

	/*
	 * 获取游戏的客户端版本号
	 */
	public static String getAppVersion() {
		return appVer;
	}

	/*
	 * 释放无用资源，垃圾回收
	 */
	public static void systemGC() {
		System.gc();
	}

	/**
	 * 语音转文字是否开启以及讯飞语音APPID
	 * 
	 * @param isOpen
	 * @param strappid
	 */
	public static void setVoice2Word(boolean isOpen, String strappid) {
		strAppID = strappid;
		isVoice2WordOpen = isOpen;
		if (isVoice2WordOpen) {
			// The utility is created only when isOpen is true. Passing false clears the flag but
			// releases nothing set up by an earlier call.
			SpeechUtility.createUtility(context, "appid=" + strAppID);
			// 关闭语音识别Log
			Setting.setShowLog(false);
			// 初始化
			WriteAudioUtils.initRecognizer(context);
		}
	}

	/**
	 * 语音转文字是否开启
	 */
	public static boolean getVoice2WordIsOpen() {
		return isVoice2WordOpen;
	}

	/*
	 * 设置打印Log
	 */
	public static void setLogDebug(boolean flag) {
		VoiceChatLog.setDebug(flag);
	}

	/*
	 * 设置语音服务器地址
	 */
	public static void setServerAddress(String ip, int port) {
		VoiceMessageParam.setServerAddress(ip, port);
	}

	/*
	 * 设置接收socket超时时间
	 */
	public static void setSocketReadTimeOut(int milliseconds) {
		VoiceMessageParam.SOCKET_READ_TIMEOUT = milliseconds;
	}

	/*
	 * 设置语音播放音量
	 */
	public static void setPlayVolume(float volume) {
		if (playerInstance != null) {
			playerInstance.setVolume(volume);
		}
	}

	/*
	 * 设置录音最长时间，单位：秒，最后10秒回调剩余时间
	 * 
	 * 参数(maxtime)：录音的最长时间
	 */
	public static void setRecordMaxTime(int maxtime) {
		// The timer task sends time-up once time reaches this value. It then sends it again every
		// second until the recording is stopped or cancelled, and it sends remaining-time messages
		// only in the 9 ticks before that.
		VoiceMessageParam.record_long_time = maxtime;
	}

	/*
	 * 设置录音最短时间，单位：秒
	 * 
	 * 参数(mintime)：录音的最短时间
	 */
	public static void setRecordMinTime(int mintime) {
		// Compared in stopAudioOnCompletion against the tick count, not against measured audio
		// length. Shorter recordings are deleted and never reach the Bak files.
		VoiceMessageParam.record_short_time = mintime;
	}

	/*
	 * 设置录音的播放和录音的录制是否单独使用声道
	 */
	public static void setRecordSolo(boolean flag) {
		// Uses audioManager, so this only works after initWithGameId.
		audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, flag);
	}

	/**
	 * 开始录音
	 * 
	 * @param timeListener
	 *            录音剩余时间和超时回调
	 * @param volumeListener
	 *            录音音量回调
	 * @return int
	 */
	public static int beginRecordingOnMoreThan10s(final TimeOutCallBackListener timeListener, final VolumeCallBackListener volumeListener) {
		//停止正在录音
		if (extRecorderInstance.isRecording()) {
			// An ongoing recording is stopped and its timers cancelled before a new one starts.
			extRecorderInstance.stop();
			VoiceChatLog.d("已取消上次录音");
			clearTimerTask();
			// Cleared so the new recording counts from zero instead of continuing the cancelled
			// one.
			time = 0;
		}
		
		//删除之前的录音备份文件
		FileUtils.deleteFile(FileUtils.VOICE_DATA_DIR + "RecordAudioBak.amr");
		FileUtils.deleteFile(FileUtils.VOICE_DATA_DIR + "RecordAudioBak.wav");

		// The timer tasks post from the Timer thread, and this main-looper Handler makes the
		// listener calls run on the UI thread. what 1 means time up, 0 means remaining time with
		// elapsed seconds in arg1, and 10 means an amplitude as a Double in obj.
		Handler uiHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					VoiceChatLog.d("时间到");
					if (timeListener != null) {
						timeListener.onTimeUp(StatusCode.RECORD_TIMEUP);
					}

					break;
				case 0:
					VoiceChatLog.d("剩余时间");
					if (timeListener != null) {
						// For example, with record_long_time 60 and arg1 55, onTimeRemain receives
						// 5.
						timeListener.onTimeRemain(VoiceMessageParam.record_long_time - msg.arg1);
					}

					break;
				case 10:
					VoiceChatLog.d("返回声音的大小" + msg.obj);
					if (volumeListener != null) {
						volumeListener.onVolume((Double) msg.obj);
					}
					break;
				}
			}
		};
		
		
		int result;
		//开始录音
		if (!extRecorderInstance.start()) {
			VoiceChatLog.e("error occur, try to reset recorder");
			// After a failed start no timer task is scheduled, so no callbacks fire for this
			// attempt.
			extRecorderInstance.reset();
			result = StatusCode.RECORD_START_FAIL;
		} else {
			// Cleared here and set to the final tick count only when stopAudioOnCompletion accepts
			// the recording.
			FileUtils.duration = 0;
			timerTask = new TimerTask() {

				@Override
				public void run() {
					// The task is scheduled with delay 0, so the first tick runs at once. A
					// recording stopped after 2.5 seconds has ticks at 0, 1 and 2, giving time 3.
					time += 1;
					if (time >= VoiceMessageParam.record_long_time) {
						uiHandler.sendEmptyMessage(1);
					} else if (time > VoiceMessageParam.record_long_time - 10) {
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = time;
						uiHandler.sendMessage(msg);
					}
				}
			};

			soundMeterTimerTask = new TimerTask() {
				@Override
				public void run() {
					// The recorder is sampled every VOLUME_INTERVAL milliseconds, starting one
					// interval after the recording starts.
					double recordVolume = extRecorderInstance.getAmplitude();
					Message msg = new Message();
					msg.what = 10;
					msg.obj = recordVolume;
					uiHandler.sendMessage(msg);
				}

			};
			timer.schedule(timerTask, 0, 1000);
			timer.schedule(soundMeterTimerTask, VoiceMessageParam.VOLUME_INTERVAL, VoiceMessageParam.VOLUME_INTERVAL);

			VoiceChatLog.d("录音开始");
			result = StatusCode.RECORD_START;
		}

		return result;
	}

	/**
	 * Cancels and clears both recording tasks, then purges the cancelled tasks from the timer
	 * queue. It relies on the timer created by initWithGameId.
	 */
	private static void clearTimerTask() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (soundMeterTimerTask != null) {
			soundMeterTimerTask.cancel();
			soundMeterTimerTask = null;
		}
		timer.purge();
	}

	/**
	 * 停止录音
	 * 
	 * @return int
	 */
	public static int stopAudioOnCompletion(StopCallBackListener stopListener) {
		int result;
		if (null == extRecorderInstance) {
			VoiceChatLog.e("录音设备还没有准备好.");
			result = StatusCode.RECORD_NOT_PREPARED;
		} else {
			result = StatusCode.RECORD_END;
			// The timers are cleared before the recording check, so counting stops even when the
			// call returns RECORD_NOT_EXIST.
			clearTimerTask();
			if (!extRecorderInstance.isRecording()) {
				VoiceChatLog.w("当前没有设备正在录音.");
				result = StatusCode.RECORD_NOT_EXIST;
			} else {
				extRecorderInstance.stop();
				VoiceChatLog.d("停止录音");
				// For example, with record_short_time 2, a recording stopped at time 1 has its WAV
				// deleted. The call returns RECORD_TOO_SHORT, or RECORD_DELETE_FAILED if the
				// deletion fails, and stopListener is not called.
				if (time < VoiceMessageParam.record_short_time) {
					VoiceChatLog.d("录音时间过短，不发送语音");
					FileUtils.duration = 0;
					
					if(!FileUtils.deleteFile(FileUtils.VOICE_DATA_DIR + "RecordAudio.wav")){
						VoiceChatLog.e("删除wav录音文件失败");
						result = StatusCode.RECORD_DELETE_FAILED;
					}else{
						result = StatusCode.RECORD_TOO_SHORT;
					}
					VoiceChatLog.d("录音取消");
				} else {
					FileUtils.duration = time;
					// Only after a successful conversion are the AMR and WAV renamed to the Bak
					// names that sendAudioOnCompletion consumes. If conversion fails nothing is
					// renamed, so a later send returns RECORD_NOT_EXIST, yet this call still
					// returns RECORD_END.
					if(FileUtils.wav2amr(FileUtils.VOICE_DATA_DIR + "RecordAudio.wav")){
						FileUtils.renameFile(FileUtils.VOICE_DATA_DIR + "RecordAudio.amr", FileUtils.VOICE_DATA_DIR + "RecordAudioBak.amr");
						FileUtils.renameFile(FileUtils.VOICE_DATA_DIR + "RecordAudio.wav", FileUtils.VOICE_DATA_DIR + "RecordAudioBak.wav");
					}else{
						VoiceChatLog.e("wav转换amr失败");
					}
					// Reached only for accepted recordings, and stopListener is dereferenced
					// without a null check on this path.
					stopListener.totalTime(time);
				}
			}
			// time is reset here, in cancelRecordingOnCompletion and on a restart, so the next
			// recording counts from zero.
			time = 0;
		}
		return result;
	}

	/**
	 * 语音发送
	 * 
	 * @param listener
	 *            发送结果回调
	 * @return int
	 */
	public static int sendAudioOnCompletion(final SendCallBackListener listener) {
		// The millisecond timestamp gives each send its own pair of file names, so a new
		// recording's Bak files cannot overwrite files still being uploaded.
		String timestamppath = FileUtils.VOICE_DATA_DIR + "ClientRecAudio" + System.currentTimeMillis();
		final String uploadamrfile = timestamppath + ".amr";
		final String uploadwavfile = timestamppath + ".wav";

		int result;
		// The rename consumes the Bak AMR. A second send without a new stop therefore finds
		// nothing and returns RECORD_NOT_EXIST.
		if (!FileUtils.renameFile(FileUtils.VOICE_DATA_DIR + "RecordAudioBak.amr", uploadamrfile)) {
			VoiceChatLog.w("上传失败, 录音文件不存在");
			result = StatusCode.RECORD_NOT_EXIST;
		} else {
			FileUtils.renameFile(FileUtils.VOICE_DATA_DIR + "RecordAudioBak.wav", uploadwavfile);
			// On this path the files have already been renamed to the timestamped names. They stay
			// in the directory until size cleanup or clearAllAudioFile removes them.
			if (null == VoiceMessageParam.voiceIp || 0 == VoiceMessageParam.voicePort) {
				result = StatusCode.SEND_FAILED_NO_IP;
			} else {

				// what 1 is success, with the server id in the Bundle, 2 is cancel and 3 is socket
				// timeout; any other code is failure. Every non-success code deletes both upload
				// files. When listener is null no case runs, so the files are neither renamed nor
				// deleted.
				Handler uiHandler = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (null != listener) {
							switch (msg.what) {
							case 1:
								VoiceChatLog.d("上传成功，得到id");
								Bundle bundle = msg.getData();
								File file = new File(uploadwavfile);
								// The WAV is kept as <id>.wav so that convertVoice2Word can find
								// it from the message id alone. The uploaded AMR keeps its
								// timestamped name.
								if (isVoice2WordOpen) {
									long id = bundle.getLong("id");
									File newFile = new File(FileUtils.VOICE_DATA_DIR + id + ".wav");
									file.renameTo(newFile);
									VoiceChatLog.d("renameFile " + uploadwavfile + " to " + FileUtils.VOICE_DATA_DIR + id + ".wav");
								} else {
									file.delete();
									VoiceChatLog.d("delete wav file:" + uploadwavfile);
								}
								listener.onSend(StatusCode.SEND_SUCCESS, bundle);
								break;
							case 2:
								VoiceChatLog.e("取消上传");
								FileUtils.deleteFile(uploadamrfile);
								VoiceChatLog.e("delete amr file:" + uploadamrfile);
								FileUtils.deleteFile(uploadwavfile);
								VoiceChatLog.e("delete amr file:" + uploadwavfile);
								listener.onSend(StatusCode.SEND_CANCEL, null);
								break;
							case 3:
								VoiceChatLog.e("上传失败, Socket Time Out!");
								FileUtils.deleteFile(uploadamrfile);
								VoiceChatLog.e("delete amr file:" + uploadamrfile);
								FileUtils.deleteFile(uploadwavfile);
								VoiceChatLog.e("delete amr file:" + uploadwavfile);
								listener.onSend(StatusCode.SEND_FAILED, null);
								break;
							default:
								VoiceChatLog.e("上传失败");
								FileUtils.deleteFile(uploadamrfile);
								VoiceChatLog.e("delete amr file:" + uploadamrfile);
								FileUtils.deleteFile(uploadwavfile);
								VoiceChatLog.e("delete amr file:" + uploadwavfile);
								listener.onSend(StatusCode.SEND_FAILED, null);
								break;
							}
						}

					}

				};

				// A new uploader is built for every send and stored in uploadInstance, so
				// cancelUpload reaches only the most recent one.
				uploadInstance = new UploadVoice(uiHandler, context);
				uploadInstance.setUploadFileName(uploadamrfile, uploadwavfile);

				ThreadPoolManager.getInstance().execute(uploadInstance);
				VoiceChatLog.d("录音发送已启动");

				result = StatusCode.RECORD_SEND_END;
			}

		}

		return result;
	}

	public static int cancelRecordingOnCompletion() {
		int result;
		if (null == extRecorderInstance) {
			VoiceChatLog.e("录音设备还没有准备好.");
			result = StatusCode.RECORD_NOT_PREPARED;
		} else if (!extRecorderInstance.isRecording()) {
			VoiceChatLog.e("当前没有设备正在录音.");
			result = StatusCode.RECORD_NOT_EXIST;
		} else {
			// Unlike stopAudioOnCompletion, this leaves the timer tasks running when no recording
			// is active, because that case returns earlier.
			extRecorderInstance.stop();

			FileUtils.duration = 0;
			time = 0;
			clearTimerTask();
			
			if(!FileUtils.deleteFile(FileUtils.VOICE_DATA_DIR + "RecordAudio.wav")){
				VoiceChatLog.e("删除录音文件失败");
				result = StatusCode.RECORD_DELETE_FAILED;
			}else{
				VoiceChatLog.d("录音取消");
				result = StatusCode.RECORD_CANCEL;
			}
		}

		return result;
	}

	/**
	 * 通过语音ID获取本地录音文件名
	 * 
	 * @param id
	 *            long 录音ID
	 * @return String
	 */
	public static String getVoiceNameByID(long id) {
		// Only builds the path; whether the file exists is checked by isVoiceFileExist.
		return FileUtils.VOICE_DATA_DIR + id + ".amr";
	}

	/**
	 * 判断本地录音文件是否存在
	 * 
	 * @param id
	 *            long 录音ID
	 * @return boolean
	 */
	public static boolean isVoiceFileExist(long id) {
		String path = FileUtils.VOICE_DATA_DIR + id + ".amr";
		return FileUtils.isFileExist(path);
	}

	/**
	 * 删除录音文件
	 * 
	 * @param id
	 *            long 录音ID
	 * @return boolean
	 */
	public static boolean deleteVoiceFileByID(long id) {
		String amrfile = FileUtils.VOICE_DATA_DIR + id + ".amr";
		String wavfile = FileUtils.VOICE_DATA_DIR + id + ".wav";
		// Short-circuit: if deleting the AMR fails, deleting the WAV is not attempted. The result
		// is true only when both deletions report success.
		return FileUtils.deleteFile(amrfile) && FileUtils.deleteFile(wavfile);
	}

	/**
	 * 通过id下载录音文件
	 * 
	 * @param id
	 *            long 录音ID
	 * @param listener
	 *            下载结果回调
	 * @return int
	 */
	public static int downloadVoiceFile(long id, final DownloadCallBackListener listener) {
		int result;

		// Every case reads "id" from the message Bundle. what 1 means success, 2 cancel, 3 socket
		// timeout and 0 a wrong downloaded file size; any other code is failure.
		Handler uiHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 1:
					VoiceChatLog.d("语音:" + bundle.getLong("id") + " 下载成功");
					if (null != listener) {
						listener.onSuccess(bundle);
					}
					break;
				case 2:
					VoiceChatLog.w("语音:" + bundle.getLong("id") + " 取消下载");
					if (null != listener) {
						listener.onFailed(StatusCode.DOWNLOAD_CANCEL, bundle);
					}
					break;
				case 3:
					VoiceChatLog.w("语音:" + bundle.getLong("id") + " 下载失败, Socket Time Out!");
					if (null != listener) {
						listener.onFailed(StatusCode.DOWNLOAD_FAILED, bundle);
					}
					break;
				case 0:
					VoiceChatLog.w("语音:" + bundle.getLong("id") + " 下载失败 ,下载的文件大小不对");
					if (null != listener) {
						listener.onFailed(StatusCode.DOWNLOAD_FAILED, bundle);
					}
					break;
				default:
					VoiceChatLog.w("语音:" + bundle.getLong("id") + " 下载失败");
					if (null != listener) {
						listener.onFailed(StatusCode.DOWNLOAD_FAILED, bundle);
					}
					break;
				}
			}
		};

		if (null == VoiceMessageParam.voiceIp || 0 == VoiceMessageParam.voicePort) {
			VoiceChatLog.e("没有录音服务器的ip和端口");
			result = StatusCode.DOWNLOAD_FAILED_NO_IP;
		} else {
			// Each call replaces downloadInstance, so cancelDownload can reach only the latest
			// download.
			downloadInstance = new DownloadVoice(uiHandler, id);
			ThreadPoolManager.getInstance().execute(downloadInstance);
			VoiceChatLog.d("正在去录音服务器下载录音文件");
			result = StatusCode.DOWNLOAD_START;
		}

		return result;
	}

	public static void setPlayCallBackListener(PlayCallBackListener listener) {
		if (playerInstance != null) {
			playerInstance.setPlayCallBackListener(listener);
		}
	}

	public static int getCurrentPlayPosition() {
		// Returns -1 whenever isPlaying is false. The player must already exist, because it is
		// used without a null check here.
		if (playerInstance.isPlaying()) {
			return playerInstance.getCurrentPosition();
		} else {
			return -1;
		}
	}

	/**
	 * 通过录音Id播放录音文件
	 * 
	 * @param id
	 *            long 录音ID
	 * @return int 播放的时间
	 */
	public static int playAudio(long id) {
		String path = FileUtils.VOICE_DATA_DIR + id + ".amr";
		int duration = 0;
		if (FileUtils.isFileExist(path)) {
			VoiceChatLog.d("录音文件的位置为：" + path);
			VoiceChatLog.d("录音文件的大小为："
					+ FileUtils.formatFileSize(FileUtils.getFileSize(FileUtils.VOICE_DATA_DIR + id + ".amr")));
			// The player's startPlay result is returned, and 0 means the file was missing.
			duration = playerInstance.startPlay(path);
		} else {
			VoiceChatLog.w("file " + id + ".amr not exist!");
		}

		return duration;
	}

	public static int playAudio(long id, PlayCallBackListener listener) {
		String path = FileUtils.VOICE_DATA_DIR + id + ".amr";
		int duration = 0;
		if (FileUtils.isFileExist(path)) {
			VoiceChatLog.d("录音文件的位置为：" + path);
			VoiceChatLog.d("录音文件的大小为："
					+ FileUtils.formatFileSize(FileUtils.getFileSize(FileUtils.VOICE_DATA_DIR + id + ".amr")));
			// The listener is set on the shared player, so it stays in effect for later
			// playAudio(id) calls that pass no listener.
			playerInstance.setPlayCallBackListener(listener);
			duration = playerInstance.startPlay(path);
		} else {
			VoiceChatLog.w("file " + id + ".amr not exist!");
		}

		return duration;
	}

	private static void playByThread(final String path, final PlayCallBackListener listener) {
		playerInstance.startPlay(path);
	}

	/**
	 * 语音转文字
	 * 
	 * @param id
	 *            语音ID
	 * @param listener
	 *            转换结果回调
	 * @return int
	 */
	public static int convertVoice2Word(long id, final VoiceToWordCallBackListener listener) {
		// The result stays CONVERT_ERROR on both error paths, which also pass onError a Bundle
		// holding the id and an error text.
		int result = StatusCode.CONVERT_ERROR;
		if (!isVoice2WordOpen) {
			Bundle params = new Bundle();
			params.putLong("id", id);
			params.putString("error", "游戏并没有开启语音转文字！！");
			VoiceChatLog.d("游戏并没有开启语音转文字");
			if (listener != null) {
				listener.onError(params);
			}
		} else {
			// This WAV exists only if an upload succeeded while speech-to-text was on, or if a
			// file with that name was placed here some other way.
			String path = FileUtils.VOICE_DATA_DIR + id + ".wav";
			Handler uiHandler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Bundle bundle = msg.getData();
					switch (msg.what) {
					case 0:
						VoiceChatLog.d("语音" + bundle.getLong("id") + "转文字失败：" + bundle.getString("error"));
						if (null != listener) {
							listener.onError(bundle);
						}
						break;
					case 1:
						VoiceChatLog.d("语音" + bundle.getLong("id") + "转文字结果：" + bundle.getString("words"));
						if (null != listener) {
							listener.onSuccess(bundle);
						}
						break;
					default:
						VoiceChatLog.d("语音转文字失败：未知错误");
						break;
					}
				}
			};
			if (FileUtils.isFileExist(path)) {
				VoiceChatLog.d("convertVoice2Word start id:" + id);
				// The recognizer reports back through the handler: what 1 carries "words" and 0
				// carries "error".
				WriteAudioUtils.sendAudio2Server(id, uiHandler);
				result = StatusCode.CONVERT_START;
			} else {
				Bundle params = new Bundle();
				params.putLong("id", id);
				params.putString("error", "文件不存在");
				if (listener != null) {
					listener.onError(params);
				}
			}
		}
		return result;
	}

	/*
	 * 获取扬声器模式，true为扬声器，false为听筒
	 */
	public static boolean getAudioSpeakerOn() {
		// Reports speaker only when the mode is exactly MODE_NORMAL; any other mode, including
		// ones not set here, reads as earpiece.
		return audioManager.getMode() == AudioManager.MODE_NORMAL;
	}

	/*
	 * 设置扬声器模式，true为扬声器，false为听筒
	 */
	public static void setAudioSpeakerOn(boolean on) {
		if (on) {
			VoiceChatLog.d("扬声器模式");
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			VoiceChatLog.d("扬声器模式");
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	/*
	 * 判断播放是否暂停
	 */
	public static boolean isAudioPause() {
		if (playerInstance != null) {
			return playerInstance.isPause();
		} else {
			return false;
		}
	}

	/*
	 * 判断是否正在播放
	 */
	public static boolean isAudioPlaying() {
		if (playerInstance != null) {
			return playerInstance.isPlaying();
		} else {
			return false;
		}
	}

	/*
	 * 继续播放音频
	 */
	public static void resumeAudioPlay() {
		if (playerInstance != null) {
			playerInstance.resumePlay();
		}
	}

	/*
	 * 暂停播放音频
	 */
	public static void pauseAudioPlay() {
		if (playerInstance != null) {
			playerInstance.pausePlay();
		}
	}

	/**
	 * 停止播放音频
	 * 
	 * @return void
	 */
	public static void stopAudioPlay() {
		if (playerInstance != null) {
			playerInstance.stopPlay();
		}
	}

	/**
	 * 取消下载
	 * 
	 * @return void
	 */
	private static void cancelDownload() {
		// Acts only on the most recently started download, and only while its isDownloading flag
		// is set.
		if (null != downloadInstance && downloadInstance.isDownloading) {
			downloadInstance.cancelDownload();
		}
	}

	private static void cancelUpload() {
		if (null != uploadInstance && uploadInstance.isUploading) {
			uploadInstance.cancelUpload();
		}
	}

	private static void deleteFileByThread() {
		if (!FileUtils.isInit()) {
			VoiceChatLog.d("请先调用initWithGameId初始化语音目录");
		} else {
			ThreadPoolManager.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					VoiceChatLog.d("deleteFileByThread录音目录的位置为：" + FileUtils.VOICE_DATA_DIR);
					VoiceChatLog.d("录音目录的大小为："
							+ FileUtils.formatFileSize(FileUtils.getDirSize(FileUtils.VOICE_DATA_DIR)));
					// 目录超过10MB时按排序依次删除文件，直到小于5MB
					if (FileUtils.getDirSize(FileUtils.VOICE_DATA_DIR) > 10 * 1024 * 1024) {
						File file = new File(FileUtils.VOICE_DATA_DIR);
						if (file.isDirectory()) {
							// The directory listing is taken once. Files created while this loop
							// runs are not included in this pass.
							File[] flist = file.listFiles();
							SortUtil.bubbleSort(flist);
							for (int i = 0; i < flist.length; i++) {
								VoiceChatLog.d("删除文件： " + flist[i].getName());
								flist[i].delete();
								if (FileUtils.getDirSize(FileUtils.VOICE_DATA_DIR) < 5 * 1024 * 1024) {
									break;
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 清空录音文件夹
	 * 
	 * @return void
	 */
	public static void clearAllAudioFile() {
		// Runs on the caller's thread and deletes every file in the directory, including any Bak
		// files waiting to be sent.
		if (!FileUtils.isInit()) {
			VoiceChatLog.d("请先调用initWithGameId初始化语音目录");
		} else {
			VoiceChatLog.d("clearAllAudioFile 录音目录的位置为：" + FileUtils.VOICE_DATA_DIR);
			File file = new File(FileUtils.VOICE_DATA_DIR);
			if (file.isDirectory()) {
				File[] flist = file.listFiles();
				for (int i = 0; i < flist.length; i++) {
					VoiceChatLog.d("删除文件： " + flist[i].getName());
					flist[i].delete();
				}
			}
		}
	}

	/**
	 * 解析讯飞识别返回结果
	 * 
	 * @param results
	 *            讯飞识别结果
	 * @return String 识别出的文字
	 */
	public static String getRecognizerStr(RecognizerResult results) {
		// 读取json结果
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			// The same result string is parsed a second time, only to read "sn". If parsing fails,
			// sn stays null and becomes the map key.
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The map holds a single entry, so the loop returns the parsed text unchanged. A
		// LinkedHashMap accepts the null key that a parse failure can produce.
		Map<String, String> mResults = new LinkedHashMap<String, String>();
		mResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mResults.keySet()) {
			resultBuffer.append(mResults.get(key));
		}

		return resultBuffer.toString();
	}
}
