/*
 * Holds the interface version string that getVersion returns.
 */
package com.evtatra.voicechat.vcinterface;

/**
 * 版本号
 */
public class Version {

	/** 版本号 */
	private final static String version = "2.0";

	/**
	 * 获取版本号
	 */
	public static String getVersion() {
		return version;
	}
}
