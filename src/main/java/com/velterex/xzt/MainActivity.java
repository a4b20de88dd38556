/*
 * Hosts three pages in one content frame and switches between them by replacing the frame's only
 * child, keeping the bottom bar in step. The message page and its four tabs are built on the first
 * visit only. On create it builds the call and user-centre pages, registers mCallback with the
 * shared user manager, asks for the user info and starts a version check. When the info arrives,
 * the user centre is updated; if the nickname is empty, the profile editor is started for a
 * result, and a successful result asks for the info again. Through dialogs, the version check
 * offers a download of the new package and then its install.
 */
package com.velterex.xzt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredor.ui.CallView;
import com.lorredor.ui.ContactTab;
import com.lorredor.ui.DownloadDialog;
import com.lorredor.ui.FriendsTab;
import com.lorredor.ui.GroupTab;
import com.lorredor.ui.MessageTab;
import com.lorredor.ui.UserCenterView;
import com.lorredor.util.ClientUpdater;
import com.lorredor.util.Config;
import com.lorredor.util.FileManager;
import com.lorredor.util.TextUtil;
import com.lorredor.util.UserManager;

import java.io.File;

/**
 * Main screen: the call list, the message page (four tabs) and the user centre, switched by the
 * bottom bar; loads the user, asks for a first profile and checks for a new version on start.
 */
public class MainActivity extends BaseActivity {

	/**
	 * This is the request code of the profile editor. onActivityResult reloads the user only for
	 * this code together with RESULT_OK.
	 */
	private static final int REQUEST_SET_USERINFO = 1;

	private BottomBar bottomBar;
	private FrameLayout contentPanel;
	private CallView callView;
	private UserCenterView userCenterView;

	// 消息页及其四个标签
	private View friendsView;
	/**
	 * These fields are set in initFriendsView and stay null until the message page is first shown;
	 * onResume checks that through messageTab.
	 */
	private FrameLayout tabContent;
	private LinearLayout tabTitles;
	private MessageTab messageTab;
	private ContactTab contactTab;
	private FriendsTab friendsTab;
	private GroupTab groupTab;

	/**
	 * Kept in a field because the update dialog's click handler calls downLoadVersion on it later.
	 */
	private ClientUpdater updater;
	/**
	 * Created only when the user accepts the update. It stays null until then, which the updater
	 * callbacks check.
	 */
	private DownloadDialog downloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		contentPanel = (FrameLayout) findViewById(R.id.content);
		bottomBar = new BottomBar(this);
		callView = new CallView(this);
		userCenterView = new UserCenterView(this);
		// update() needs the view built, so it is built before the user info arrives.
		userCenterView.getView();
		// The call list is the app's main page.
		showCall();

