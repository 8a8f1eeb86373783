package com.evtatra.voicechat.amr;

/**
 * Slot of VoiceChatInterface for a recorder writing AMR directly; recording goes through
 * ExtAudioRecorder (WAV) and FileUtils.wav2amr instead, so nothing uses it yet.
 */
public class AmrRecorder {
}
