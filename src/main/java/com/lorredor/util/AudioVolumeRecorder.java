/*
 * Measures loudness about ten times a second on a background thread and reports it in decibels to
 * an optional listener. startRecord opens a new AudioRecord on the microphone, but the thread
 * reads the peak amplitude from the MediaRecorder passed to the constructor. stopRecord only
 * clears the flag, and the thread then stops and releases its own AudioRecord on its next pass.
 */
package com.lorredor.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioVolumeRecorder {

	private final static String TAG = "AudioRecord";
	private final static int SAMPLE_RATE_IN_HZ = 8000;
	private final static int BUFFER_SIZE = AudioRecord.getMinBufferSize(
			SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
			AudioFormat.ENCODING_PCM_16BIT);
	private AudioRecord mAudioRecord;// 音频类
	private MediaRecorder mediaRecorder; 
	private boolean isSampling = true;
	private byte[] mLock = new byte[0];// 同步锁
	public AudioVolumeRecorder(
			MediaRecorder mediaRecorder) {
		this.mediaRecorder = mediaRecorder;
	}

	public void startRecord() {
		isSampling = true;
		//创建录音对象
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
				AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
		// 线程只用自己的录音对象，旧线程结束时不会释放新一次录音的对象
		final AudioRecord audioRecord = mAudioRecord;
		new Thread() {
			
			@Override
			public void run() {
				audioRecord.startRecording();
				short[] buffer = new short[BUFFER_SIZE];//录音数据的缓存 16位
				while (isSampling) {
					//通过MediaRecorder获取音量   
					double v = mediaRecorder.getMaxAmplitude();
					
					// Amplitudes of 1 or less are skipped because their log10 is zero or negative;
					// for example, an amplitude of 1000 gives 20 * 3 = 60 dB.
					if(v > 1){
						double db = 20*Math.log10(v);
						//通过OnVolumeChangeListener回调音量变换
						if (onVolumeChangeListener != null) {
							onVolumeChangeListener.onVolumeChanged(db);
						}
					}
				
					//休眠100毫秒 即1秒收集10次
					synchronized (mLock) {
						try {
							// Holding mLock is required to call wait, and the 100 ms timeout sets
							// the sampling rate.
							mLock.wait(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				audioRecord.stop();
				audioRecord.release();
				// The field is cleared only if a later startRecord has not already replaced it.
				if (mAudioRecord == audioRecord) {
					mAudioRecord = null;
				}
			}

		}.start();
	}
	private OnVolumeChangeListener onVolumeChangeListener;
	public void setOnVolumeChangeListener(
			OnVolumeChangeListener onVolumeChangeListener) {
		this.onVolumeChangeListener = onVolumeChangeListener;
	}
	/**
	 * 音量变换回调
	 */
	public interface OnVolumeChangeListener {
		void onVolumeChanged(double volume);
	}
	public void stopRecord() {
		isSampling = false;
	}



}