		mUserManager.setCallback(mCallback);
		mUserManager.getUserInfo();
		checkVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Other screens replace the shared callback, so it is set again here.
		mUserManager.setCallback(mCallback);
		// The profile editors change the shared user data, so the user centre shows it again.
		userCenterView.update();
		// The tabs exist only after showMessage has run once. contactTab is not refreshed here.
		if (messageTab != null) {
			messageTab.refresh();
			friendsTab.refresh();
			groupTab.refresh();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SET_USERINFO && resultCode == RESULT_OK) {
			// Set again, as in onResume, because the profile editor may have replaced the shared
			// callback.
			mUserManager.setCallback(mCallback);
			mUserManager.getUserInfo();
		}
	}

	/**
	 * Only one page sits in the frame at a time. Removing the old child first also keeps a page
	 * view from being added while it still has a parent, which Android refuses.
	 */
	private void showPage(View page) {
		contentPanel.removeAllViews();
		contentPanel.addView(page);
	}

	public void showCall() {
		showPage(callView.getView());
		bottomBar.showCall();
	}

	public void showUserCenter() {
		showPage(userCenterView.getView());
		bottomBar.showUserCenter();
	}

	public void showMessage() {
		// Built lazily on the first visit. Later visits reuse the same view and tabs, so the
		// chosen tab survives switching pages.
		if (friendsView == null) {
			initFriendsView();
		}
		showPage(friendsView);
		bottomBar.showMessage();
	}

	private void initFriendsView() {
		friendsView = LayoutInflater.from(this).inflate(R.layout.view_friends, null);
		tabContent = (FrameLayout) friendsView.findViewById(R.id.tab_content);
		tabTitles = (LinearLayout) friendsView.findViewById(R.id.top_bar);
		messageTab = new MessageTab(this);
		contactTab = new ContactTab(this);
		friendsTab = new FriendsTab(this);
		groupTab = new GroupTab(this);
		// Every tab is built at once so that onResume can refresh them all.
		final View[] tabs = new View[] { messageTab.getView(), contactTab.getView(),
				friendsTab.getView(), groupTab.getView() };
		// Title children of the top bar match the tabs by position: child i opens tabs[i]. The
		// layout therefore needs at least four title children in this order.
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabTitles.getChildAt(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showTab(tabs, index);
				}
			});
		}
		// The first visit opens on the message tab.
		showTab(tabs, 0);
	}

	private void showTab(View[] tabs, int index) {
		tabContent.removeAllViews();
		tabContent.addView(tabs[index]);
		// Only the chosen title is highlighted. For example, index 2 gives mix_color to child 2
		// and uncheck_color to children 0, 1 and 3.
		for (int i = 0; i < tabs.length; i++) {
			TextView title = (TextView) tabTitles.getChildAt(i);
			title.setTextColor(getResources().getColor(i == index ? R.color.mix_color : R.color.uncheck_color));
		}
	}

	private void checkVersion() {
		updater = new ClientUpdater(this, Config.CHECK_VERSION_URL);
		updater.setCallback(new ClientUpdater.Callback() {

			@Override
			public void onGetVersion(String serverVersion, final ClientUpdater.Version version, boolean isuseful) {
				// When the updater marks the server version as not useful, no dialog is shown.
				if (!isuseful) {
					return;
				}
				new AlertDialog.Builder(MainActivity.this)
						.setMessage("发现新版本" + version.versionName + "，是否更新?")
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadDialog = new DownloadDialog(MainActivity.this);
								downloadDialog.show();
								// The package is saved under the SD-card path with Config's file
								// name. Progress and completion come back through onDownloading
								// and onDownloadCompleted.
								updater.downLoadVersion(version.downloadUrl,
										FileManager.getSDCardPath() + "/" + Config.UPDATE_NAME);
							}
						})
						.setNegativeButton("以后再说", null)
						.show();
			}

			@Override
			public void onFailed(String errorDescription) {
				// A failed check stays silent; a failed download closes the progress.
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
					showToast("下载失败");
				}
			}

			@Override
			public void onDownloading(int progress) {
				// Progress can only be shown once the user has accepted the update and the dialog
				// exists.
				if (downloadDialog != null) {
					downloadDialog.setProgress(progress);
				}
			}

			@Override
			public void onDownloadCompleted(final String apkFilePath) {
				if (downloadDialog != null) {
					downloadDialog.dismiss();
				}
				new AlertDialog.Builder(MainActivity.this)
						.setMessage("新版本已下载完成，是否安装?")
						.setPositiveButton("安装", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_VIEW with the package-archive MIME type hands the
								// downloaded file to the system installer.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(apkFilePath)),
										"application/vnd.android.package-archive");
								startActivity(intent);
							}
						})
						.setNegativeButton("取消", null)
						.show();
			}
		});
		updater.checkVersion();
	}

	private UserManager.Callback mCallback = new UserManager.Callback() {

		@Override
		public void onSuccess() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The update runs before the nickname check, so the user centre shows the
					// loaded data even when the editor opens over it.
					userCenterView.update();
					// A user without a nickname must complete the profile first.
					if (TextUtil.isEmpty(mUserManager.getUserData().name)) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, SetUserinfoActivity.class);
						// The result comes back to onActivityResult, which reloads the user. This
						// check then runs again on that answer.
						startActivityForResult(intent, REQUEST_SET_USERINFO);
					}
				}
			});
		}

		@Override
		public void onFailed(final String msg) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showToast(msg);
				}
			});
		}

		// MainActivity only asks for the user info, so the other answers stay empty here.
		@Override
		public void onLoginSuccess() {
		}

		@Override
		public void onGetVerifyCode() {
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
