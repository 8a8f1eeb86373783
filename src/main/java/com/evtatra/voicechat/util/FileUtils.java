/*
 * Keeps the static voice folder path, which is set from the app's private files directory. It
 * offers file checks, deletion, renaming, size totals and size formatting. wav2amr turns a
 * recorded WAV into AMR-NB with the platform MediaCodec encoder. It reads the whole file and
 * checks the header, then feeds samples in and writes encoded frames out in one loop until the
 * end-of-stream flag comes back. VOICE_DATA_DIR stays empty until initDataPath runs.
 */
package com.evtatra.voicechat.util;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.evtatra.voicechat.model.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;

/**
 * The voice folder and its files: recordings (RecordAudio.wav, turned into RecordAudio.amr),
 * uploads and downloads named <voice id>.amr and <voice id>.wav.
 */
public class FileUtils {
	/** The voice folder, ending with a slash; set by initDataPath. */
	public static String VOICE_DATA_DIR = "";
	/** Length in seconds of the last recording that was long enough, else 0. */
	public static int duration = 0;

	private static boolean isInit = false;

	public static void initDataPath(Context context) {
		File dir = new File(context.getFilesDir(), "voicechat");
		// The result of mkdirs is ignored; a folder that already exists is fine.
		dir.mkdirs();
		VOICE_DATA_DIR = dir.getAbsolutePath() + "/";
		isInit = true;
	}

	public static boolean isInit() {
		return isInit;
	}

	public static boolean isFileExist(String path) {
		return new File(path).isFile();
	}

	/** True when the file is gone afterwards (deleted, or there was none). */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return !file.exists() || file.delete();
	}

	/** False when the source is missing or cannot be moved; an existing target is replaced. */
	public static boolean renameFile(String from, String to) {
		File src = new File(from);
		if (!src.isFile()) {
			return false;
		}
		File dst = new File(to);
		// Deleting first lets renameTo replace the target; the old target is gone even if the move
		// then fails.
		dst.delete();
		return src.renameTo(dst);
	}

	public static long getFileSize(String path) {
		return new File(path).length();
	}

	public static long getDirSize(String path) {
		long size = 0;
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				// Recurses into subfolders and adds only file lengths, so an empty folder adds 0.
				size += f.isDirectory() ? getDirSize(f.getPath()) : f.length();
			}
		}
		return size;
	}

	public static String formatFileSize(long size) {
		// "#.00" always shows two decimals, for example 1536 bytes gives 1.50KB; below 1024 the
		// raw count is shown with B.
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	public static void writeFile(String path, InputStream in) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB pieces until the stream ends; only the output stream is closed here.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Encodes a PCM wav (as ExtAudioRecorder writes it: a 44-byte header, then the samples) into
	 * AMR-NB beside it, same name with .amr: the "#!AMR\n" header, then the encoder's frames.
	 */
	public static boolean wav2amr(String wavPath) {
		// Replaces the last extension, so .../RecordAudio.wav becomes .../RecordAudio.amr.
		String amrPath = wavPath.substring(0, wavPath.lastIndexOf('.')) + ".amr";
		MediaCodec codec = null;
		OutputStream out = null;
		try {
			byte[] wav = WriteAudioUtils.readFile(wavPath);
			// Fields sit at fixed offsets of the 44-byte WAV header: channels at 22, sample rate
			// at 24, bits per sample at 34 and data size at 40.
			ByteBuffer header = ByteBuffer.wrap(wav, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
			FileInfo info = new FileInfo();
			info.fileType = new String(wav, 8, 4, "US-ASCII");
			info.channels = header.getShort(22);
			info.sampleRate = header.getInt(24);
			info.bitsPerSample = header.getShort(34);
			// Caps the data size at the bytes actually present. A header still at 0 encodes
			// nothing, and an oversized header cannot read past the array.
			info.fileSize = Math.min(header.getInt(40), wav.length - 44);
			if (!"WAVE".equals(info.fileType) || info.bitsPerSample != 16) {
				VoiceChatLog.e("not a 16-bit PCM wav: " + wavPath);
				return false;
			}
			MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB,
					info.sampleRate, info.channels);
			// 12200 bit/s is the highest AMR-NB mode.
			format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
			codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			out = new FileOutputStream(amrPath);
			// The single-channel AMR file magic; the encoder's frames follow it unchanged.
			out.write("#!AMR\n".getBytes("US-ASCII"));
			// Bytes per second of 16-bit PCM, for example 16000 for 8000 Hz mono, used to
			// time-stamp each input buffer.
			int bytesPerSecond = info.sampleRate * info.channels * 2;
			int pos = 0;
			boolean inputDone = false;
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			while (true) {
				if (!inputDone) {
					int in = codec.dequeueInputBuffer(10000);
					if (in >= 0) {
						ByteBuffer buffer = codec.getInputBuffer(in);
						int n = Math.min(buffer.remaining(), info.fileSize - pos);
						buffer.put(wav, 44 + pos, n);
						// Presentation time comes from the byte offset; for example, pos 32000 at
						// 16000 bytes per second gives 2000000 µs.
						long timeUs = pos * 1000000L / bytesPerSecond;
						pos += n;
						// The buffer holding the last samples carries the end-of-stream flag, so
						// the encoder flushes and marks its final output.
						inputDone = pos >= info.fileSize;
						codec.queueInputBuffer(in, 0, n, timeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					}
				}
				// Output is drained on every round with a 10 ms wait; negative indexes, such as
				// timeouts or format changes, are skipped.
				int index = codec.dequeueOutputBuffer(bufferInfo, 10000);
				if (index >= 0) {
					ByteBuffer buffer = codec.getOutputBuffer(index);
					byte[] frame = new byte[bufferInfo.size];
					buffer.position(bufferInfo.offset);
					buffer.get(frame);
					out.write(frame);
					codec.releaseOutputBuffer(index, false);
					// The loop ends only when the encoder returns the end-of-stream flag.
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}
				}
			}
			return true;
		} catch (Exception e) {
			VoiceChatLog.e("wav2amr " + wavPath, e);
			return false;
		} finally {
			// The encoder and the file are released on every path, success or failure.
			if (codec != null) {
				codec.release();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					VoiceChatLog.e("amr file close", e);
				}
			}
		}
	}
}
