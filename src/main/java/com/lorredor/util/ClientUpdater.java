/*
 * Checks the server for a newer app build and downloads the update package. checkVersion fetches
 * checkVersionUrl through XHttpClient, reads the message and data fields of the JSON reply, and
 * compares version_code with the installed app's code. downLoadVersion runs HttpDownloader on a
 * new thread, and its events reach mWatcher, which posts progress, failure and completion through
 * the Activity's UI thread. setCallback must come first, since both methods only log and return
 * when mCallback is null.
 */
package com.lorredor.util;

import android.app.Activity;

import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> 客户端检查更新接口 </p>
 */
public class ClientUpdater {

	private final static String TAG = "ClientUpdater";
	
	
	private final static String CLIENT_VERSION = "1.1.0";
	private final static String DOWNLOAD_URL = Config.SERVER_NAME+"/index.php/Api/App/download";// download url

	/** 检查版本返回的code */
	private final static String KEY_VERSION_CODE = "version_code";
	/** 检查版本返回的name */
	private final static String KEY_VERSION_NAME = "version_name";

	/**
	 * <p>
	 * 回调接口
	 * </p>
	 */
	public interface Callback {
		void onGetVersion(String serverVersion, Version version, boolean isuseful);

		void onFailed(String errorDescription);

		void onDownloading(int progress);

		void onDownloadCompleted(String apkFilePath);
	}

	/**
	 * <p>
	 * 版本实体类
	 * <p>
	 * 
	 *
	 */
	public class Version {
		public String downloadUrl;
		public String versionName;
	}

	// 保存接口回调对象
	private Callback mCallback;
	private String checkVersionUrl;
	
	// 当前Activity
	private Activity mContext;

	/**
	 * 构造方法
	 * 
	 * @param context 调用方的Activity
	 * @param checkVersionUrl 查看版本连接
	 */
	public ClientUpdater(Activity context, String checkVersionUrl) {
		mContext = context;
		this.checkVersionUrl = checkVersionUrl;
	}

	/**
	 * 设置回调函数，检查版本之前必须调用该函数设置回调函数
	 * 
	 * @param callback callback
	 */
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * <p>
	 * 检查版本，可以调用onGetVersion,onFailed回调方法
	 * </p>
	 */
	public void checkVersion() {

		if (null == mCallback) {
			String errorDescription = "Checking version fails!mCallback is null,you should call setCallback(Callback) before you call this method.";
			LogUtility.LOGE(TAG, errorDescription);
			return;
		}

		XHttpClient client = new XHttpClient(checkVersionUrl);
		
		client.requestTextWithJson(new TextCallback() {
			
			@Override
			public void onSuccess(String result) {

				try {
					if(mCallback == null)
						return;
					JSONObject json = new JSONObject(result);
					String message = json.getString(Constant.KEY_MSG);
					// Anything but an exact, case-sensitive match with Constant.RET_MSG_SUCCESS
					// counts as failure. This path and the JSON error path call onFailed on the
					// thread running this callback, while onGetVersion is posted to the UI thread.
					if (!message.equals(Constant.RET_MSG_SUCCESS)) {
						mCallback.onFailed("Checking version failed!Returns a negative value.");
					} else {
						JSONObject data = json.getJSONObject(Constant.KEY_DATA);
						
						
						final Version version = new Version();
						version.versionName = data.getString(KEY_VERSION_NAME);
						int version_code = data.getInt(KEY_VERSION_CODE);
						// The reply supplies only the name and code; the download address is
						// always the fixed DOWNLOAD_URL.
						version.downloadUrl = DOWNLOAD_URL;
						// An update is flagged only when the server code is strictly greater;
						// equal codes give false.
						final boolean isUseful = version_code > Utils.getAppVersionCode(mContext);
						
						mContext.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								mCallback.onGetVersion("", version, isUseful);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(mCallback==null)return;
					else
						mCallback.onFailed("Parsing json string failed!");
				}
				
			}
			
			@Override
			public void onError(String error) {
				if(error == null) 
					error = "";
				if(mCallback==null)return;
				else
					mCallback.onFailed("Checking version failed!" + error);
			}

		});
		
		
	}
	
	private String savedPath;
	/**
	 * The counters are updated on the download thread, and each UI runnable reads currentLength at
	 * the time it runs, not when it was posted.
	 */
	private DownloadWatcher mWatcher = new DownloadWatcher() {
		private long currentLength = 0;
		private long mlength;

		@Override
		public void onGetLength(int length) {
			mlength = length;
			currentLength = 0;
		}

		@Override
		public void onGetBytes(int bytesLength) {
			currentLength += bytesLength;
			mContext.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					try{
						// Example: 2,500 of 10,000 bytes gives 25. A zero length throws
						// ArithmeticException, which the catch swallows, so no progress is
						// reported.
						int progress = (int) (100 * currentLength / mlength);
						if (mCallback != null) {
							mCallback.onDownloading(progress);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			});
			
		}

		@Override
		public void onFailed() {
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try{
						if (mCallback != null) {
							mCallback.onFailed("download fail");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onCompleted() {
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try{
						if (mCallback != null) {
							mCallback.onDownloadCompleted(savedPath);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
		
	};
	/**
	 * <p>开启新线程来更新</p>
	 * @param url 下载地址
	 * @param savedPath apk的本地保存地址
	 */
	public void downLoadVersion(final String url, final String savedPath){
		if (mCallback == null){
			LogUtility.LOGI(TAG, "Checking version fails!mCallback is null,you should call setCallback(Callback) before you call this method.");
			return;
		}
		final HttpDownloader downloader = new HttpDownloader();
		// Stored before the thread starts so onCompleted can report it; a later call overwrites it
		// for any download still running.
		this.savedPath = savedPath;
		new Thread() {
			@Override
			public void run() {
				try {
					downloader.downFile(url, savedPath, mWatcher);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
}
