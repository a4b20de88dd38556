/*
 * Settings screen that shows the stored phone number, toggles a persisted notification flag,
 * clears image caches after confirmation, opens the black list and logs out. Every action starts
 * from the click handler. Stored values are read and written through UserDataUtil, and the toggle
 * icon is always set from the current flag.
 */
package com.velterex.xzt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import com.lorredor.ui.ToastDialog;
import com.lorredor.util.BitmapManager;
import com.lorredor.util.FileManager;
import com.lorredor.util.UserDataUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout blackListBtn;
	private UserDataUtil userDataUtil;
	private TextView phoneTxt;
	private ImageView notifyCheck;

	/**
	 * Mirrors the stored notification flag; it is loaded in init and written back on each toggle.
	 */
	private boolean isNotifyOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Must be created before init, which reads the phone and the flag from it.
		userDataUtil = new UserDataUtil(this);
		init();
	}

	@Override
	protected void init() {
		super.init();
		phoneTxt = (TextView) findViewById(R.id.phone_txt);
		phoneTxt.setText(userDataUtil.getPhone());

		isNotifyOn = userDataUtil.isNotifyOn();

		blackListBtn = (LinearLayout) findViewById(R.id.black_list_btn);
		LinearLayout exitBtn = (LinearLayout) findViewById(R.id.exit_btn);
		LinearLayout clearCacheBtn = (LinearLayout) findViewById(R.id.clear_cache_btn);
		notifyCheck = (ImageView) findViewById(R.id.nofity_btn);

		clearCacheBtn.setOnClickListener(this);
		notifyCheck.setOnClickListener(this);
		blackListBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		if (isNotifyOn) {
			notifyCheck.setImageResource(R.drawable.ic_check_on);
		} else {
			notifyCheck.setImageResource(R.drawable.ic_check_off);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the black list branch uses this intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.clear_cache_btn:
			ToastDialog.showToast(this, "您确定要清除缓存吗?", new ToastDialog.Callback() {

				@Override
				public void onConfirmed() {
					// Clears the in-memory bitmap cache and the cache files under the external
					// storage path.
					BitmapManager.getInstance().clearMemoryCache();
					FileManager.deleteFiles(new File(FileManager.getSDCardPath() + "/com.lorredor.youjia/cache/"));
				}
			});
			break;
		case R.id.nofity_btn: // 切换通知开关
			// The new value is saved immediately, so it holds even if the screen is left without
			// further action.
			isNotifyOn = !isNotifyOn;
			userDataUtil.setNotifyOn(isNotifyOn);
			if (isNotifyOn) {
				notifyCheck.setImageResource(R.drawable.ic_check_on);
			} else {
				notifyCheck.setImageResource(R.drawable.ic_check_off);
			}
			break;
		case R.id.black_list_btn:
			intent.setClass(this, BlackActivity.class);
			startActivity(intent);
			break;
		case R.id.exit_btn:
			ToastDialog.showToast(this, "您确定要退出吗?", new ToastDialog.Callback() {

				@Override
				public void onConfirmed() {
					// Finishes every registered activity, wipes stored user data, then opens the
					// login screen.
					mApplication.closeAll();
					UserDataUtil userDataUtil = new UserDataUtil(SettingActivity.this);
					userDataUtil.clear();
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});
			break;
		}
	}
}
