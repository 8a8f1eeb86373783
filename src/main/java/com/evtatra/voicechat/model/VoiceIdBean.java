/*
 * Mutable pair of a return flag and a long voice ID. The constructor sets both together, and the
 * setters change them one at a time.
 */
package com.evtatra.voicechat.model;

public class VoiceIdBean {
	
	private boolean rtnFlag;
	
	private long voiceID;

	public VoiceIdBean(boolean rtnFlag, long voiceID) {
		super();
		this.rtnFlag = rtnFlag;
		this.voiceID = voiceID;
	}

	public boolean isRtnFlag() {
		return rtnFlag;
	}

	public void setRtnFlag(boolean rtnFlag) {
		this.rtnFlag = rtnFlag;
	}

	public long getVoiceID() {
		return voiceID;
	}

	public void setVoiceID(long voiceID) {
		this.voiceID = voiceID;
	}

	@Override
	public String toString() {
		return "VoiceIdBean [rtnFlag=" + rtnFlag + ", voiceID=" + voiceID + "]";
	}
	
	
	
	
	
	
}
