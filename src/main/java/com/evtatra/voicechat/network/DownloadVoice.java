/*
 * Downloads one recorded voice message over a TCP connection and saves it as an .amr file. run
 * first sends a version check and reads the reply, then logs in as a download client, then
 * requests the voice id. It then reads length-prefixed fragments and keeps their payloads until a
 * fragment's flag has bit 0x02 set. Finally it writes the file and reports to uiHandler through
 * msg.what: 1 for success, 3 for a read timeout, 0 for any other failure. The socket and streams
 * are fields so that cancelDownload, called from another thread, can close them while run is
 * blocked.
 */
package com.evtatra.voicechat.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.model.VoiceFragmentBean;
import com.evtatra.voicechat.util.ByteUtils;
import com.evtatra.voicechat.util.FileUtils;
import com.evtatra.voicechat.util.VoiceChatLog;
import com.evtatra.voicechat.vcinterface.VoiceChatInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/**
 * Socket长连接发送请求下载数据
 */
public class DownloadVoice implements Runnable{

	private Socket socket = null;
	private Handler uiHandler;
	
	/**
	 * Used in the download request and in the file name, and put into the result Bundle under
	 * "id".
	 */
	private long voiceId;
	//登录接收数据
	private byte[] loginReceive = null; 
	//播放语音信息接收
	private byte[] voiceReceive = null;  
	
	private byte[] versionReceive = null; 
	//判断语音文件是否下载完成
	private boolean endFlag = false; 
	//标记是否正在下载请求返回的数据
	public boolean isDownloading = false;
	ByteArrayOutputStream  baos = null; 
	InputStream  bais = null;
	InputStream inputStream = null;
	OutputStream outputStream = null;
	DataOutputStream dos = null;
	private File file;

	/**
	 * The version reply is read into 16 bytes and the login reply into 12, each with a single read
	 * call.
	 */
	public DownloadVoice(Handler uihandler,long voiceId) {
		this.uiHandler = uihandler;
		this.voiceId = voiceId;
		loginReceive = new byte[12];
		versionReceive = new byte[16];
	}
	
