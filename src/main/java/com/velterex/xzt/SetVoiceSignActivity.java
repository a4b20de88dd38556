/*
 * Records a voice signature while a button is held, plays it back, and uploads it as the user's
 * new voice signature. Touch down starts an MP3Recorder writing to a file on external storage.
 * Release stops it, stores that path in recordPath and plays it. Submit fetches an upload token
 * over HTTP, uploads the file with the Qiniu UploadManager, then sends the returned URL through
 * UserManager.updateUserInfo, whose callback saves it and finishes. One MediaPlayer serves both
 * the stored signature and the new recording, while isPrepared and a PlayNotifyThread decide when
 * playback starts and when the speaker icon animates.
 */
package com.velterex.xzt;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kubility.demo.MP3Recorder;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lorredor.util.FileManager;
import com.lorredor.util.TextUtil;
import com.lorredor.util.UserManager;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetVoiceSignActivity extends BaseActivity implements View.OnClickListener {

	private ImageView micImage;
	private RelativeLayout recordingContainer;
	private TextView alertTxt;

	private MP3Recorder mp3Recorder;
	/**
	 * Path of the file the recorder writes to; it stays empty until the first press, and submit
	 * refuses to upload while it is empty.
	 */
	private String absolutePath = "";
	/**
	 * Filled by getToken from the token response before upload reads it.
	 */
	private String upToken = "";
	/**
	 * URL returned by the upload; it is sent to the server and copied into the user data only
	 * after the update succeeds.
	 */
	private String remoteUrl = "";

	private MediaPlayer mediaPlayer;
	/**
	 * True from onPrepared until playback completes or stopPlay runs; playSound skips re-preparing
	 * only while this is true and no new recording exists.
	 */
	private boolean isPrepared = false;
	private PlayNotifyThread playNotifyThread;

	private static final String FILE_TOKEN_URL = "http://api.example/index.php/Api/File/uploadToken";
	private static final String AUDIO_DATA_PATH = "/com.lorredor.xiaozhentou/audio/";
	/**
	 * Three speaker frames cycled by PlayNotifyThread while audio plays.
	 */
	private static final int[] IMG_RES = new int[] { R.drawable.chatfrom_voice_playing_f1, R.drawable.chatfrom_voice_playing_f2, R.drawable.chatfrom_voice_playing_f3 };
	/**
	 * Fourteen microphone levels, indexed 0 to 13 by the volume handler.
	 */
	private static final int[] AUDIO_RES = new int[] { R.drawable.record_animate_01, R.drawable.record_animate_02, R.drawable.record_animate_03, R.drawable.record_animate_04, R.drawable.record_animate_05, R.drawable.record_animate_06, R.drawable.record_animate_07, R.drawable.record_animate_08, R.drawable.record_animate_09,
			R.drawable.record_animate_10, R.drawable.record_animate_11, R.drawable.record_animate_12, R.drawable.record_animate_13, R.drawable.record_animate_14 };

	private ImageView voiceImg;
	private TextView voiceSignTxt;
	/**
	 * Set only by stopRecord; once non-empty, every playSound reloads the player from this file
	 * instead of the stored signature.
	 */
	private String recordPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_voice_sign);
		init();
		// Routes the results of updateUserInfo to mCallback, which ends the upload flow.
		mUserManager.setCallback(mCallback);
	}

	@Override
	protected void init() {
		super.init();
		LinearLayout voiceBtn = (LinearLayout) findViewById(R.id.voice_btn);
		LinearLayout voicePlayBtn = (LinearLayout) findViewById(R.id.voice_play_btn);
		voiceSignTxt = (TextView) findViewById(R.id.voice_sign_txt);
		voiceImg = (ImageView) findViewById(R.id.voice_img);
		voiceSignTxt.setText("0\"");
		TextView submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		voicePlayBtn.setOnClickListener(this);

		alertTxt = (TextView) findViewById(R.id.alert_txt);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingContainer = (RelativeLayout) findViewById(R.id.recording_container);
		voiceBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MASK drops the pointer index bits, so multi-touch variants compare equal
				// to the plain actions.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					recordingContainer.setVisibility(View.VISIBLE);
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					recordingContainer.setVisibility(View.INVISIBLE);
					stopRecord();
					// recordPath has just been set, so this plays back the new recording.
					playSound();
					break;

				default:
					break;
				}
				// Returning true consumes ACTION_DOWN, which is what makes the view receive the
				// later UP or CANCEL that stops recording.
				return true;
			}
		});
		// Prepares the already stored signature so its length is shown before anything is
		// recorded.
		updateMediaPlayer();
	}

	/**
	 * Creates the player and its listeners once, then prepares the stored signature
	 * asynchronously; onPrepared shows the length in whole seconds, e.g. 7400 ms becomes 7400 /
	 * 1000 = 7 and the label reads 7".
	 */
	private void updateMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					int length = mp.getDuration();
					isPrepared = true;
					voiceSignTxt.setText(length / 1000 + "\"");
					// prepared for playSound: playback starts now
					if (playNotifyThread != null && playNotifyThread.isPlaying()) {
						// Starts only if the animation thread is still running, so a stopPlay
						// issued during preparation keeps the player silent.
						mp.start();
					}
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (playNotifyThread != null) {
						playNotifyThread.stopPlay();
					}
					// Cleared so the next playSound resets and prepares the source again.
					isPrepared = false;
				}
			});
		}
		try {
			mediaPlayer.setDataSource(mUserManager.getUserData().voiceSign);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The recorder and its timestamped path are created on the first press only; later presses
	 * reuse the same recorder and path.
	 */
	private void startRecord() {
		if (mp3Recorder == null) {
			// The timestamp prefix makes the name unique per recorder instance, for example
			// <sdcard>/com.lorredor.xiaozhentou/audio/1700000000000voiceSign.mp3.
			absolutePath = FileManager.getSDCardPath() + AUDIO_DATA_PATH + System.currentTimeMillis() + "voiceSign.mp3";
			File file = new File(absolutePath);
			File parent = file.getParentFile();
			// mkdirs creates the whole audio directory chain if it is missing.
			if (parent.exists() == false) {
				parent.mkdirs();
			}
			mp3Recorder = new MP3Recorder(absolutePath, 8000);
			// The recorder reports volume through mHandler, which drives the microphone animation.
			mp3Recorder.setHandle(mHandler);
		}
		mp3Recorder.start();
	}

	/**
	 * Relies on startRecord having run for the same gesture, since mp3Recorder is created there.
	 */
	private void stopRecord() {
		mp3Recorder.stop();
		recordPath = absolutePath;
	}

	/**
	 * The progress dialog opened here is dismissed by every failure branch and by onUpdateSuccess.
	 */
	private void uploadVoiceSign() {
		showProgress();
		getToken();
	}

	/**
	 * Expects a JSON body with the token under data.uptoken; a parse failure ends the flow with a
	 * toast instead of uploading.
	 */
	private void getToken() {
		XHttpClient client = new XHttpClient(FILE_TOKEN_URL);
		client.requestTextWithJson(new TextCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject dataJson = new JSONObject(result);
					upToken = dataJson.getJSONObject("data").getString("uptoken");
					// The upload starts only after the token has been parsed.
					upload();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgress();
					Toast.makeText(getApplicationContext(), "上传语音签名失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgress();
						Toast.makeText(getApplicationContext(), "上传头像失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * The outcome arrives asynchronously in mCallback as onUpdateSuccess or onFailed.
	 */
	private void changeVoiceSign() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("voice_signatures", remoteUrl);
		mUserManager.updateUserInfo(params);
	}

	/**
	 * Uploads the file at absolutePath with upToken; success needs an OK status and a response
	 * carrying a "url" field, and only that path leaves the progress dialog open for the update
	 * request.
	 */
	private void upload() {
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(new File(absolutePath), null, upToken, new UpCompletionHandler() {

			@Override
			public void complete(String key, final ResponseInfo info, final JSONObject response) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (info.isOK()) {
							if (response != null) {
								try {
									remoteUrl = response.getString("url");
									changeVoiceSign();
									// Returning here skips the failure toast below; the dialog
									// stays until mCallback answers.
									return;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							dismissProgress();
							Toast.makeText(getApplicationContext(), "上传语音签名失败", Toast.LENGTH_SHORT).show();
						} else {
							dismissProgress();
							Toast.makeText(getApplicationContext(), "上传语音签名失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}, null);
	}

	/**
	 * Handles recorder messages on the UI thread; only what == 16 carries a volume.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 16: // volume update from the recorder
				double volume = (Double) msg.obj;
				// The cast applies before the division: 57.3 becomes 57, then 57 / 10 = 5;
				// anything from 140 up is clamped to 13 and negatives to 0.
				int volumeIndex = (int) volume / 10;
				if (volumeIndex > 13) {
					volumeIndex = 13;
				}
				if (volumeIndex < 0) {
					volumeIndex = 0;
				}
				micImage.setImageResource(AUDIO_RES[volumeIndex]);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Only onFailed and onUpdateSuccess act; the other callbacks are left empty.
	 */
	private UserManager.Callback mCallback = new UserManager.Callback() {

		@Override
		public void onSuccess() {

		}

		@Override
		public void onRegisterSuccess() {

		}

		@Override
		public void onLoginSuccess() {

		}

		@Override
		public void onGetVerifyCode() {

		}

		@Override
		public void onFailed(String errorMsg) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissProgress();
					Toast.makeText(getApplicationContext(), "更新头像失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onChangePWSuccess() {

		}

		@Override
		public void onUpdateSuccess() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissProgress();
					Toast.makeText(getApplicationContext(), "更新语音签名成功", Toast.LENGTH_SHORT).show();
					// The stored signature is replaced only after the server has accepted the new
					// URL.
					mUserManager.getUserData().voiceSign = remoteUrl;
					finish();
				}
			});
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voice_play_btn:
			// Playback is refused while no signature is stored, even if a new recording exists.
			if (TextUtil.isEmpty(mUserManager.getUserData().voiceSign)) {
				return;
			}
			if (playNotifyThread != null && playNotifyThread.isPlaying()) {
				stopPlay();
			} else {
				playSound();
			}
			break;
		case R.id.submit_btn:
			// Upload needs both a recorded path and the file still on disk.
			if (TextUtil.isEmpty(absolutePath)) {
				Toast.makeText(this, "您还未录制语音签名", Toast.LENGTH_SHORT).show();
			} else {
				File file = new File(absolutePath);
				if (file.exists() == false) {
					Toast.makeText(this, "录音文件不存在请重新录制", Toast.LENGTH_LONG).show();
				} else {
					uploadVoiceSign();
				}
			}
			break;
		}
	}

	/**
	 * Starts a fresh animation thread, then either reuses a prepared player or resets and prepares
	 * the right source, in which case onPrepared starts playback; any exception stops the
	 * animation.
	 */
	private void playSound() {
		// A new animation thread starts on every call; the earlier one is stopped first.
		if (playNotifyThread != null) {
			playNotifyThread.stopPlay();
		}
		playNotifyThread = new PlayNotifyThread();
		playNotifyThread.start();
		try {
			// Reload when nothing is prepared or when a new recording exists; otherwise the
			// prepared stored signature is started directly.
			if (isPrepared == false || TextUtil.isEmpty(recordPath) == false) {
				mediaPlayer.reset();
				if (TextUtil.isEmpty(recordPath) == false) {
					mediaPlayer.setDataSource(recordPath);
				} else {
					mediaPlayer.setDataSource(mUserManager.getUserData().voiceSign);
				}
				mediaPlayer.prepareAsync();
			} else {
				mediaPlayer.start();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			playNotifyThread.stopPlay();
		} catch (SecurityException e) {
			e.printStackTrace();
			playNotifyThread.stopPlay();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			playNotifyThread.stopPlay();
		} catch (IOException e) {
			e.printStackTrace();
			playNotifyThread.stopPlay();
		}
	}

	private void stopPlay() {
		// still preparing: nothing to stop, and onPrepared will not start it
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		playNotifyThread.stopPlay();
		// Forces the next playSound to reset and prepare again rather than resume.
		isPrepared = false;
		// Restores the idle speaker frame.
		voiceImg.setImageResource(R.drawable.chatfrom_voice_playing_f3);
	}

	@Override
	protected void onDestroy() { // 销毁Activity
		// Releases the player before the activity goes, and stops the animation thread so its loop
		// ends within one sleep interval.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (playNotifyThread != null) {
			playNotifyThread.stopPlay();
		}
		super.onDestroy();
	}

	/**
	 * Cycles the playing icon every 400 ms until stopPlay is called. The flag is volatile, as it is
	 * set from another thread.
	 */
	private class PlayNotifyThread extends Thread {

		private static final int SLEEP_INTERVAL = 400;
		private volatile boolean isPlaying = true;

		public void stopPlay() {
			isPlaying = false;
		}

		public boolean isPlaying() {
			return isPlaying;
		}

		/**
		 * Each pass sleeps 400 ms and picks frame (time / 200) % 3: 400 gives 2, 800 gives 1, 1200
		 * gives 0, 1600 gives 2, so the frames cycle f3, f2, f1.
		 */
		public void run() {
			int time = 0;
			while (isPlaying) {
				try {
					// An interrupt is only logged; the loop ends only when the flag is cleared.
					Thread.sleep(SLEEP_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				time += SLEEP_INTERVAL;
				int frame = (time / 200) % 3;
				final int res = IMG_RES[frame];
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						voiceImg.setImageResource(res);
					}
				});
			}
		}
	}

}
