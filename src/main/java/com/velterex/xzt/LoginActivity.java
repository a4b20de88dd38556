/*
 * Drives a two-step sign-in. A click on the code button asks the shared user manager to send an
 * SMS code, and a click on login sends the phone and the code together. The manager answers
 * through mCallback, and each of its handlers moves to the UI thread. After a login success the
 * screen signs in to the chat server with the account stored in the user data. Only that second
 * success opens MainActivity and closes this screen. Every failure path dismisses the progress
 * shown at login.
 */
package com.velterex.xzt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorredor.im.IMUser;
import com.lorredor.util.TextUtil;
import com.lorredor.util.UserData;
import com.lorredor.util.UserInfo;
import com.lorredor.util.UserManager;

/**
 * Login with a phone number and an SMS code, then with the IM account the server returns.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEdt;
	private EditText codeEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		// The manager holds a single callback, so this screen's one must be set before any request
		// it sends.
		mUserManager.setCallback(mCallback);
	}

	@Override
	protected void init() {
		phoneEdt = (EditText) findViewById(R.id.phone_edt);
		codeEdt = (EditText) findViewById(R.id.checkcode_edt);
		TextView getCodeBtn = (TextView) findViewById(R.id.get_code_btn);
		TextView loginBtn = (TextView) findViewById(R.id.login_btn);
		getCodeBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons read the phone trimmed, so a field with only spaces counts as empty.
		String phone = phoneEdt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.get_code_btn:
			if (TextUtil.isEmpty(phone)) {
				showToast("请输入手机号");
			} else {
				mUserManager.getVerifyCode(phone);
			}
			break;
		case R.id.login_btn:
			String code = codeEdt.getText().toString().trim();
			if (TextUtil.isEmpty(phone)) {
				showToast("请输入手机号");
			} else if (TextUtil.isEmpty(code)) {
				showToast("请输入验证码");
			} else {
				UserInfo userInfo = new UserInfo();
				userInfo.phone = phone;
				userInfo.verifyCode = code;
				// The progress stays up through both the account login and the chat login.
				// loginIM's callbacks or onFailed dismiss it.
				showProgress();
				mUserManager.login(userInfo);
			}
			break;
		}
	}

	private void loginIM() {
		// Reads the chat account that the account login stored in the shared user data. It is
		// called only from onLoginSuccess.
		UserData userData = mUserManager.getUserData();
		new IMUser(this, userData.hxUsername, userData.hxPassword).login(new IMUser.IMCallback() {

			@Override
			public void onSuccess() {
				dismissProgress();
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so going back from the main screen does not
				// return here.
				finish();
			}

			@Override
			public void onFailed() {
				dismissProgress();
				showToast("登录聊天服务器失败");
			}

			@Override
			public void onUnexist() {
				dismissProgress();
				showToast("聊天账号不存在");
			}
		});
	}

	private UserManager.Callback mCallback = new UserManager.Callback() {

		@Override
		public void onGetVerifyCode() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showToast("验证码已发送");
				}
			});
		}

		@Override
		public void onLoginSuccess() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loginIM();
				}
			});
		}

		@Override
		public void onFailed(final String msg) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissProgress();
					showToast(msg);
				}
			});
		}

		// This screen sends no request that answers through the remaining callbacks, so they stay
		// empty.
		@Override
		public void onSuccess() {
		}

		@Override
		public void onRegisterSuccess() {
		}

		@Override
		public void onUpdateSuccess() {
		}

		@Override
		public void onChangePWSuccess() {
		}
	};
}
