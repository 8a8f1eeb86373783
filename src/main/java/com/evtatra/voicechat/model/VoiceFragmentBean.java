/*
 * Mutable holder for one fragment of a voice message: a return flag, a size, a voice ID, a
 * fragment flag byte and the raw data bytes. The constructor sets every field, and each setter
 * replaces one field. The data array is stored by reference, not copied.
 */
package com.evtatra.voicechat.model;

public class VoiceFragmentBean {

	private boolean rtnFlag;
	
	private int size;

	private long voiceID;

	private byte fragmentFlag;
	
	public VoiceFragmentBean(boolean rtnFlag, int size, long voiceID,
			byte fragmentFlag, byte[] dataByte) {
		super();
		this.rtnFlag = rtnFlag;
		this.size = size;
		this.voiceID = voiceID;
		this.fragmentFlag = fragmentFlag;
		this.dataByte = dataByte;
	}

	public boolean isRtnFlag() {
		return rtnFlag;
	}

	public void setRtnFlag(boolean rtnFlag) {
		this.rtnFlag = rtnFlag;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public long getVoiceID() {
		return voiceID;
	}

	public void setVoiceID(long voiceID) {
		this.voiceID = voiceID;
	}

	public byte getFragmentFlag() {
		return fragmentFlag;
	}

	public void setFragmentFlag(byte fragmentFlag) {
		this.fragmentFlag = fragmentFlag;
	}

	public byte[] getDataByte() {
		return dataByte;
	}

	public void setDataByte(byte[] dataByte) {
		this.dataByte = dataByte;
	}

	/**
	 * This field is declared after the accessors but is set in the constructor like the others.
	 */
	private byte[] dataByte;


	@Override
	public String toString() {
		// dataByte is concatenated directly, so the output shows the array's identity string
		// rather than its contents.
		return "VoiceFragmentBean [rtnFlag=" + rtnFlag + ", size=" + size
				+ ", voiceID=" + voiceID + ", fragmentFlag=" + fragmentFlag
				+ ", dataByte=" + dataByte+ "]";
	}
	
	
	
}
