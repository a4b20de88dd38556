/*
 * Lets the user pick or take a photo through the PictureActivity callbacks, previews it, and on
 * submit runs a chain of three asynchronous steps: fetch an upload token from the API, upload the
 * file with the Qiniu UploadManager, then send the returned url as the "avatar" field through
 * UserManager.updateUserInfo. The fields upToken and remoteUrl carry values from one step to the
 * next. Progress is shown once at the start and stays up until a failure branch or mCallback
 * dismisses it. On success mCallback copies remoteUrl into the cached user data and closes the
 * screen.
 */
package com.velterex.xzt;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lorredor.util.BitmapManager;
import com.lorredor.util.ImageUtils;
import com.lorredor.util.TextUtil;
import com.lorredor.util.UserManager;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAvatarActivity extends PictureActivity implements
		View.OnClickListener {
	private ImageView figureImg;
	private BitmapManager mBitmapManager;
	private final static String IMAGE_TOKEN_URL = "http://api.app.example/index.php/Api/File/uploadToken";
	/**
	 * Set by getToken's success handler and read by upload, which is only called after it has been
	 * assigned.
	 */
	private String upToken = "";
	/**
	 * Filled from the upload response, then used both for the update request and, after the server
	 * confirms it, for the cached user data.
	 */
	private String remoteUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_avatar);
		init();
		mBitmapManager = BitmapManager.getInstance();
		// Routes the result of updateUserInfo, issued later by changeAvatar, to this activity's
		// mCallback.
		mUserManager.setCallback(mCallback);
	}

	@Override
	protected void init() {
		super.init();
		initBack();
		TextView submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		figureImg = (ImageView) findViewById(R.id.figure_img);
		ImageUtils imageUtils = new ImageUtils(this);
		// The current avatar is loaded into the preview only when the cached user has one.
		if (!TextUtil.isEmpty(mUserManager.getUserData().avatar)) {
			imageUtils.loadPicture(mUserManager.getUserData().avatar,
					figureImg);
		}
	}
	// Fetches an upload token, uploads the photo, then saves the new avatar URL
	private void updateAvatar() {
		showProgress();
		// getToken leads to upload, and upload leads to changeAvatar. No step dismisses the
		// progress on success, so it stays visible until mCallback or a failure branch runs.
		getToken();
	}

	private void getToken() {
		XHttpClient client = new XHttpClient(IMAGE_TOKEN_URL);
		client.requestTextWithJson(new TextCallback() {

			@Override
			public void onSuccess(String result) {
				// Expects a reply shaped like {"data":{"uptoken":...}}. A missing key or a reply
				// that is not JSON throws JSONException and is reported as an upload failure.
				try {
					JSONObject dataJson = new JSONObject(result);
					upToken = dataJson.getJSONObject("data").getString(
							"uptoken");
					upload();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgress();
					Toast.makeText(getApplicationContext(), "上传头像失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgress();
						Toast.makeText(getApplicationContext(), "上传头像失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	private void changeAvatar() {
		Map<String,String> params = new HashMap<String,String>();
		params.put("avatar", remoteUrl);
		mUserManager.updateUserInfo(params);
	}

	private void upload() {
		UploadManager uploadManager = new UploadManager();
		// Uploads the file at mUploadPhotoPath, which onClick has already checked is non-empty,
		// using the token fetched just before.
		uploadManager.put(new File(mUploadPhotoPath), null, upToken,
				new UpCompletionHandler() {

					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						// Result handling is posted to the UI thread because it shows toasts and
						// may go on to finish the activity.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Three outcomes fail with the same toast: an upload that is not
								// OK, a null response, and a response without "url". Only a
								// response that has a url continues to changeAvatar, which leaves
								// the progress visible for mCallback to dismiss.
								if (info.isOK()) {
									if (response != null) {
										try {
											remoteUrl = response
													.getString("url");
											changeAvatar();
										} catch (JSONException e) {
											e.printStackTrace();
											dismissProgress();
											Toast.makeText(
													getApplicationContext(),
													"上传头像失败",
													Toast.LENGTH_SHORT)
													.show();
										}
									} else {
										dismissProgress();
										Toast.makeText(
												getApplicationContext(),
												"上传头像失败", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									dismissProgress();
									Toast.makeText(getApplicationContext(),
											"上传头像失败", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}
				}, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// Submit is refused until onFileChosen has recorded a photo path.
			if (TextUtil.isEmpty(mUploadPhotoPath)) {
				Toast.makeText(this, "请拍照或在相册中选择照片", Toast.LENGTH_SHORT)
						.show();
			} else {
				updateAvatar();
			}
			break;

		default:
			break;
		}
	}


	/**
	 * Only onUpdateSuccess and onFailed act here; the other callbacks are left empty.
	 */
	private UserManager.Callback mCallback = new UserManager.Callback() {

		@Override
		public void onUpdateSuccess() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissProgress();
					Toast.makeText(getApplicationContext(), "更新头像成功",
							Toast.LENGTH_SHORT).show();
					// The cached avatar is replaced only after the server confirms the update, and
					// the screen closes afterward.
					mUserManager.getUserData().avatar = remoteUrl;
					finish();
				}
			});

		}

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
		public void onFailed(String erroMsg) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissProgress();
					Toast.makeText(getApplicationContext(), "更新头像失败",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onChangePWSuccess() {
		}

	};


	@Override
	protected void onGetPicture(ArrayList<String> imagePaths) {
		super.onGetPicture(imagePaths);
		// A null or empty selection is ignored, and only the first path is used when several are
		// returned.
		if (null == imagePaths || imagePaths.size() == 0) {
			return;
		}
		onFileChosen(imagePaths.get(0));
	}
	@Override
	protected void onGetPicture(String imagePath) {
		super.onGetPicture(imagePath);
		onFileChosen(imagePath);
	}

	/**
	 * Records the path for upload before decoding, so submit still uploads the file even when
	 * loadBitmapToMemory returns null and the preview stays unchanged.
	 */
	private void onFileChosen(String filename) {
		mUploadPhotoPath = filename;
		Bitmap bitmap = mBitmapManager.loadBitmapToMemory(filename, filename,
				false);
		if (bitmap != null) {
			figureImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

}
