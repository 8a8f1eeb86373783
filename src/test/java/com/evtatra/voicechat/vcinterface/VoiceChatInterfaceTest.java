/*
 * These are Robolectric tests of VoiceChatInterface against a stub server, using the helpers and
 * stub from VoiceTestBase. The calls return status codes, and the tests check those codes as
 * numbers. Recording, upload, download and transcription report through listeners on their own
 * threads, so the tests wait with await polling or sleeps. One test covers each area: init with
 * folder trimming, recording timers and volume, restarts, rejected stops and cancels, the send and
 * download round trip, playback events, speech to text, and file deletion.
 */
package com.evtatra.voicechat.vcinterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtatra.voicechat.callback.PlayCallBackListener;
import com.evtatra.voicechat.callback.TimeOutCallBackListener;
import com.evtatra.voicechat.callback.VoiceToWordCallBackListener;
import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.util.FileUtils;
import com.evtatra.voicechat.util.WriteAudioUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Robolectric supplies Looper, Bundle and Handler on the JVM; playback is driven through the main
 * looper's shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatInterfaceTest extends VoiceTestBase {

	/** Keeps the remaining times and time-ups that a recording reports. */
	static TimeOutCallBackListener times(List<Integer> remain, List<Integer> up) {
		// Every report is added in the order it arrives, so tests can check the sequence as well
		// as the values.
		return new TimeOutCallBackListener() {
			@Override
			public void onTimeUp(int statusCode) {
				up.add(statusCode);
			}

			@Override
			public void onTimeRemain(int remainTime) {
				remain.add(remainTime);
			}
		};
	}

	@Test
	public void initFindsVoiceServerAndTrimsFolderOldestFirst() throws Exception {
		// The voice server address found at init is the stub's host.
		assertEquals(StubServer.HOST, VoiceMessageParam.voiceIp);
		byte[] mb = new byte[1024 * 1024];
		for (int i = 0; i < 11; i++) {
			File f = voiceFile(i + ".amr");
			Files.write(f.toPath(), mb);
			// Since 7 and 11 are coprime, i*7 % 11 gives each file its own minute, from 0 to 10.
			// For example, file 8 gets 56 % 11 = 1, so it is the second oldest. In age order the
			// files are 0, 8, 5, 2, 10, 7, 4, 1, 9, 6 and 3.
			f.setLastModified(1_000_000_000_000L + (i * 7 % 11) * 60_000L);
		}
		init();
		// The condition is strictly under 5 MB. Removing six of the 1 MB files would leave exactly
		// 5 MB, so seven must go.
		await(() -> FileUtils.getDirSize(FileUtils.VOICE_DATA_DIR) < 5 * 1024 * 1024);
		// oldest first: 0, 8, 5, 2, 10, 7, 4 go; 4 MB are left
		assertFalse(voiceFile("0.amr").exists() || voiceFile("4.amr").exists());
		// File 1 is at minute 7 and file 3, the newest, is at minute 10, so both survive.
		assertTrue(voiceFile("1.amr").exists() && voiceFile("3.amr").exists());
	}

	@Test
	public void recordReportsVolumeRemainingTimeAndTimeUpThenStopMakesAmr() throws Exception {
		// With a 2 s maximum the recording ends by itself, and onTimeUp fires.
		VoiceChatInterface.setRecordMaxTime(2);
		List<Integer> remain = new ArrayList<>(), up = new ArrayList<>();
		List<Double> volumes = new ArrayList<>();
		// 201 means the recording started. The second listener collects the volume samples.
		assertEquals(201, VoiceChatInterface.beginRecordingOnMoreThan10s(times(remain, up), volumes::add));
		await(() -> !up.isEmpty());
		int[] total = new int[1];
		// Stopping after the time-up still returns 204, and the callback gets the whole length of
		// 2 seconds.
		assertEquals(204, VoiceChatInterface.stopAudioOnCompletion(t -> total[0] = t));
		assertEquals(2, total[0]);
		// The first remaining time is the maximum minus one second: 2 - 1 = 1.
		assertEquals(Integer.valueOf(1), remain.get(0));
		// 206 is the status the timer's time-up reports.
		assertEquals(Integer.valueOf(206), up.get(0));
		// a stalled microphone thread may leave one 100 ms sample empty: the loudest is the tone's peak
		double loudest = Collections.max(volumes);
		assertTrue(volumes.size() > 3 && loudest > 7900 && loudest <= 8000);
		byte[] wav = Files.readAllBytes(voiceFile("RecordAudioBak.wav").toPath());
		byte[] amr = Files.readAllBytes(voiceFile("RecordAudioBak.amr").toPath());
		// A WAV file has a 44-byte header; the rest is PCM data.
		int pcm = wav.length - 44;
		assertTrue(pcm > 8000);
		assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
		// The AMR file is a 6-byte header plus one 32-byte frame for every 320 PCM bytes, rounded
		// up. For example, 32000 PCM bytes give 100 frames, so 6 + 3200 = 3206 bytes. A delta of
		// one frame allows for the last partial block.
		assertEquals(6 + (pcm + 319) / 320 * 32, amr.length, 32);
	}

	@Test
	public void quietRecordingAfterALoudOneReportsItsOwnVolume() throws Exception {
		// This is the tone level of the recordings that follow. The loud recording is cancelled
		// with 205, so nothing is kept from it.
		amplitude = 11000;
		assertEquals(201, VoiceChatInterface.beginRecordingOnMoreThan10s(null, null));
		Thread.sleep(350);
		assertEquals(205, VoiceChatInterface.cancelRecordingOnCompletion());
		amplitude = 6000;
		List<Double> volumes = new ArrayList<>();
		assertEquals(201, VoiceChatInterface.beginRecordingOnMoreThan10s(null, volumes::add));
		await(() -> !volumes.isEmpty());
		VoiceChatInterface.cancelRecordingOnCompletion();
		// The quieter recording's first sample must not carry the earlier recording's peak of
		// 11000.
		assertTrue(volumes.get(0) <= 6000);
	}

	@Test
	public void restartReportsFullRemainingTimesAndTimesUpAtItsOwnMaximum() throws Exception {
		// The first recording runs 1.5 s of its 4 s maximum before the second begin restarts it.
		VoiceChatInterface.setRecordMaxTime(4);
		assertEquals(201, VoiceChatInterface.beginRecordingOnMoreThan10s(null, null));
		Thread.sleep(1500);
		List<Integer> remain = new ArrayList<>(), up = new ArrayList<>();
		long start = System.currentTimeMillis();
		// Beginning while a recording is already running is still accepted with 201.
		assertEquals(201, VoiceChatInterface.beginRecordingOnMoreThan10s(times(remain, up), null));
		await(() -> !up.isEmpty());
		long took = System.currentTimeMillis() - start;
		VoiceChatInterface.cancelRecordingOnCompletion();
		// Counted from the first start, the time-up would come about 2.5 s after the restart (4 -
		// 1.5). A full 3, 2, 1 countdown and more than 2.5 s show that the timer restarted.
		assertEquals(List.of(3, 2, 1), remain);
		assertTrue(took > 2500);
	}

	@Test
	public void stopTooShortCancelAndNothingRecording() throws Exception {
		// With a 5 s minimum, stopping at once is too short: it returns 207 and leaves no
		// recording files.
		VoiceChatInterface.setRecordMinTime(5);
		assertEquals(201, VoiceChatInterface.beginRecordingOnMoreThan10s(null, null));
		assertEquals(207, VoiceChatInterface.stopAudioOnCompletion(null));
		assertFalse(voiceFile("RecordAudio.wav").exists() || voiceFile("RecordAudioBak.amr").exists());
		// 211 means nothing is recording. Stop, cancel and send all return it here.
		assertEquals(211, VoiceChatInterface.stopAudioOnCompletion(null));
		assertEquals(201, VoiceChatInterface.beginRecordingOnMoreThan10s(null, null));
		Thread.sleep(50);
		// RecordAudio.wav is written while recording, and cancelling (205) deletes it.
		assertTrue(voiceFile("RecordAudio.wav").exists());
		assertEquals(205, VoiceChatInterface.cancelRecordingOnCompletion());
		assertFalse(voiceFile("RecordAudio.wav").exists());
		assertEquals(211, VoiceChatInterface.cancelRecordingOnCompletion());
		assertEquals(211, VoiceChatInterface.sendAudioOnCompletion(null));
		// no folder to record into: the recorder cannot start
		assertTrue(new File(FileUtils.VOICE_DATA_DIR).delete());
		assertEquals(213, VoiceChatInterface.beginRecordingOnMoreThan10s(null, null));
		assertFalse(VoiceChatInterface.extRecorderInstance.isRecording());
		init();
	}

	@Test
	public void sendUploadsInChunksAndDownloadGetsTheSameVoice() throws Exception {
		// The seed makes the 20000 random bytes the same on every run. stage puts them in as the
		// recording to send.
		byte[] amr = new byte[20000];
		new Random(5).nextBytes(amr);
		stage(amr);
		Results sent = send();
		// 401 means the upload succeeded. The staged file becomes <id>.amr with the same bytes,
		// and RecordAudioBak.amr is gone.
		assertEquals(401, sent.first());
		long id = sent.bundle.getLong("id");
		assertTrue(id > 0);
		assertArrayEquals(amr, Files.readAllBytes(voiceFile(id + ".amr").toPath()));
		assertFalse(voiceFile("RecordAudioBak.amr").exists());
		// The local copy is deleted so that the download has to fetch the voice from the server;
		// 501 means the download succeeded.
		assertTrue(VoiceChatInterface.deleteVoiceFileByID(id));

		Results got = download(id);
		assertEquals(501, got.first());
		assertEquals(id, got.bundle.getLong("id"));
		assertArrayEquals(amr, Files.readAllBytes(voiceFile(id + ".amr").toPath()));
	}

	@Test
	public void playPauseResumeCompleteStopAndSpeaker() throws Exception {
		// The 100-byte file is voice 9; id 10 has no file.
		Files.write(voiceFile("9.amr").toPath(), new byte[100]);
		List<String> events = new ArrayList<>();
		PlayCallBackListener listener = new PlayCallBackListener() {
			public void onStart() { events.add("start"); }
			public void onCompleted() { events.add("completed"); }
			public void onPause() { events.add("pause"); }
			public void onResume() { events.add("resume"); }
			public void onStop() { events.add("stop"); }
			public void onError(int what, int extra) { events.add("error"); }
		};
		// Playing the file on disk returns 400, and playAudio(10) later returns 0 for the missing
		// file.
		assertEquals(400, VoiceChatInterface.playAudio(9, listener));
		assertTrue(VoiceChatInterface.isAudioPlaying());
		VoiceChatInterface.pauseAudioPlay();
		assertTrue(VoiceChatInterface.isAudioPause());
		VoiceChatInterface.resumeAudioPlay();
		// Idling the main looper for 500 ms lets playback run to completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(VoiceChatInterface.isAudioPlaying());
		// The call without a listener still reports start and stop to the earlier listener, as the
		// events list shows.
		assertEquals(400, VoiceChatInterface.playAudio(9));
		VoiceChatInterface.stopAudioPlay();
		assertEquals(List.of("start", "pause", "resume", "completed", "start", "stop"), events);
		assertEquals(0, VoiceChatInterface.playAudio(10));

		VoiceChatInterface.setAudioSpeakerOn(false);
		assertFalse(VoiceChatInterface.getAudioSpeakerOn());
		VoiceChatInterface.setAudioSpeakerOn(true);
		assertTrue(VoiceChatInterface.getAudioSpeakerOn());
	}

	@Test
	public void voiceToWordGivesWordsFromTheSentRecording() throws Exception {
		List<Bundle> errors = new ArrayList<>(), words = new ArrayList<>();
		VoiceToWordCallBackListener listener = new VoiceToWordCallBackListener() {
			public void onSuccess(Bundle bundle) { words.add(bundle); }
			public void onError(Bundle bundle) { errors.add(bundle); }
		};
		VoiceChatInterface.setVoice2Word(false, "");
		// Id 1 was never sent, so it returns 603 and calls onError whether the feature is off or
		// on.
		assertEquals(603, VoiceChatInterface.convertVoice2Word(1, listener));
		VoiceChatInterface.setVoice2Word(true, "5f1e2d3c");
		assertEquals(603, VoiceChatInterface.convertVoice2Word(1, listener));
		assertEquals(2, errors.size());

		assertEquals(201, VoiceChatInterface.beginRecordingOnMoreThan10s(null, null));
		// After 400 ms of tone the stop returns 204; the recording is then sent to get an id.
		Thread.sleep(400);
		assertEquals(204, VoiceChatInterface.stopAudioOnCompletion(t -> { }));
		Results sent = send();
		assertEquals(401, sent.first());
		long id = sent.bundle.getLong("id");
		// 604 means the request was accepted; the words arrive later, together with the voice's
		// id.
		assertEquals(604, VoiceChatInterface.convertVoice2Word(id, listener));
		await(() -> !words.isEmpty());
		assertEquals("三", words.get(0).getString("words"));
		assertEquals(id, words.get(0).getLong("id"));
		// Speech to text is switched off again so that it does not carry over into other tests.
		VoiceChatInterface.setVoice2Word(false, "");
	}

	@Test
	public void voiceToWordOfAMissingWavReportsAnError() {
		VoiceChatInterface.setVoice2Word(true, "5f1e2d3c");
		List<Integer> whats = new ArrayList<>();
		// No WAV exists for id 8, so the handler on the main looper gets a single message with
		// what 0.
		WriteAudioUtils.sendAudio2Server(8, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		});
		await(() -> !whats.isEmpty());
		VoiceChatInterface.setVoice2Word(false, "");
		assertEquals(List.of(0), whats);
	}

	@Test
	public void filesExistDeleteAndClear() throws Exception {
		// Deleting id 5 removes both its .amr and its .wav.
		Files.write(voiceFile("5.amr").toPath(), new byte[10]);
		Files.write(voiceFile("5.wav").toPath(), new byte[10]);
		Files.write(voiceFile("6.amr").toPath(), new byte[10]);
		assertTrue(VoiceChatInterface.isVoiceFileExist(5));
		assertTrue(VoiceChatInterface.deleteVoiceFileByID(5));
		assertFalse(VoiceChatInterface.isVoiceFileExist(5) || voiceFile("5.wav").exists());
		// The voice's name is the full path of <id>.amr inside the voice folder.
		assertEquals(voiceFile("6.amr").getPath(), VoiceChatInterface.getVoiceNameByID(6));
		VoiceChatInterface.clearAllAudioFile();
		assertEquals(0, new File(FileUtils.VOICE_DATA_DIR).list().length);
	}
}
