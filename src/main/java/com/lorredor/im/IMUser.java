package com.lorredor.im;

import android.content.Context;
import android.os.Handler;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * Logs the user in to the IM service; the result is delivered on the main thread, so callers may
 * start activities in it.
 */
public class IMUser {

	private String mUser;
	private String mPassword;
	private Handler mHandler;

	public IMUser(Context context, String user, String password) {
		mUser = user;
		mPassword = password;
		// Main looper, so the callbacks run on the UI thread whatever thread the IM service calls
		// back on.
		mHandler = new Handler(context.getMainLooper());
	}

	public void login(final IMCallback callback) {
		EMChatManager.getInstance().login(mUser, mPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess();
					}
				});
			}

			@Override
			public void onError(String message) {
				// Every error, whatever its message, is reported as onFailed.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailed();
					}
				});
			}
		});
	}

	public interface IMCallback {
		public void onSuccess();

		public void onFailed();

		/** The IM service does not know the account. */
		public void onUnexist();
	}
}
