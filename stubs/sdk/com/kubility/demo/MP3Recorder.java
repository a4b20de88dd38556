// Stand-in for the MP3 microphone recorder library (a device: there is no microphone here).
// While recording it writes silent MP3 frames (MPEG 2.5 Layer III, 8 kHz mono, 8 kbit/s, 72 ms
// each) to the file as time passes, and sends the handler the volume (message 16, a Double in
// dB, 0 for silence) every 100 ms.
package com.kubility.demo;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
	private static final int MSG_VOLUME = 16;
	private static final byte[] SILENT_FRAME = new byte[72];
	private static final int FRAME_MS = 72;

	static {
		SILENT_FRAME[0] = (byte) 0xFF; // frame sync
		SILENT_FRAME[1] = (byte) 0xE3; // MPEG 2.5, Layer III, no CRC
		SILENT_FRAME[2] = (byte) 0x18; // 8 kbit/s, 8000 Hz
		SILENT_FRAME[3] = (byte) 0xC0; // mono; side info and data all zero: silence
	}

	private final String mPath;
	private Handler mHandler;
	private volatile boolean mRecording;
	private Thread mThread;

	/** sampleRate: the app records at 8000, the rate of the frames written. */
	public MP3Recorder(String path, int sampleRate) {
		mPath = path;
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	public void start() {
		mRecording = true;
		mThread = new Thread() {
			@Override
			public void run() {
				long begin = System.currentTimeMillis();
				long frames = 0;
				try {
					FileOutputStream out = new FileOutputStream(mPath);
					while (true) {
						long elapsed = System.currentTimeMillis() - begin;
						for (; frames * FRAME_MS <= elapsed; frames++) {
							out.write(SILENT_FRAME);
						}
						if (!mRecording) {
							break;
						}
						mHandler.obtainMessage(MSG_VOLUME, Double.valueOf(0)).sendToTarget();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// stop() wakes the thread to end the file now
						}
					}
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		mThread.start();
	}

	public void stop() {
		mRecording = false;
		if (mThread == null) {
			return;
		}
		mThread.interrupt();
		try {
			mThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mThread = null;
	}
}
