package com.evtatra.voicechat.network;

import com.evtatra.voicechat.contants.VoiceMessageParam;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Requests to the help server and the voice server. On the wire each message is a size head (an
 * int: the number of bytes after it), then the command VOICE_MESSAGE_USERCMD and the message's
 * eVMP code (a short each), then its fields; numbers are little-endian, strings a short length and
 * UTF-8 bytes.
 */
public class ReqVoiceMessage {

	static ByteBuffer newMsg(int code, int fields) {
		ByteBuffer msg = ByteBuffer.allocate(4 + fields).order(ByteOrder.LITTLE_ENDIAN);
		msg.putShort((short) VoiceMessageParam.VOICE_MESSAGE_USERCMD).putShort((short) code);
		return msg;
	}

	/** Puts the size head before the message. */
	public static byte[] setMsgSizeHead(byte[] data) {
		return ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).put(data)
				.array();
	}

	/** Version check: the library's version. */
	public static byte[] setReqVersionMsg() {
		return newMsg(VoiceMessageParam.eVmp_ReqUserVerifyVoiceMessage, 4)
				.putInt(VoiceMessageParam.VOICE_CHAT_VERSION).array();
	}

	/** Login: server type (SERVER_TYPE_UPLOAD or SERVER_TYPE_DOWNLOAD), game, zone and user. */
	public static byte[] setReqLogin(int serverType) {
		return newMsg(VoiceMessageParam.eVMP_ReqLoginVoiceMessageServer, 16).putInt(serverType)
				.putInt(VoiceMessageParam.GameID).putInt(VoiceMessageParam.ZoneID).putInt(VoiceMessageParam.UserID)
				.array();
	}

	/**
	 * One chunk of an upload, with its size head: the chunk flag (bit 1 first, bit 2 last), the data
	 * length and the data.
	 */
	public static byte[] setUploadVoiceMsg(byte[] data, int flag) {
		return setMsgSizeHead(newMsg(VoiceMessageParam.eVMP_ReqUploadVoiceMessage, 5 + data.length)
				.put((byte) flag).putInt(data.length).put(data).array());
	}

	/** Download of one voice by its id. */
	public static byte[] setDownloadVoiceMsg(long voiceId) {
		return newMsg(VoiceMessageParam.eVMP_ReqDownLoadVoiceMessage, 8).putLong(voiceId).array();
	}

	/** To the help server: the voice server's address for this game and zone, client name and version. */
	public static byte[] setReqServerAddr(int gameId, int zoneId, String appName, String appVer) {
		Charset utf8 = Charset.forName("UTF-8");
		byte[] name = String.valueOf(appName).getBytes(utf8);
		byte[] ver = String.valueOf(appVer).getBytes(utf8);
		return newMsg(VoiceMessageParam.eVMP_ReqVoiceMessageServerAddr, 12 + name.length + ver.length)
				.putInt(gameId).putInt(zoneId).putShort((short) name.length).put(name)
				.putShort((short) ver.length).put(ver).array();
	}
}
