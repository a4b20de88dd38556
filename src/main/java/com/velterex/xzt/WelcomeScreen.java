/*
 * Splash screen that registers the app with the WeChat SDK, waits one second, then routes the
 * user. Without a saved session it opens login. Otherwise it logs into IM with the stored
 * credentials and opens the main screen on success or login on failure.
 */
package com.velterex.xzt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorredor.im.IMUser;
import com.lorredor.util.Constant;
import com.lorredor.util.LogUtility;
import com.lorredor.util.TextUtil;
import com.lorredor.util.UserDataUtil;

/**
 * the welcome screen
 * 
 */
public class WelcomeScreen extends Activity {

	private static final int MSG_JUMP = 1;
	/**
	 * Splash delay in milliseconds before routing.
	 */
	private static final int DELAY_TIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_screen);
		initWXPay();
		// Created on the UI thread, so the delayed message is handled there.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_JUMP:
					final UserDataUtil userDataUtil = new UserDataUtil(WelcomeScreen.this);
					String sessionId = userDataUtil.getSession();
					// The global session key is set before either branch, even when it is empty.
					Constant.SESSION_KEY = sessionId;
					if (TextUtil.isEmpty(sessionId)) {
						jumpToLogin();
					} else {
						String username = userDataUtil.getHXID();
						String password = userDataUtil.getHXPW();
						loginIM(username, password);
					}
					break;
				}
			};
		}.sendEmptyMessageDelayed(MSG_JUMP, DELAY_TIME);
	}

	// 将该app注册到微信
	private void initWXPay() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		boolean result = api.registerApp("YOUR_WX_APP_ID");
		LogUtility.LOGI("wxpay", "the result is " + result);
	}

	private void jumpToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack.
		finish();
	}

	private void loginIM(String username, String password) {
		IMUser imUser = new IMUser(this, username, password);

		// onUnexist does nothing, so in that case the splash stays on screen.
		imUser.login(new IMUser.IMCallback() {

			@Override
			public void onUnexist() {

			}

			@Override
			public void onSuccess() {
				jumpToMain();
			}

			@Override
			public void onFailed() {
				jumpToLogin();
			}
		});
	}

	private void jumpToMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

}
