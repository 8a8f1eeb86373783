/*
 * Each test sets up the stub voice server to fail in one way: a minimum version, silence, or
 * refused uploads. @After puts the stub back and restores UserID. Send failures return 406 and
 * download failures 506. A missing address returns 402 or 502 at once, and a cancel gives 407 or
 * 507.
 */
package com.evtatra.voicechat.vcinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evtatra.voicechat.contants.VoiceMessageParam;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The voice server's refusals, unknown voices, missing address, time-out and cancel. */
@RunWith(RobolectricTestRunner.class)
public class VoiceProtocolTest extends VoiceTestBase {

	@After
	public void restoreServer() {
		// The stub is shared across tests, so each setting is undone after every test, and UserID
		// goes back to 42.
		stub.voice().setMinVersion(VoiceMessageParam.VOICE_CHAT_VERSION);
		stub.voice().setSilent(false);
		stub.voice().setRefuseUploads(false);
		VoiceMessageParam.UserID = 42;
	}

	@Test
	public void refusedVersionOrLoginFailsSendAndDownload() throws Exception {
		// A minimum one above the client's version makes the server refuse both transfers. Even
		// so, the staged file is removed after the failed send.
		stub.voice().setMinVersion(VoiceMessageParam.VOICE_CHAT_VERSION + 1);
		stage(new byte[100]);
		assertEquals(406, send().first());
		assertFalse(voiceFile("RecordAudioBak.amr").exists());
		assertEquals(506, download(1).first());
		stub.voice().setMinVersion(VoiceMessageParam.VOICE_CHAT_VERSION);

		// User 0 is refused in the same way as the old version.
		VoiceMessageParam.UserID = 0;
		stage(new byte[100]);
		assertEquals(406, send().first());
		assertEquals(506, download(1).first());
	}

	@Test
	public void refusedUploadFails() throws Exception {
		stub.voice().setRefuseUploads(true);
		stage(new byte[100]);
		assertEquals(406, send().first());
	}

	@Test
	public void unknownVoiceIdFailsDownload() {
		Results r = download(123456789L);
		assertEquals(506, r.first());
		assertEquals(123456789L, r.bundle.getLong("id"));
		// The failed download still names the voice's id and leaves no file behind.
		assertFalse(VoiceChatInterface.isVoiceFileExist(123456789L));
	}

	@Test
	public void noVoiceServerAddress() throws Exception {
		// With no address, both calls fail before any callback is needed, so null listeners are
		// enough.
		VoiceMessageParam.voiceIp = null;
		stage(new byte[100]);
		assertEquals(402, VoiceChatInterface.sendAudioOnCompletion(null));
		assertEquals(502, VoiceChatInterface.downloadVoiceFile(1, null));
	}

	@Test
	public void silentServerTimesOut() throws Exception {
		stub.voice().setSilent(true);
		// The 300 ms read time-out makes the silent server fail quickly.
		VoiceChatInterface.setSocketReadTimeOut(300);
		stage(new byte[100]);
		assertEquals(406, send().first());
		assertEquals(506, download(1).first());
	}

	@Test
	public void cancelUploadAndDownload() throws Exception {
		stub.voice().setSilent(true);
		stage(new byte[100]);
		Results sent = send();
		// The 50 ms pause lets the transfer reach its socket before the cancel.
		await(() -> VoiceChatInterface.uploadInstance.isUploading);
		Thread.sleep(50);
		VoiceChatInterface.uploadInstance.cancelUpload();
		// the closed socket also fails the upload thread's read: 406 may come before or after
		await(() -> sent.codes.contains(407));

		Results got = download(1);
		await(() -> VoiceChatInterface.downloadInstance.isDownloading);
		Thread.sleep(50);
		VoiceChatInterface.downloadInstance.cancelDownload();
		await(() -> got.codes.contains(507));
	}

	@Test
	public void cancelBeforeTheTransferEndsTheDownload() throws Exception {
		// Port 0 picks any free port, and a backlog of 1 is enough. The server accepts the
		// connection but never answers, so only the cancel can end the download before the 10 s
		// time-out.
		try (ServerSocket mute = new ServerSocket(0, 1, InetAddress.getByName(StubServer.HOST))) {
			VoiceMessageParam.voicePort = mute.getLocalPort();
			VoiceChatInterface.setSocketReadTimeOut(10000);
			Results got = download(1);
			try (Socket s = mute.accept()) {
				Thread.sleep(50);
				VoiceChatInterface.downloadInstance.cancelDownload();
				// the closed connection ends the download at once, not at its read time-out
				await(() -> got.codes.contains(506));
			}
		}
	}
}
