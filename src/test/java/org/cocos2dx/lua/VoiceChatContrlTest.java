/*
 * Drives the game's voice chat calls end to end on a faked device with the app running. Each
 * VoiceChatContrl call is checked for its immediate return code, then Game.heard reads the
 * matching callback text. The steps depend on their order: the message id from the send callback
 * is reused for transcription, download and play. The local file is deleted so the download has to
 * fetch it. The activity from Game.start is taken down after the test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.vcinterface.VoiceChatInterface;
import com.evtatra.voicechat.vcinterface.VoiceTestBase;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VoiceChatContrlTest {
    private ActivityController<AppActivity> game;

    @After
    public void quit() {
        // Runs after the test, taking the activity through pause, stop and destroy in that order.
        game.pause().stop().destroy();
    }

    @Test
    public void recordSendDownloadPlayAndTranscribeThroughTheGameCallbacks() throws Exception {
        VoiceTestBase.fakeDevice();
        game = Game.start();
        // Waits until the game has set the voice server's port, so no voice call below runs before
        // that address is known.
        Game.until("the voice server's address", () -> VoiceMessageParam.voicePort != 0);
        VoiceChatContrl.setUser(1, 42);
        VoiceChatContrl.setVoice2Word(true, "5242");

        // a recording that reaches the longest time ends by itself
        VoiceChatInterface.setRecordMaxTime(2);
        assertEquals(201, VoiceChatContrl.startRecording());
        String timeUp = Game.heard("startRecordingCallback");
        // With a two-second limit, the callback must end in ",2" and have at least three digits in
        // its middle field, e.g. "206,2043,2".
        assertTrue(timeUp, timeUp.matches("206,\\d{3,},2"));

        assertEquals(210, VoiceChatContrl.sendAudio());
        String sent = Game.heard("sendAudioCallback");
        assertTrue(sent, sent.endsWith(",401"));
        // The first field of the send callback is the message id, used by every later step.
        long id = Long.parseLong(sent.split(",")[0]);

        assertEquals(604, VoiceChatContrl.audioToText(id));
        assertTrue(Game.heard("audioToTextCallback").endsWith(",600"));

        // another player: the voice is fetched from the voice server, then played
        assertTrue(new File(VoiceChatInterface.getVoiceNameByID(id)).delete());
        assertEquals(508, VoiceChatContrl.downloadAudio(id));
        assertEquals("501," + id, Game.heard("downloadAudioCallback"));
        assertEquals(400, VoiceChatContrl.playAudio(id));
        // Playback ends through main-looper tasks, so the looper is run 500 ms ahead before the
        // end callback is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("306," + id, Game.heard("playAudioCallback"));

        // a recording the player stops
        VoiceChatInterface.setRecordMaxTime(60);
        assertEquals(201, VoiceChatContrl.startRecording());
        // Sleeps just past two seconds, well under the new 60-second limit, so the player's stop,
        // not the time limit, ends this recording.
        Thread.sleep(2100);
        assertEquals(204, VoiceChatContrl.stopRecording());
        assertTrue(Game.heard("stopRecordingCallback").matches("[23],\\d{3,}"));
    }
}
