/*
 * Static file helpers for external storage: finding its root, saving a bitmap as PNG, copying a
 * stream into a file while reporting progress to a DownloadWatcher, and emptying a folder tree.
 * Writes create missing parent folders first, and output streams are closed through close, which
 * swallows close errors.
 */
package com.lorredor.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {
	private static final String TAG = "FileManager";

	/**
	 * SD卡根目录，没有SD卡时返回""
	 */
	public static String getSDCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}

	/**
	 * 把图片以PNG格式存为文件
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		} catch (IOException e) {
			LogUtility.LOGE(TAG, "Saving bitmap failed: " + e.getMessage());
		} finally {
			close(output);
		}
	}

	/**
	 * 把输入流写到path，每写一段向watcher报告字节数，写完报告完成；出错时报告失败并返回null
	 */
	public static File write2SDFromInput(String path, InputStream input, DownloadWatcher watcher) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
				// Each report is the size of the chunk just written, at most 4096 bytes, not a
				// running total.
				watcher.onGetBytes(length);
			}
			output.flush();
		} catch (IOException e) {
			// On failure the partly written file stays on disk, and the input stream is not closed
			// here, so the caller still owns it.
			LogUtility.LOGE(TAG, "Writing file failed: " + e.getMessage());
			close(output);
			watcher.onFailed();
			return null;
		}
		close(output);
		watcher.onCompleted();
		return file;
	}

	/**
	 * 删除文件夹下的所有文件(包括子文件夹中的)，文件夹本身保留
	 */
	public static void deleteFiles(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Subfolders are emptied but not deleted, so the folder tree remains with no files in
			// it.
			if (file.isDirectory()) {
				deleteFiles(file);
			} else {
				file.delete();
			}
		}
	}

	private static void close(OutputStream output) {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
