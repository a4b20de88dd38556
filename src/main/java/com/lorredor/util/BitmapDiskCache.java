/*
 * Keeps bitmaps as .png files in one directory on the SD card, each named by its cache key plus
 * the suffix. Every constructor ends in initCache, which sets the directory path and creates the
 * directory. If FileManager reports no SD card, the path stays empty and every later method logs
 * an error and returns false or null without touching files.
 */
package com.lorredor.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class BitmapDiskCache {

	private static final String TAG = "BitmapDiskCache";
	
	private static final String CACHE_SUFFIX = ".png";
	
	private String cacheDirectoryPath = "";

	public BitmapDiskCache(Context context) {
		String packageName = context.getApplicationInfo().packageName;
		// The path is relative to the card root; for example, package a.b gives /a.b/cache/, which
		// initCache appends to the card path.
		String directoryPath = "/" + packageName
				+ "/cache/";
		initCache(directoryPath);
	}
	
	public BitmapDiskCache(String directoryPath) {
		initCache(directoryPath);
	}
	public BitmapDiskCache() {
		initCache("/com.lorredor.youjia/cache/");
	}
	
	public void initCache(String directoryPath) {
		if (FileManager.getSDCardPath().equals("")) {
			LogUtility.LOGE(TAG, "Initializing bitmap disk cache failed."
					+ "SD card is not exsited");
		} else {
			this.cacheDirectoryPath = FileManager.getSDCardPath()
					+ directoryPath;

			File file = new File(cacheDirectoryPath);
			if (!file.exists()) {
				// mkdirs also creates any missing parent directories.
				file.mkdirs();
			}
		}
	}

	public boolean isCacheExist(String cacheName) {
		boolean isCacheExist = false;

		if (cacheDirectoryPath.equals("")) {
			LogUtility.LOGE(TAG, "Operating bitmap disk cache failed."
					+ "SD card is not exsited");
		} else {
			// For example, key photo in directory <card>/a.b/cache/ checks for
			// <card>/a.b/cache/photo.png.
			String fullCachePath = cacheDirectoryPath + cacheName
					+ CACHE_SUFFIX;
			File file = new File(fullCachePath);
			if (file.exists()) {
				isCacheExist = true;
			}
		}
		return isCacheExist;
	}

	public String getCachePath(String cacheName) {
		String cachePath = null;

		if (cacheDirectoryPath.equals("")) {
			LogUtility.LOGE(TAG, "Operating bitmap disk cache failed."
					+ "SD card is not exsited");
			return cachePath;
		} else {
			String fullCachePath = cacheDirectoryPath + cacheName
					+ CACHE_SUFFIX;
			File file = new File(fullCachePath);
			// The full path is returned only when the file already exists, and null otherwise.
			if (file.exists()) {
				cachePath = fullCachePath;
			}
		}
		return cachePath;
	}

	public boolean saveBitmapToDisk(String cacheName, Bitmap bitmap) {
		boolean isSaveSuccess = false;

		if (cacheDirectoryPath.equals("")) {
			LogUtility.LOGE(TAG, "Operating bitmap disk cache failed."
					+ "SD card is not exsited");
			return isSaveSuccess;
		} else {
			String fullCacheName = cacheDirectoryPath + cacheName
					+ CACHE_SUFFIX;
			FileManager.saveBitmapToFile(bitmap, fullCacheName);
			// true is returned whenever the directory is set, without checking whether the file
			// was written.
			isSaveSuccess = true;
		}
		return isSaveSuccess;
	}

}
