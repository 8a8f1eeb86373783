/*
 * Captures 16-bit mono microphone samples at 8000 Hz into a WAV file. start opens AudioRecord and
 * the file, writes a header with a data size of zero and starts a thread that appends each block
 * it reads. stop ends that loop, waits for the thread and rewrites the header with the real size.
 * The thread and its callers share the volatile recording flag and maxAmplitude, which is guarded
 * by the object's lock. Calls go start then stop, or reset to drop the microphone and the file.
 */
package com.evtatra.voicechat.amr;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.evtatra.voicechat.util.FileUtils;
import com.evtatra.voicechat.util.VoiceChatLog;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into VOICE_DATA_DIR/RecordAudio.wav: 16-bit mono PCM at 8000 Hz, the
 * rate of AMR-NB and of the speech recognizer.
 */
public class ExtAudioRecorder {
	private static final int SAMPLE_RATE = 8000;

	private AudioRecord audioRecord;
	private RandomAccessFile wavFile;
	private Thread readThread;
	private volatile boolean recording = false;
	/**
	 * Peak absolute sample since the last getAmplitude, raised by the reading thread.
	 */
	private int maxAmplitude = 0;

	/**
	 * Compressed recording is made afterwards from the WAV (FileUtils.wav2amr), so both kinds
	 * record PCM here.
	 */
	public static ExtAudioRecorder getInstance(boolean recordingCompressed) {
		// Every call builds a new recorder; the flag is not read.
		return new ExtAudioRecorder();
	}

	public boolean isRecording() {
		return recording;
	}

	/** Opens the microphone and the WAV file and starts reading; false when either fails. */
	public boolean start() {
		try {
			// At least SAMPLE_RATE / 5 = 1600 bytes, which is 800 samples or 0.1 s, even when the
			// platform minimum is smaller.
			int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				VoiceChatLog.e("AudioRecord initialization failed");
				return false;
			}
			wavFile = new RandomAccessFile(FileUtils.VOICE_DATA_DIR + "RecordAudio.wav", "rw");
			// Truncates any earlier recording at this path before the placeholder header is
			// written.
			wavFile.setLength(0);
			wavFile.write(wavHeader(0));
			audioRecord.startRecording();
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				VoiceChatLog.e("AudioRecord did not start");
				return false;
			}
			recording = true;
			maxAmplitude = 0;
			readThread = new Thread(new Runnable() {
				@Override
				public void run() {
					readSamples();
				}
			});
			readThread.start();
			return true;
		} catch (Exception e) {
			VoiceChatLog.e("ExtAudioRecorder start", e);
			return false;
		}
	}

	private void readSamples() {
		// 160 samples per read, which is 20 ms at 8000 Hz.
		short[] samples = new short[SAMPLE_RATE / 50];
		ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		try {
			while (recording) {
				int n = audioRecord.read(samples, 0, samples.length);
				bytes.clear();
				int max = 0;
				// A negative error code from read skips this loop, so position stays 0 and nothing
				// is written.
				for (int i = 0; i < n; i++) {
					bytes.putShort(samples[i]);
					max = Math.max(max, Math.abs(samples[i]));
				}
				synchronized (this) {
					maxAmplitude = Math.max(maxAmplitude, max);
				}
				wavFile.write(bytes.array(), 0, bytes.position());
			}
		} catch (Exception e) {
			VoiceChatLog.e("ExtAudioRecorder read", e);
		}
	}

	/** The largest sample since the last call (0 to 32767). */
	public synchronized double getAmplitude() {
		double result = maxAmplitude;
		maxAmplitude = 0;
		return result;
	}

	/** Stops reading and completes the WAV header. */
	public void stop() {
		// Cleared before the device stops, so the read loop exits after its current read.
		recording = false;
		try {
			audioRecord.stop();
			// Waits until the last block is written, so the size below counts every sample.
			readThread.join();
			wavFile.seek(0);
			// The data size is the file length minus the 44-byte header; for example, 2 s of audio
			// gives 32000 bytes and a RIFF size of 32036.
			wavFile.write(wavHeader((int) wavFile.length() - 44));
		} catch (Exception e) {
			VoiceChatLog.e("ExtAudioRecorder stop", e);
		}
		// Releases the microphone and closes the file even when finishing the header failed.
		reset();
	}

	/** Releases the microphone and the file, ready for the next start. */
	public void reset() {
		recording = false;
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
		try {
			if (wavFile != null) {
				wavFile.close();
			}
		} catch (Exception e) {
			VoiceChatLog.e("ExtAudioRecorder close", e);
		}
		wavFile = null;
	}

	private static byte[] wavHeader(int dataSize) {
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes: the remaining 36 header bytes
		// plus the data.
		h.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
		// fmt chunk: 16 bytes long, format 1 (PCM), 1 channel, 8000 Hz, 16000 bytes per second,
		// 2-byte blocks, 16 bits per sample.
		h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
				.putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		h.put("data".getBytes()).putInt(dataSize);
		return h.array();
	}
}
