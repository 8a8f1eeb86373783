package com.evtatra.voicechat.model;

public class FileInfo {
	public int sampleRate;//采样率
	public int bitsPerSample;//采样大小
	public String fileType;
	public int fileSize;//文件大小
	public int channels;//通道数
}
