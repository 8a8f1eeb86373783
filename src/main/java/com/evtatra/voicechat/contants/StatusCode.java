/*
 * Integer status codes grouped by hundreds: 2xx recording, 3xx playback, 4xx sending, 5xx
 * downloading and 6xx conversion. Every value is distinct, but codes within a group are not
 * declared in numeric order. Compare against the named constants rather than relying on ranges.
 */
package com.evtatra.voicechat.contants;

public class StatusCode {


	/**
	 * Send codes span 401–407. 401 is success, and every other code in the group is a failure or a
	 * cancel.
	 */
	public static final int SEND_FAILED = 406;
	public static final int SEND_CANCEL = 407;
	public static final int SEND_SUCCESS = 401;
	public static final int SEND_FAILED_NO_IP = 402;

	public static final int SEND_FAILED_VERIFY = 403;
	public static final int SEND_FAILED_NO_NETWORK = 404;
	public static final int SEND_FAILED_NO_RECORD = 405;

	public static final int CONVERT_SUCCESS = 600;//解析成功
	public static final int CONVERT_ERROR = 603;//解析失败
	public static final int CONVERT_START = 604;//开始解析

	
	/**
	 * Download codes reuse the send layout: the x01 code is success, x02 is no IP, x06 is failure
	 * and x07 is cancel.
	 */
	public static final int DOWNLOAD_SUCCESS = 501;
	public static final int DOWNLOAD_FAILED_NO_IP = 502;
	public static final int DOWNLOAD_CANCEL = 507;
	public static final int DOWNLOAD_FAILED = 506;
	public static final int DOWNLOAD_START = 508;

	public static final int PLAY_START = 301;
	public static final int PLAY_SUCCESS = 306;

	public static final int PLAY_FAILED = 302;
	public static final int PLAY_NO_FILE = 304;

	/**
	 * Recording codes run from 201 to 213 with no 208 or 209. RECORD_START_FAIL (213) is declared
	 * out of numeric order.
	 */
	public static final int RECORD_START = 201;
	public static final int RECORD_OCCUPIED = 202;
	public static final int RECORD_NOT_PREPARED = 203;
	public static final int RECORD_END = 204;
	public static final int RECORD_CANCEL = 205;
	public static final int RECORD_TIMEUP = 206;
	public static final int RECORD_START_FAIL = 213;
	public static final int RECORD_TOO_SHORT = 207;
	public static final int RECORD_SEND_END = 210;
	public static final int RECORD_NOT_EXIST = 211;
	public static final int RECORD_DELETE_FAILED = 212;
}
