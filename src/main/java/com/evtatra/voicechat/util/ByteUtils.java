package com.evtatra.voicechat.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte helpers for the voice server's messages, whose numbers are little-endian.
 */
public class ByteUtils {

	/** The little-endian int in the first four bytes. */
	public static int getInt(byte[] data) {
		return ByteBuffer.wrap(data, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	/** Logs the bytes in hex under the given title (debug log only). */
	public static void dumpMemory(String title, byte[] data) {
		StringBuilder sb = new StringBuilder(title).append(" (").append(data.length).append("):");
		for (int i = 0; i < data.length && i < 64; i++) {
			sb.append(String.format(" %02x", data[i]));
		}
		VoiceChatLog.d(sb.toString());
	}
}
