/*
 * Collects an avatar photo, nickname, gender and birthday and submits them as the user's profile.
 * Submit validates the fields and then runs a chain: uploadAvatar shows progress, getToken fetches
 * an upload token, upload sends the picked file with the Qiniu UploadManager and reads back its
 * "url", and changeUserInfo posts all fields through mUserManager. Any failed step dismisses
 * progress and shows a toast. On success mCallback copies the values into user data, sets
 * RESULT_OK and finishes. Back is blocked, so a successful submit is the only way this code closes
 * the screen.
 */
package com.velterex.xzt;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserinfoActivity extends PictureActivity implements View.OnClickListener{

	/**
	 * Endpoint for the upload token; getToken reads it from data.uptoken in the JSON reply.
	 */
	private static final String IMAGE_TOKEN_URL = "http://api.app.example/index.php/Api/File/uploadToken";
	
	/**
	 * Sent as the "sex" value "1" or "2"; gender starts as male even if neither button is tapped.
	 */
	private static final int GENDER_MALE = 1;
	private static final int GENDER_FEMALE = 2;
	
	private RelativeLayout maleBtn;
	private ImageView maleCheck;
	private RelativeLayout femaleBtn;
	private ImageView femaleCheck;
	private LinearLayout buttonPanel;
	private ImageView figureImg;
	private EditText nameEdt;
	private TextView birthdayTxt;
	private DatePickerDialog datePicker;
	/**
	 * Set by getToken and needed by upload, so upload is only called after it is stored.
	 */
	private String upToken = "";
	/**
	 * Filled from the upload response and sent as "avatar" by changeUserInfo.
	 */
	private String remoteUrl = "";
	private BitmapManager mBitmapManager;
	/**
	 * Stays empty until a date is picked, and submit refuses an empty value.
	 */
	private String birth = "";
	private int gender = GENDER_MALE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_info);
		
		init();
		
		mBitmapManager = BitmapManager.getInstance();
		mUserManager.setCallback(mCallback);
	}
	
	/**
	 * 初始化
	 */
	@Override
	protected void init() {
		super.init();
		
		TextView submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		
		figureImg = (ImageView) findViewById(R.id.figure_img);
		ImageUtils imageUtils = new ImageUtils(this);
		// Only displays an existing avatar; the submit check reads mUploadPhotoPath, which
		// onFileChosen sets from a picked photo.
		if(!TextUtil.isEmpty(mUserManager.getUserData().avatar))
			imageUtils.loadPicture(mUserManager.getUserData().avatar, figureImg);
		
		maleBtn = (RelativeLayout) findViewById(R.id.male_btn);
		maleCheck = (ImageView) findViewById(R.id.male_check);
		
		femaleBtn = (RelativeLayout) findViewById(R.id.female_btn);
		femaleCheck = (ImageView) findViewById(R.id.female_check);
		
		nameEdt = (EditText) findViewById(R.id.name_edt);
		
		buttonPanel = (LinearLayout) findViewById(R.id.button_panel);
		
		birthdayTxt = (TextView) findViewById(R.id.birthday_txt);
		
		figureImg.setOnClickListener(this);
		// Tapping the panel itself hides it again, via the button_panel case in onClick.
		buttonPanel.setOnClickListener(this);
		maleBtn.setOnClickListener(this);
		femaleBtn.setOnClickListener(this);
		birthdayTxt.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// Skipping the super call keeps the back key from closing the screen.
		showToast("请完善您的资料");
	}
	
	@Override
	protected void hideButton() {
		buttonPanel.setVisibility(View.GONE);
	}
	
	private void uploadAvatar(){
		showProgress();
		//获取token
		getToken();
	}
	
	/**
	 * 请求token接口
	 */
	private void getToken(){
		XHttpClient client = new XHttpClient(IMAGE_TOKEN_URL);
		// onSuccess parses and goes straight on to upload, while onError posts its toast to the UI
		// thread.
		client.requestTextWithJson(new TextCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject dataJson = new JSONObject(result);
					
					// Expects {"data":{"uptoken":...}}; a missing key throws JSONException, which
					// is caught so progress is dismissed and the chain stops.
					upToken = dataJson.getJSONObject("data").getString("uptoken");
					
					upload();
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgress();
					
					Toast.makeText(getApplicationContext(), "上传头像失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissProgress();
						
						Toast.makeText(getApplicationContext(), "上传头像失败", Toast.LENGTH_SHORT).show();
					};
				});
			}
		});
		
	}
	
	/**
	 * 修改用户信息
	 */
	private void changeUserInfo(){
		String name = nameEdt.getText().toString().trim();
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("avatar", remoteUrl);
		params.put("nickname", name);
		params.put("sex", Integer.toString(gender));
		params.put("birthday", birth);
		
		// The outcome reaches mCallback, which onCreate registered.
		mUserManager.updateUserInfo(params);
	}
	
	/**
	 * 调用七牛文件上传接口
	 */
	private void upload(){
		UploadManager uploadManager = new UploadManager();

		// Uploads the picked file with the fetched token; the handler posts to the UI thread
		// before touching views.
		uploadManager.put(new File(mUploadPhotoPath), null, upToken, new UpCompletionHandler() {
			
			@Override
			public void complete(String key, final ResponseInfo info, final JSONObject response) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Three outcomes: OK with a readable "url" goes on to changeUserInfo; OK
						// with no response or no "url" falls through to the failure toast; not OK
						// gets the same toast.
						if (info.isOK()) {
							if(response != null){

								try {
									remoteUrl = response.getString("url");
									changeUserInfo();
									// The return skips the failure steps below; progress stays
									// shown until mCallback dismisses it.
									return;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							dismissProgress();

							Toast.makeText(getApplicationContext(), "上传头像失败", Toast.LENGTH_SHORT).show();
						} else {
							dismissProgress();

							Toast.makeText(getApplicationContext(), "上传头像失败", Toast.LENGTH_SHORT).show();
						}
					};
				});
			}
		}, null);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submit_btn:
			String name = nameEdt.getText().toString();
			// Requires a photo, a non-empty name and a birthday before any network call; a blank-only
			// name counts as empty.
			if(TextUtil.isEmpty(mUploadPhotoPath)){
				Toast.makeText(this, "请拍照或在相册中选择照片", Toast.LENGTH_SHORT).show();
			}else if(TextUtil.isEmpty(name)){
				Toast.makeText(this, "请填写您的昵称", Toast.LENGTH_SHORT).show();
			}else if(TextUtil.isEmpty(birth)){
				Toast.makeText(this, "请选择您的生日", Toast.LENGTH_SHORT).show();
			}else{
				uploadAvatar();
			}
			break;
		case R.id.figure_img:
			buttonPanel.setVisibility(View.VISIBLE);
			break;
		case R.id.male_btn:
			// clear resets both buttons first, so only the tapped one looks selected.
			clear();
			gender = GENDER_MALE;
			maleBtn.setBackgroundResource(R.color.theme_color);
			maleCheck.setVisibility(View.VISIBLE);
			break;
		case R.id.female_btn:
			clear();
			gender = GENDER_FEMALE;
			femaleBtn.setBackgroundResource(R.color.theme_color);
			femaleCheck.setVisibility(View.VISIBLE);
			break;
		case R.id.birthday_txt:
			showDatePicker();
			break;
		case R.id.button_panel:
			buttonPanel.setVisibility(View.GONE);
			break;
		}
	}
	
	private void showDatePicker(){
		// The dialog is built on first use and reused on later taps.
		if(datePicker == null){
			datePicker = new DatePickerDialog(SetUserinfoActivity.this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					// Formats like "1990-07-04"; the same string is sent as "birthday" and shown
					// in birthdayTxt.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

					String date = format.format(calendar.getTime());
					
					birth = date;
					
					birthdayTxt.setText(date);
				}
			}, 1985, 1, 1);
		}
		datePicker.show();
	}
	
	
	private void clear(){
		maleBtn.setBackgroundResource(R.color.white);
		femaleBtn.setBackgroundResource(R.color.white);
		
		maleCheck.setVisibility(View.GONE);
		femaleCheck.setVisibility(View.GONE);
	}
	
	@Override
	protected void onGetPicture(ArrayList<String> imagePaths) {
		super.onGetPicture(imagePaths);
		
		// A null or empty list is ignored, and only the first path is used.
		if(imagePaths == null || imagePaths.size() == 0)
			return;

		onFileChosen(imagePaths.get(0));
	}
	
	@Override
	protected void onGetPicture(String imagePath) {
		super.onGetPicture(imagePath);
		
		onFileChosen(imagePath);
	}


	private void onFileChosen(String filename){
		mUploadPhotoPath = filename;
		
		// If no bitmap loads, the preview stays as it was but the path is still set, so submit
		// goes ahead.
		Bitmap bitmap = mBitmapManager.loadBitmapToMemory(filename, filename, false);
		if(bitmap != null){
			figureImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
	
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
		public void onFailed(String error) {
			runOnUiThread(new Runnable() {
				public void run() {
					dismissProgress();
					
					Toast.makeText(getApplicationContext(), "设置用户信息失败", Toast.LENGTH_SHORT).show();
				};
			});
		}
		
		@Override
		public void onChangePWSuccess() {
		}
		
		@Override
		public void onUpdateSuccess() {
			runOnUiThread(new Runnable() {
				public void run() {
					dismissProgress();
					
					String name = nameEdt.getText().toString().trim();
					
					Toast.makeText(getApplicationContext(), "设置用户信息成功", Toast.LENGTH_SHORT).show();
					// Local user data is updated only after the server accepts the change.
					mUserManager.getUserData().avatar = remoteUrl;
					mUserManager.getUserData().name = name;
					mUserManager.getUserData().sex = gender;
					// RESULT_OK tells the calling screen that the profile was saved.
					setResult(RESULT_OK);
					finish();
				};
			});
			
		}
	};
	
}
