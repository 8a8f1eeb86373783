/*
 * Protocol constants and process-wide settings for the voice message client: command codes,
 * timeouts, server type tags, session identity fields and the helper server address. The static
 * non-final fields are shared global state. Any assignment, such as the one setServerAddress
 * makes, changes what every later reader sees.
 */
package com.evtatra.voicechat.contants;

public class VoiceMessageParam {

	/**
	 * 版本, 年月日
	 */
	public static final int VOICE_CHAT_VERSION = 20140403;
	/**
	 * 服务器连接超时时间
	 */
	public static final int CONNECT_TIMEOUT = 10000;

	public static final int SERVER_TYPE_UPLOAD = 1;

	public static final int SERVER_TYPE_DOWNLOAD = 2;

	/**
	 * Upper bound for command codes. The eVMP codes declared below all sit well under 0x2000.
	 */
	public static final int eVMP_Max = 0x2000; // 命令码最大值

	/**
	 * Command codes come in request/return pairs, where each odd Req code is answered by the next
	 * even Rtn code, for example 1 → 2 and 11 → 12.
	 */
	public final static int eVMP_ReqLoginVoiceMessageLoadServer = 1;
	public final static int eVMP_RtnLoginVoiceMessageLoadServer = 2; // 用户登录请求-服务器给客户端的服务器列表

	public final static int eVMP_ReqVoiceMessageServerAddr = 3;
	public final static int eVMP_RtnVoiceMessageServerAddr = 4; // 用户登录请求-服务器给客户端的服务器列表

	public final static int eVMP_ReqLoginVoiceMessageServer = 5;
	public final static int eVMP_RtnLoginVoiceMessageServer = 6; // 用户登录请求-服务器给客户端的回复

	public final static int eVMP_ReqUploadVoiceMessage = 7;
	public final static int eVMP_RtnUploadVoiceMessage = 8; // 用户上传语音服务器请求

	public final static int eVMP_ReqDownLoadVoiceMessage = 9;
	public final static int eVMP_RtnDownLoadVoiceMessage = 10; // 用户下载语音服务器请求

	public final static int eVmp_ReqUserVerifyVoiceMessage = 11;
	public final static int eVmp_RtnUserVerifyVoiceMessage = 12;

	
	public static final int VOICE_MESSAGE_USERCMD = 252;

	/**
	 * Session identity and voice server address start as zero or null and stay that way until
	 * something assigns them.
	 */
	public static int ZoneID = 0;							//游戏分区ID
	public static int GameID = 0;							// 游戏ID
	public static int UserID = 0;							// 用户ID	
	public static String voiceIp =null;						//语音服务器ip
	public static int voicePort =0;							//语音服务器port

	public static 				String  SERVER_IP = "203.0.113.10";		//帮助服务器
	public static 				int SERVER_PORT = 11660;						//帮助服务器端口
	
	public static final int VOLUME_INTERVAL = 100;

	/**
	 * Step identifiers 900–905 form a separate range from every code in StatusCode.
	 */
	public final static int connect_Server = 900;
	public final static int req_ServerAddress = 901;

	public final static int connect_VoiceServer = 902;
	public final static int upload_Voice = 903;
	public final static int download_Voice = 904;
	public final static int verify_Version = 905;				//验证版本
	
	
	/**
	 * Minimum and maximum recording lengths, in seconds according to their comments. They are not
	 * final, so the limits can change at run time.
	 */
	public static int record_short_time = 2;						//两秒
	public static int record_long_time = 60;//极限
	
	/**
	 * 10*1000 equals CONNECT_TIMEOUT's 10000, but unlike that constant this field is not final.
	 */
	public static int SOCKET_READ_TIMEOUT = 10*1000;
	

	/**
	 * Replaces both helper server fields in one call without any checks. A null ip or any port
	 * value is stored exactly as given.
	 */
	public static void setServerAddress(String server_ip, int server_port){
		SERVER_IP = server_ip;
		SERVER_PORT = server_port;
	}
	
}
