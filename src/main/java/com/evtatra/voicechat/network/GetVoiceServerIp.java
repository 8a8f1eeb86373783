/*
 * Runs once on a worker thread. It opens a TCP connection to the help server with connect and read
 * timeouts and sends one address request framed with a size head. It then reads a 4-byte
 * little-endian length and exactly that many reply bytes. RtnVoiceMessage.getServerAddr parses the
 * reply and, when the request is granted, sets the static voiceIp and voicePort. Failures are only
 * logged and leave those fields as they were.
 */
package com.evtatra.voicechat.network;

import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.util.ByteUtils;
import com.evtatra.voicechat.util.VoiceChatLog;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Asks the help server (VoiceMessageParam.SERVER_IP and SERVER_PORT) for the voice server's
 * address, which it puts in VoiceMessageParam.voiceIp and voicePort.
 */
public class GetVoiceServerIp implements Runnable {
	private final int gameId;
	private final int zoneId;
	private final String appName;
	private final String appVer;

	public GetVoiceServerIp(int gameId, int zoneId, String appName, String appVer) {
		this.gameId = gameId;
		this.zoneId = zoneId;
		this.appName = appName;
		this.appVer = appVer;
	}

	@Override
	public void run() {
		VoiceChatLog.d("---------------------连接服务器1---------------------");
		Socket socket = new Socket();
		try {
			// Sends the small request at once instead of holding it back to fill a packet.
			socket.setTcpNoDelay(true);
			socket.setSoTimeout(VoiceMessageParam.SOCKET_READ_TIMEOUT);
			socket.connect(new InetSocketAddress(VoiceMessageParam.SERVER_IP, VoiceMessageParam.SERVER_PORT),
					VoiceMessageParam.CONNECT_TIMEOUT);
			socket.getOutputStream().write(ReqVoiceMessage.setMsgSizeHead(
					ReqVoiceMessage.setReqServerAddr(gameId, zoneId, appName, appVer)));
			socket.getOutputStream().flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[4];
			// readFully blocks until all the bytes arrive; the read timeout or an end of stream
			// throws into the catch.
			in.readFully(head);
			// The head counts only the bytes after it, so the reply holds command, code and
			// fields, which getServerAddr reads from offset 4.
			byte[] reply = new byte[ByteUtils.getInt(head)];
			in.readFully(reply);
			ByteUtils.dumpMemory("服务器1返回的数据", reply);
			if (RtnVoiceMessage.getServerAddr(reply)) {
				VoiceChatLog.d("语音服务器: " + VoiceMessageParam.voiceIp + ":" + VoiceMessageParam.voicePort);
			} else {
				VoiceChatLog.e("服务器1没有给出语音服务器地址");
			}
		} catch (Exception e) {
			VoiceChatLog.e("GetVoiceServerIp Exception", e);
		} finally {
			try {
				// The finally block closes the socket on every path, including timeouts.
				socket.close();
			} catch (Exception e) {
				VoiceChatLog.e("socket关闭异常！");
			}
		}
	}
}
