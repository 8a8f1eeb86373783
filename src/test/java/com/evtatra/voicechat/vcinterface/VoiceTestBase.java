package com.evtatra.voicechat.vcinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;

import com.evtatra.voicechat.callback.DownloadCallBackListener;
import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/** Shared set-up: the stub voice servers, a 300 Hz microphone, a small AMR codec, a player. */
public abstract class VoiceTestBase {
	final StubServer stub = StubServer.start();
	static long samples;
	/** The microphone's tone amplitude. */
	static volatile int amplitude;

	@Before
	public void setUpVoice() throws Exception {
		VoiceChatInterface.setServerAddress(StubServer.HOST, stub.voice().helpPort());
		VoiceChatInterface.setSocketReadTimeOut(2000);
		VoiceChatInterface.setRecordMinTime(1);
		VoiceChatInterface.setRecordMaxTime(60);
		VoiceMessageParam.voiceIp = null;
		VoiceMessageParam.voicePort = 0;
		fakeDevice();
		init();
		VoiceChatInterface.clearAllAudioFile();
	}

	/** The device under Robolectric: a 300 Hz microphone, a small AMR-NB codec, a player. */
	public static void fakeDevice() {
		// The microphone: a 300 Hz tone, delivered at the real rate of 8 samples a millisecond.
		amplitude = 8000;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, samples++) {
					data[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 300 * samples / 8000));
				}
				try {
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		// AMR-NB codec: a 20 ms frame of 320 PCM bytes becomes a 32-byte frame (mode byte + 31 bytes).
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, new ShadowMediaCodec.CodecConfig(320, 32,
				(in, out) -> {
					if (in.hasRemaining()) {
						out.put((byte) 0x3c);
						while (in.hasRemaining() && out.hasRemaining()) {
							out.put(in.get());
							in.position(Math.min(in.limit(), in.position() + 9));
						}
					}
				}));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
	}

	void init() {
		VoiceChatInterface.initWithGameId(RuntimeEnvironment.getApplication(), 7, 1, 42, "game", "1.0");
		await(() -> VoiceMessageParam.voicePort != 0);
	}

	/** Runs the main looper until the condition holds, 5 s at most. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static File voiceFile(String name) {
		return new File(FileUtils.VOICE_DATA_DIR + name);
	}

	/** Puts a recording in place as stopAudioOnCompletion leaves it. */
	static void stage(byte[] amr) throws Exception {
		Files.write(voiceFile("RecordAudioBak.amr").toPath(), amr);
		Files.write(voiceFile("RecordAudioBak.wav").toPath(), new byte[44]);
	}

	/** Codes (and bundles) that a send or download reports. */
	static class Results {
		final List<Integer> codes = new ArrayList<>();
		Bundle bundle;

		int first() {
			await(() -> !codes.isEmpty());
			return codes.get(0);
		}
	}

	static Results send() {
		Results r = new Results();
		assertEquals(210, VoiceChatInterface.sendAudioOnCompletion((code, bundle) -> {
			r.codes.add(code);
			r.bundle = bundle;
		}));
		return r;
	}

	static Results download(long id) {
		Results r = new Results();
		assertEquals(508, VoiceChatInterface.downloadVoiceFile(id, new DownloadCallBackListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				r.codes.add(501);
				r.bundle = bundle;
			}

			@Override
			public void onFailed(int code, Bundle bundle) {
				r.codes.add(code);
				r.bundle = bundle;
			}
		}));
		return r;
	}
}