	@Override
	public void run() {
		VoiceChatLog.d("---------------------连接服务器2---------------------");
		
		Bundle params = new Bundle(); 
		params.putLong("id", voiceId);
		// what starts at 0, which every failure path sends unchanged; only a matching file sets 1.
		Message msg = new Message();
		msg.setData(params);
		msg.what = 0;
		try {
			socket = new Socket();
			socket.setTcpNoDelay(true); 
			// Set before connecting, so every later read on this socket, including the fragment
			// loop, can throw SocketTimeoutException and end up as what 3.
			socket.setSoTimeout(VoiceMessageParam.SOCKET_READ_TIMEOUT);
			SocketAddress sockaddr = new InetSocketAddress(VoiceMessageParam.voiceIp, VoiceMessageParam.voicePort);
			try {
				socket.connect(sockaddr, VoiceMessageParam.CONNECT_TIMEOUT);  
			} catch (SocketTimeoutException e) {
				// On a connect timeout, GetVoiceServerIp runs on this thread before the address
				// fields are read again. The replacement socket is connected by its constructor
				// with no connect timeout and no read timeout, so its reads can block without
				// limit.
				socket.close();
				VoiceChatLog.d("连接服务器2超时，重新去请求服务器2的ip和端口");
				GetVoiceServerIp instance = new GetVoiceServerIp(VoiceMessageParam.GameID, VoiceMessageParam.ZoneID,
						VoiceChatInterface.getAppName(),VoiceChatInterface.getAppVersion());
				instance.run();
				socket = new Socket(VoiceMessageParam.voiceIp,VoiceMessageParam.voicePort);
				socket.setTcpNoDelay(true);  
			}
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			//send socket message
			dos = new DataOutputStream(outputStream);
			//验证版本号
			byte [] versionSend = ReqVoiceMessage.setReqVersionMsg();
			outputStream.write(ReqVoiceMessage.setMsgSizeHead(versionSend));
			outputStream.flush();
			//验证版本号,返回数据
			inputStream.read(versionReceive);  
			ByteUtils.dumpMemory("验证版本接收的数据", versionReceive); 
			VoiceChatLog.d(RtnVoiceMessage.checkReceiveDataSize(versionReceive)?"验证版本返回数据正确":"验证版本返回数据错误");
			// 是否验证版本登录成功
			if(RtnVoiceMessage.getLoginSuccess(versionReceive)){
				//登陆服务器
				byte[] loginSend = ReqVoiceMessage.setReqLogin(VoiceMessageParam.SERVER_TYPE_DOWNLOAD);
				dos.write(ReqVoiceMessage.setMsgSizeHead(loginSend));
				dos.flush();
				inputStream.read(loginReceive);
				ByteUtils.dumpMemory("登陆录音服务器接收的数据：", loginReceive);
				VoiceChatLog.d(RtnVoiceMessage.checkReceiveDataSize(loginReceive)?"验证返回数据正确":"验证返回数据错误");
				//是否登录成功
				if(RtnVoiceMessage.getLoginSuccess(loginReceive)){
					//成功登陆后，发送录音下载请求
					VoiceChatLog.d("---------------------服务器2连接成功---------------------");
					VoiceChatLog.d("---------------------开始下载录音---------------------");
					// Public flag set just before the download request is sent; other threads can
					// read it.
					isDownloading = true;
					byte[] sendByte = ReqVoiceMessage.setDownloadVoiceMsg(voiceId);
					sendByte = ReqVoiceMessage.setMsgSizeHead(sendByte);
					dos.write(sendByte);
					dos.flush();
					ByteUtils.dumpMemory("请求下载的录音文件：", sendByte);
					//把接收到的音频数据,截取音频部分数据写入amr文件
					baos = new ByteArrayOutputStream();
					VoiceFragmentBean voiceFragment = null;
					int amrFileSize = 0;
					byte [] dataSizeArray = new byte[4];
					// Each fragment is a 4-byte length, decoded by ByteUtils.getInt, followed by
					// that many bytes. For example, a length of 20000 is read in chunks of at most
					// 8192, 8192 and 3616 bytes, since read may return fewer bytes than asked.
					while(!endFlag){
						readFully(inputStream, dataSizeArray);
						int sizeData = ByteUtils.getInt(dataSizeArray);
						VoiceChatLog.i("sizeData = "+sizeData );
						if (sizeData < 0) {
							throw new IOException("invalid data size: " + sizeData);
						}
						//下载语音数据
						ByteArrayOutputStream fragmentStream = new ByteArrayOutputStream(Math.min(sizeData, 8192));
						byte[] readBuffer = new byte[8192];
						while(sizeData > 0){
							int outLen = inputStream.read(readBuffer, 0, Math.min(readBuffer.length, sizeData));
							if (outLen < 0) {
								throw new EOFException();
							}
							fragmentStream.write(readBuffer, 0, outLen);
							sizeData -=outLen;
						}
						voiceReceive = fragmentStream.toByteArray();
						ByteUtils.dumpMemory("录音分块得到的数据是", voiceReceive);
						//检测下载语音数据是否正确
						voiceFragment = RtnVoiceMessage.getVoiceData(voiceReceive);
						VoiceChatLog.i("voiceFragment = "+voiceFragment);
						//验证voiceServer收到的语音消息
						if(voiceFragment.isRtnFlag()){
							baos.write(voiceFragment.getDataByte());
							baos.flush();
							// Sums the sizes of accepted fragments; this total is later compared
							// with the length of the written file.
							amrFileSize += voiceFragment.getSize();
							byte byFlag = voiceFragment.getFragmentFlag();
							// Only a fragment with bit 0x02 set triggers the write: all payloads
							// gathered so far go to VOICE_DATA_DIR + id + ".amr" in one call.
							if ((byFlag & 0x02) != 0) {
								endFlag = true;//完成下载
								bais = new ByteArrayInputStream(baos.toByteArray());
								FileUtils.writeFile(FileUtils.VOICE_DATA_DIR + voiceId + ".amr", bais);
								VoiceChatLog.d("完成下载");
							}else{
								VoiceChatLog.e("录音文件下载还未结束");
								isDownloading = false;
							}
						}else{
							VoiceChatLog.e("---------------------服务器2接收录音失败---------------------");
							uiHandler.sendMessage(msg);
							return;
						}
					}
					//验证本地的录音是否与服务器返回的一致
					file = new File(FileUtils.VOICE_DATA_DIR, voiceId+".amr");
					// A length mismatch still sends msg, but with what left at 0.
					if(file.length() == amrFileSize){
						VoiceChatLog.d("验证接收到的文件大小正确");
						msg.what = 1;
						uiHandler.sendMessage(msg);
					}else{
						VoiceChatLog.e("验证接收到的文件大 小错误");
						uiHandler.sendMessage(msg);
					}
				}else{
					VoiceChatLog.e("---------------------服务器2登陆失败---------------------");
					uiHandler.sendMessage(msg); //登陆不成功
					return;
				}
			}else{
				VoiceChatLog.e("---------------------服务器2验证版本失败---------------------");
				uiHandler.sendMessage(msg);
				return;
			}
		} catch (Exception e) { //java.net.SocketTimeoutException timeout
			// Reaching here by a socket closed from cancelDownload gives a non-timeout exception,
			// so the handler gets 0 as well as the 2 sent by cancelDownload.
			if(e instanceof SocketTimeoutException){
				msg.what = 3;
				uiHandler.sendMessage(msg);
			}else{
				uiHandler.sendMessage(msg);
			}
		}finally{
			// Each close has its own try, so one failure does not skip the rest. Setting the field
			// to null lets a concurrent cancelDownload skip that stream.
			try {
				if (bais != null) {
					bais.close();
					bais = null;
				}
			} catch (IOException e) {
				VoiceChatLog.e("amr文件存储流关闭异常！");
			}
			try {
				if (baos != null) {
					baos.close();
					baos = null;
				}
			} catch (IOException e) {
				VoiceChatLog.e("字节流关闭异常！");
			}

			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (IOException e) {
				VoiceChatLog.e("socket读取流关闭异常！");
			}
			try {
				if (dos != null) {
					dos.close();
					dos = null;
				}
			} catch (IOException e) {
				VoiceChatLog.e("data输出流关闭异常");
			}
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
			} catch (IOException e) {
				VoiceChatLog.e("socket输出流关闭异常！");
			}
			try {
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (IOException e) {
				VoiceChatLog.e("socket关闭异常！");
			}
		}
	}
	
	/**
	 * Loops until the buffer is full, because one read may return fewer bytes. A stream that ends
	 * first throws EOFException, which run reports as what 0.
	 */
	private static void readFully(InputStream in, byte[] buffer) throws IOException {
		int offset = 0;
		while (offset < buffer.length) {
			int len = in.read(buffer, offset, buffer.length - offset);
			if (len < 0) {
				throw new EOFException();
			}
			offset += len;
		}
	}
	
	/**
	 * Closing the streams and socket from another thread makes a read blocked in run throw. The
	 * handler then receives 2. Streams that run has not opened yet are skipped; the first close
	 * wakes run, whose finally may null the other streams before they are reached here.
	 */
	public void cancelDownload(){
		  try {
			  if (baos != null) baos.close();
			  if (dos != null) dos.close();
			  if (inputStream != null) inputStream.close();
			  if (outputStream != null) outputStream.close();
			if (socket != null) socket.close();  
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
		}     
		// Sent even when a close threw, since the catch above only prints the exception.
		uiHandler.sendEmptyMessage(2);
	}
	
}
