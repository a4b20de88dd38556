/*
 * Edits the user's "summary" field. The box is prefilled from the cached user data. On submit,
 * non-empty text is sent trimmed through UserManager.updateUserInfo. mCallback, registered in
 * onCreate, then either writes the trimmed text back to the cache and closes the screen, or
 * dismisses the progress and shows a failure toast.
 */
package com.velterex.xzt;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredor.util.TextUtil;
import com.lorredor.util.UserManager;

import java.util.HashMap;
import java.util.Map;

public class ChangeDescriptionActivity extends BaseActivity implements View.OnClickListener{
	private EditText descriptionEdt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_description);
		init();
		// Registered after init so that update results for this screen's request reach mCallback.
		mUserManager.setCallback(mCallback);
	}
	@Override
	protected void init() {
		super.init();
		TextView submitBtn = (TextView) findViewById(R.id.submit_btn);
		descriptionEdt = (EditText) findViewById(R.id.description_edt);
		descriptionEdt.setText(mUserManager.getUserData().summary);
		submitBtn.setOnClickListener(this);
	}
	
	private void updateInfo() {
		String description = descriptionEdt.getText().toString().trim();
		Map<String,String> params = new HashMap<String,String>();
		params.put("summary", description);
		// Progress is shown before the request is sent, and only mCallback dismisses it on either
		// outcome.
		showProgress();
		mUserManager.updateUserInfo(params);
	}

	/**
	 * Returns true only for non-empty text; otherwise it shows a prompt and the submit is dropped.
	 */
	private boolean validateData() {
		boolean flag = false;
		String description = descriptionEdt.getText().toString();
		if (TextUtil.isEmpty(description)) {
			Toast.makeText(getApplicationContext(), "请输入个性签名", Toast.LENGTH_SHORT)
					.show();
		} else {
			flag = true;
		}
		return flag;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			if (validateData()) {
				updateInfo();
			}
			break;

		default:
			break;
		}
	}
	
	private UserManager.Callback mCallback = new UserManager.Callback() {

		@Override
		public void onUpdateSuccess() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissProgress();
					Toast.makeText(getApplicationContext(), "更新个性签名成功", Toast.LENGTH_SHORT).show();
					// The text is read again from the box, not from a stored copy, so the cache
					// receives whatever the field holds when the success callback runs.
					String description = descriptionEdt.getText().toString().trim();
					mUserManager.getUserData().summary = description;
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
			// A failure leaves both the screen and the cached summary unchanged, so the user can
			// edit and submit again.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissProgress();
					Toast.makeText(getApplicationContext(), "更新个性签名失败", Toast.LENGTH_SHORT).show();
				}
			});
			
		}

		@Override
		public void onChangePWSuccess() {
		}
		
	};
}
