/*
 * Shows remote images as ImageView backgrounds, backed by a disk cache. Each load first sets a
 * default avatar, then derives a cache path from the URL's last segment; if BitmapManager finds
 * that file and decodes it, the image is shown at once. Otherwise a new background thread
 * downloads the URL to that path with HttpDownloader, and the watcher's completion callback
 * decodes the file and posts it to the UI thread. loadCirclePicture rounds the corners with radius
 * 8 before showing the image; loadPicture shows the bitmap as is.
 */
package com.lorredor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velterex.xzt.R;

public class ImageUtils {
	private Context mContext;
	private HttpDownloader mDownloader;
	private BitmapManager mBitmapManager;
	
	/**
	 * The context must be an Activity, since completed downloads cast it to one to reach
	 * runOnUiThread.
	 */
	public ImageUtils(Context context) {
		mContext = context;
		mDownloader = new HttpDownloader();
		mBitmapManager = BitmapManager.getInstance();
	}

	public void loadCirclePicture(String url, final ImageView pictureImg) {
		if (!TextUtil.isEmpty(url)) {
			pictureImg.setBackgroundResource(R.drawable.default_avatar);

			int slashIndex = url.lastIndexOf("/");
			if (slashIndex != -1) {
				// The name keeps its leading slash: for a URL ending in /a/b.png the key is /b.png
				// and the path ends in images//b.png; the cache check and the download both use
				// these same values.
				String fileName = url.substring(slashIndex, url.length());
				final String key = fileName;
				final String filePath = FileManager.getSDCardPath()
						+ "/com.lorredor.youjia/cache/images/" + fileName;
				// A cached file that fails to decode falls through to a fresh download over the
				// same path.
				if (mBitmapManager.isDiskCacheExists(filePath)) {

					Bitmap bitmap = mBitmapManager.loadBitmapToMemory(key,
							filePath, false);
					if (bitmap != null) {
						pictureImg.setBackgroundDrawable(new BitmapDrawable(
								BitmapManager.toRoundCorner(bitmap, 8)));
						return;
					}
				}

				new Thread() {
					public void run() {
						mDownloader.downFile(url, filePath,
								new DownloadWatcher() {
									@Override
									public void onGetLength(int totalLength) {

									}

									@Override
									public void onGetBytes(int receivedLength) {

									}

									// A failed download leaves the default avatar in place;
									// nothing is retried.
									@Override
									public void onFailed() {

									}

									@Override
									public void onCompleted() {
										Activity activity = (Activity) mContext;
										// Decoding runs on the download thread; only setting the
										// background is posted to the UI thread.
										final Bitmap bitmap = mBitmapManager
												.loadBitmapToMemory(key,
														filePath, false);
										activity.runOnUiThread(new Runnable() {
											public void run() {
												if (bitmap != null) {
													pictureImg
															.setBackgroundDrawable(new BitmapDrawable(
																	BitmapManager
																			.toRoundCorner(
																					bitmap,
																					8)));
												}
											}
										});
									}
								});
					};
				}.start();
			}
		}
	}

	public void loadPicture(String url, final ImageView pictureImg) {
		if (!TextUtil.isEmpty(url)) {
			pictureImg.setBackgroundResource(R.drawable.default_avatar);

			int slashIndex = url.lastIndexOf("/");
			if (slashIndex != -1) {
				String fileName = url.substring(slashIndex, url.length());
				final String key = fileName;
				final String filePath = FileManager.getSDCardPath()
						+ "/com.lorredor.youjia/cache/images/" + fileName;
				if (mBitmapManager.isDiskCacheExists(filePath)) {

					Bitmap bitmap = mBitmapManager.loadBitmapToMemory(key,
							filePath, false);
					if (bitmap != null) {
						pictureImg.setBackgroundDrawable(new BitmapDrawable(
								bitmap));
						return;
					}
				}

				// Same download path as loadCirclePicture, without the corner rounding.
				new Thread() {
					public void run() {
						mDownloader.downFile(url, filePath,
								new DownloadWatcher() {
									@Override
									public void onGetLength(int totalLength) {

									}

									@Override
									public void onGetBytes(int receivedLength) {

									}

									@Override
									public void onFailed() {

									}

									@Override
									public void onCompleted() {
										Activity activity = (Activity) mContext;
										final Bitmap bitmap = mBitmapManager
												.loadBitmapToMemory(key,
														filePath, false);
										activity.runOnUiThread(new Runnable() {
											public void run() {
												if (bitmap != null) {
													pictureImg
															.setBackgroundDrawable(new BitmapDrawable(
																	bitmap));
												}
											}
										});
									}
								});
					};
				}.start();
			}
		}
	}
}
