/*
 * Application class that loads fonts and initializes the Easemob chat SDK when the process starts.
 * It also keeps a list of activities so all of them, or only MainActivity instances, can be
 * finished together. Activities join the list through addActivity, and the close methods finish
 * them without removing them from the list.
 */
package com.velterex.xzt;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnNotificationClickListener;
import com.lorredor.util.TypeFaceLoader;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SysApplication extends Application {

	/**
	 * Activities registered through addActivity; nothing in this class removes entries.
	 */
	private List<Activity> mList = new LinkedList<Activity>();

	private static SysApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();

		TypeFaceLoader.init(getApplicationContext());
		initEasemobChat();
	}

	/**
	 * Synchronized lazy creation, so concurrent callers receive the same object; onCreate does not
	 * assign this field.
	 */
	public static synchronized SysApplication getInstance() {

		if (null == instance) {
			instance = new SysApplication();
		}
		return instance;
	}

	// add Activity
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * The try wraps the whole loop, so an exception from one finish stops the remaining ones.
	 */
	public void closeAll() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Finishes only entries that are MainActivity instances.
	 */
	public void closeMainActivity() {
		try {
			for (Activity activity : mList) {
				if (activity instanceof MainActivity)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * init IM
	 */
	private void initEasemobChat() {
		// getAppName looks up the process name belonging to this pid among the running processes.
		int pid = android.os.Process.myPid();
		getAppName(pid);

		// SDK初始化
		EMChat.getInstance().init(this);

		// 设为debugMode将会输出很多log信息，apk正式发布之前记得设为false
		EMChat.getInstance().setDebugMode(false);

		// 设置ChatManager的配置
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// Enables the roster, does not auto-accept invitations, and returns no intent when a
		// notification is clicked.
		options.setUseRoster(true);
		options.setAcceptInvitationAlways(false);
		options.setOnNotificationClickListener(new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				return null;
			}
		});
	}

	/**
	 * Scans the running processes for the given pid and returns its process name, or null when
	 * none matches; a failure on one entry is ignored and the scan moves on.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

}
