/*
 * Edits the user's nickname. The box is prefilled from the cached name. On submit, non-empty text
 * is sent trimmed under the key "nickname" through UserManager.updateUserInfo. mCallback,
 * registered in onCreate, handles the reply: on success it copies the trimmed text into the cached
 * name and closes the screen; on failure it dismisses the progress and shows a toast.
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

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener{
	private EditText usernameEdt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		init();
		// Set after init so the update started by updateNickName reports back to this activity's
		// mCallback.
		mUserManager.setCallback(mCallback);
	}
	@Override
	protected void init() {
		super.init();
		usernameEdt = (EditText) findViewById(R.id.name_edt);
		usernameEdt.setText(mUserManager.getUserData().name);
		TextView submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
	}
	/**
	 * Returns true only for a non-empty name; otherwise it shows a prompt and nothing is sent.
	 */
	private boolean validateData() {
		boolean flag = false;
		String username = usernameEdt.getText().toString();
		if (TextUtil.isEmpty(username)) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	
	private void updateNickName() {
		String username = usernameEdt.getText().toString().trim();
		Map<String,String> params = new HashMap<String,String>();
		params.put("nickname", username);
		// Shown before the request; dismissed only inside mCallback, on success or failure.
		showProgress();
		mUserManager.updateUserInfo(params);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			if (validateData()) {
				updateNickName();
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
					Toast.makeText(getApplicationContext(), "更新昵称成功", Toast.LENGTH_SHORT).show();
					// Re-reads and trims the box at callback time, so the cached name matches what
					// is in the field now.
					String username = usernameEdt.getText().toString().trim();
					mUserManager.getUserData().name = username;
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
			// On failure the screen stays open and the cached name is left untouched.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissProgress();
					Toast.makeText(getApplicationContext(), "更新昵称失败", Toast.LENGTH_SHORT).show();
				}
			});
			
		}

		@Override
		public void onChangePWSuccess() {
		}
		
	};
}
