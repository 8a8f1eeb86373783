package org.cocos2dx.lua;

import android.os.Bundle;
import android.text.TextUtils;

import com.evtatra.voicechat.callback.DownloadCallBackListener;
import com.evtatra.voicechat.callback.PlayCallBackListener;
import com.evtatra.voicechat.callback.TimeOutCallBackListener;
import com.evtatra.voicechat.callback.VoiceToWordCallBackListener;
import com.evtatra.voicechat.contants.StatusCode;
import com.evtatra.voicechat.util.FileUtils;
import com.evtatra.voicechat.vcinterface.VoiceChatInterface;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.io.File;

/**
 * The game's voice chat. The game calls these through JNI; each call returns VoiceChatInterface's
 * status code, and later results come back through Platform's native callbacks, which name the
 * voice by its id (speech-to-text hands over the words instead).
 */
public class VoiceChatContrl {

    /** The app's setting for the voice help server, as "host:port". */
    public static final String VOICE_HELP_SERVER = "voice_help_server";

    private static final int GAME_ID = 5242;

    private static AppActivity sActivity;

    /** Sets up voice chat at start, before the player is known (zone and user 0). */
    public static void init(AppActivity activity) {
        sActivity = activity;
        // The help server must be known before initWithGameId, which starts asking it for the
        // voice server.
        String server = ZTSharedPrefs.getString(activity, VOICE_HELP_SERVER);
        if (!TextUtils.isEmpty(server)) {
            int colon = server.lastIndexOf(':');
            VoiceChatInterface.setServerAddress(server.substring(0, colon),
                    Integer.parseInt(server.substring(colon + 1)));
        }
        VoiceChatInterface.initWithGameId(activity, GAME_ID, 0, 0, Const.APP_NAME,
                AppActivity.getAppVersion(false));
    }

    /** The player's zone and user, once the game knows them; the voice server needs a user. */
    public static void setUser(int zoneId, int userId) {
        VoiceChatInterface.initWithGameId(sActivity, GAME_ID, zoneId, userId, Const.APP_NAME,
                AppActivity.getAppVersion(false));
    }

    public static void setVoice2Word(boolean isOpen, String appId) {
        VoiceChatInterface.setVoice2Word(isOpen, appId);
    }

    /** A recording that reaches its longest time ends by itself and reports through startRecordingCallback. */
    public static int startRecording() {
        return VoiceChatInterface.beginRecordingOnMoreThan10s(new TimeOutCallBackListener() {
            public void onTimeUp(final int code) {
                VoiceChatInterface.stopAudioOnCompletion(
                        time -> Platform.startRecordingCallback(code, recordedSize(), time));
            }

            public void onTimeRemain(int remainTime) {
            }
        }, null);
    }

    public static int stopRecording() {
        return VoiceChatInterface.stopAudioOnCompletion(
                time -> Platform.stopRecordingCallback(time, recordedSize()));
    }

    private static int recordedSize() {
        return (int) new File(FileUtils.VOICE_DATA_DIR + "RecordAudioBak.amr").length();
    }

    public static int sendAudio() {
        return VoiceChatInterface.sendAudioOnCompletion((code, bundle) ->
                Platform.sendAudioCallback(bundle == null ? "" : String.valueOf(bundle.getLong("id")), code));
    }

    public static int downloadAudio(final long id) {
        return VoiceChatInterface.downloadVoiceFile(id, new DownloadCallBackListener() {
            public void onSuccess(Bundle bundle) {
                Platform.downloadAudioCallback(StatusCode.DOWNLOAD_SUCCESS, String.valueOf(id));
            }

            public void onFailed(int code, Bundle bundle) {
                Platform.downloadAudioCallback(code, String.valueOf(id));
            }
        });
    }

    /** Returns the voice's duration, 0 when it is not on this device. */
    public static int playAudio(final long id) {
        return VoiceChatInterface.playAudio(id, new PlayCallBackListener() {
            public void onStart() {
            }

            public void onCompleted() {
                Platform.playAudioCallback(StatusCode.PLAY_SUCCESS, String.valueOf(id));
            }

            public void onPause() {
            }

            public void onResume() {
            }

            public void onStop() {
            }

            public void onError(int what, int extra) {
                Platform.playAudioCallback(StatusCode.PLAY_FAILED, String.valueOf(id));
            }
        });
    }

    public static int audioToText(long id) {
        return VoiceChatInterface.convertVoice2Word(id, new VoiceToWordCallBackListener() {
            public void onSuccess(Bundle bundle) {
                Platform.audioToTextCallback(bundle.getString("words"), StatusCode.CONVERT_SUCCESS);
            }

            public void onError(Bundle bundle) {
                Platform.audioToTextCallback(bundle.getString("error"), StatusCode.CONVERT_ERROR);
            }
        });
    }
}
