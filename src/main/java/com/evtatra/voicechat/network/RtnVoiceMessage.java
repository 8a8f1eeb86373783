package com.evtatra.voicechat.network;

import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.model.VoiceFragmentBean;
import com.evtatra.voicechat.model.VoiceIdBean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Replies of the help server and the voice server, laid out as in ReqVoiceMessage: size head,
 * command, eVMP code, fields. Their first field is the result: 1 when granted.
 */
public class RtnVoiceMessage {

	private static ByteBuffer wrap(byte[] data) {
		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** True when the size head matches the bytes received. */
	public static boolean checkReceiveDataSize(byte[] data) {
		return data.length >= 4 && wrap(data).getInt(0) == data.length - 4;
	}

	/**
	 * Version check reply (result, server version) or login reply (result): true when the result is
	 * 1.
	 */
	public static boolean getLoginSuccess(byte[] data) {
		return data.length >= 12 && wrap(data).getInt(8) == 1;
	}

	/** Upload reply: result byte, then the new voice id. */
	public static VoiceIdBean getVoiceId(byte[] data) {
		if (data.length < 17) {
			return new VoiceIdBean(false, 0);
		}
		ByteBuffer msg = wrap(data);
		return new VoiceIdBean(msg.get(8) == 1, msg.getLong(9));
	}

	/**
	 * One download fragment, without its size head: result byte, voice id, fragment flag (bit 1
	 * first, bit 2 last), data size, data.
	 */
	public static VoiceFragmentBean getVoiceData(byte[] data) {
		if (data.length < 18) {
			return new VoiceFragmentBean(false, 0, 0, (byte) 0, new byte[0]);
		}
		ByteBuffer msg = wrap(data);
		msg.position(4);
		boolean rtn = msg.get() == 1;
		long voiceId = msg.getLong();
		byte flag = msg.get();
		int size = msg.getInt();
		byte[] voice = new byte[Math.min(Math.max(size, 0), msg.remaining())];
		msg.get(voice);
		return new VoiceFragmentBean(rtn, size, voiceId, flag, voice);
	}

	/**
	 * Help server reply, without its size head: result byte, port, ip. When granted, it becomes
	 * VoiceMessageParam.voiceIp and voicePort.
	 */
	public static boolean getServerAddr(byte[] data) {
		ByteBuffer msg = wrap(data);
		msg.position(4);
		if (msg.get() != 1) {
			return false;
		}
		int port = msg.getInt();
		byte[] ip = new byte[msg.getShort()];
		msg.get(ip);
		VoiceMessageParam.voiceIp = new String(ip, Charset.forName("UTF-8"));
		VoiceMessageParam.voicePort = port;
		return true;
	}
}
