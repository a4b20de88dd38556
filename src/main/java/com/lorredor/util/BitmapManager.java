/*
 * Provides a shared instance in front of a BitmapMemoryCache and a BitmapDiskCache keyed by image
 * path or uri, plus static helpers that crop, round or rescale bitmaps onto new canvases. Each
 * loadBitmapToMemory variant returns the in-memory bitmap when its key is present and otherwise
 * leaves loading to the memory cache. init must run before the first getInstance for its sizes to
 * apply. Calling it later replaces the shared instance with one built on fresh caches.
 */
package com.lorredor.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

public class BitmapManager {

	private static BitmapManager mBitmapManager;
	private final String TAG = "BitmapManager";

	private BitmapMemoryCache bitmapMemoryCache;
	private BitmapDiskCache mBitmapDiskCache;
	/**
	 * These limits are handed to the memory cache when the instance is built, and init overwrites
	 * them first.
	 */
	private static int MAX_BITMAP_WIDTH = 1024;
	private static int MAX_BITMAP_HEIGHT = 800;
	private static int maxCacheSize = 4147200;
	public static float SCREEN_DENSITY = 1.0f;
	public static int screenWidth = 720;

	private BitmapManager() {
		bitmapMemoryCache = new BitmapMemoryCache(MAX_BITMAP_WIDTH,
				MAX_BITMAP_HEIGHT, maxCacheSize);
		// The no-argument disk cache is used, so its directory is fixed whatever the app's package
		// is.
		mBitmapDiskCache = new BitmapDiskCache();
	}

	public static void init(int max_bitmap_width, int max_bitmap_height,
			int cacheSize) {
		// The fields are set before the instance is built because the constructor reads them.
		MAX_BITMAP_HEIGHT = max_bitmap_height;
		MAX_BITMAP_WIDTH = max_bitmap_width;
		maxCacheSize = cacheSize;
		mBitmapManager = new BitmapManager();
	}

	public static BitmapManager getInstance() {

		// Without an earlier init, the instance is built with the current default sizes.
		if (null == mBitmapManager) {
			mBitmapManager = new BitmapManager();
		}
		return mBitmapManager;
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = null;
		int w;
		// w is the shorter side, so the output is a w by w square from the source's top-left
		// corner; for example, 300x200 gives 200x200.
		if (bitmap.getWidth() < bitmap.getHeight()) {
			w = bitmap.getWidth();
		} else {
			w = bitmap.getHeight();
		}
		output = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, w, w);
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// The rounded rectangle acts as a mask, and SRC_IN keeps source pixels only where the mask
		// is opaque, so the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public boolean isDiskCacheExists(String path) {
		File file = new File(path);
		// Only a non-empty regular file counts, and a missing file already has length 0.
		if (file.length() != 0 && file.exists() && file.isFile()) {
			return true;
		}
		return false;
	}

	public static Bitmap toCircle(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		Bitmap result, source = bmp;
		int size;
		if (source.getWidth() > source.getHeight()) {
			size = source.getHeight();
		} else {
			size = source.getWidth();
		}
		// ARGB_4444 keeps the alpha needed for the transparent area outside the circle.
		result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		Matrix matrix = new Matrix();

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.WHITE);

		// 抗锯齿与位图过滤
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// 绘制圆形
		canvas.drawCircle(size / 2, size / 2, size / 2, paint);
		// 绘图区域
		Path path = new Path();
		// The clip is 2 pixels smaller than the white disc, which leaves a thin white ring; for
		// example, size 100 draws radius 50 and clips at 48.
		path.addCircle(size / 2, size / 2, (size / 2 - 2), Path.Direction.CCW);
		canvas.clipPath(path);
		// The identity matrix draws the source unscaled from its top-left, so only its top-left
		// square falls inside the clip.
		canvas.drawBitmap(source, matrix, paint);
		return result;
	}

	public static Bitmap getScaledBitmap(float scale, Bitmap bitmap) {
		// Sizes are truncated to int; for example, scale 0.5 on 101x60 gives 50x30. RGB_565 has no
		// alpha, hence the white fill under any transparent pixels.
		Bitmap result = Bitmap.createBitmap((int) (bitmap.getWidth() * scale),
				(int) (bitmap.getHeight() * scale), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(result);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawColor(Color.WHITE);
		paint.setColor(Color.WHITE);
		canvas.drawBitmap(bitmap, matrix, paint);
		return result;
	}

	public static Bitmap getBitmap(int width, int height, Bitmap bitmap) {
		Bitmap result = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(result);
		Matrix matrix = new Matrix();
		// The axes scale independently, so the aspect ratio is not kept; for example, 200x100 into
		// 100x100 gives scale_x 0.5 and scale_y 1.
		float scale_x = width / (float) (bitmap.getWidth());
		float scale_y = height / (float) (bitmap.getHeight());
		matrix.postScale(scale_x, scale_y);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawColor(Color.WHITE);
		paint.setColor(Color.WHITE);
		canvas.drawBitmap(bitmap, matrix, paint);
		return result;
	}

	public void clearMemoryCache() {
		bitmapMemoryCache.clearStack();
	}

	/**
	 * 返回内存缓存中是否已有该图片
	 * 
	 * @param uri
	 */
	public boolean isBitmapContainsInMemory(String uri) {
		return bitmapMemoryCache.contains(uri);
	}

	public boolean isBitmapContainsInDisk(String uri) {
		return mBitmapDiskCache.isCacheExist(uri);
	}

	public String getBitmapDiskCachePath(String uri) {
		return mBitmapDiskCache.getCachePath(uri);
	}

	public void saveDiskCache(String imgPath, Bitmap bitmap) {
		// An existing file for the key is never rewritten, even when a different bitmap is passed.
		if (!mBitmapDiskCache.isCacheExist(imgPath)) {
			mBitmapDiskCache.saveBitmapToDisk(imgPath, bitmap);
		}
	}

	public void loadToMemoryCache(String uri, Bitmap bitmap) {
		// An existing entry for the uri is kept, not replaced.
		if (!bitmapMemoryCache.contains(uri)) {
			bitmapMemoryCache.put(uri, bitmap);
		}
	}

	public Bitmap getBitmapFromMemory(String uri) {
		if (bitmapMemoryCache.contains(uri)) {
			return bitmapMemoryCache.getBitmap(uri);
		}
		return null;
	}

	public Bitmap loadBitmapToMemory(String imgPath, String imgSourcePath,
			boolean isAdjustMeasure) {
		Bitmap bitmap;

		// Only imgPath is looked up, and imgSourcePath is used only on a miss.
		if (bitmapMemoryCache.contains(imgPath)) {
			LogUtility.LOGI(TAG, "the bitmap is contained");
			bitmap = bitmapMemoryCache.getBitmap(imgPath);
		} else {
			bitmap = bitmapMemoryCache.loadBitmapFromFile(imgPath, imgSourcePath,
					isAdjustMeasure);
		}
		return bitmap;
	}
	public Bitmap loadCircleBitmapToMemory(String imgPath, String imgSourcePath,int size) {
		Bitmap bitmap = null;

		if (bitmapMemoryCache.contains(imgPath)) {
			LogUtility.LOGI(TAG, "the bitmap is contained");
			bitmap = bitmapMemoryCache.getBitmap(imgPath);
		} else {
			bitmap = bitmapMemoryCache.loadCircledBitmapFromFile(imgPath, imgSourcePath, size);
		}
		return bitmap;
	}

	public Bitmap loadBitmapToMemory(String imgPath, String imgSourcePath,
			int baseWidth, int baseHeight) {
		Bitmap bitmap;

		if (bitmapMemoryCache.contains(imgPath)) {
			LogUtility.LOGI(TAG, "the bitmap is contained");
			bitmap = bitmapMemoryCache.getBitmap(imgPath);
		} else {
			bitmap = bitmapMemoryCache.loadBitmapFromFile(imgPath, imgSourcePath,
					baseWidth, baseHeight);
		}
		return bitmap;
	}

	public Bitmap loadBitmapToMemory(String imgPath, String imgSourcePath,
			int baseWidth, int baseHeight, boolean isAdjust) {
		Bitmap bitmap;

		if (bitmapMemoryCache.contains(imgPath)) {
			LogUtility.LOGI(TAG, "the bitmap is contained");
			bitmap = bitmapMemoryCache.getBitmap(imgPath);
		} else {
			bitmap = bitmapMemoryCache.loadBitmapFromFile(imgPath, imgSourcePath,
					baseWidth, baseHeight, isAdjust);
		}
		return bitmap;
	}

	public Bitmap loadBitmapToMemory(String imgPath, int resourceId,
			Resources resources) {
		Bitmap bitmap;

		if (bitmapMemoryCache.contains(imgPath)) {
			LogUtility.LOGI(TAG, "the bitmap is contained");
			bitmap = bitmapMemoryCache.getBitmap(imgPath);
		} else {
			bitmap = bitmapMemoryCache.loadBitmapFromResource(imgPath, resourceId,
					resources);
		}
		return bitmap;
	}

	public String composeBitmap(String sourceBitmapKey) {
		// The result always goes to one fixed tmp.png in its own directory, outside the disk
		// cache, so each call overwrites the previous one.
		String packageName = "com.lorredor.xiaoneitong";
		String directoryPath = "/" + packageName
				+ "/cache/";
		String cachePath = FileManager.getSDCardPath() + directoryPath
				+ "tmp.png";
		// The key is passed as both arguments, and a null bitmap returns null before anything is
		// written.
		Bitmap bitmap = bitmapMemoryCache.loadBitmap(sourceBitmapKey,
				sourceBitmapKey);
		if (bitmap == null) {
			return null;
		}
		FileManager.saveBitmapToFile(bitmap, cachePath);
		return cachePath;
	}

}
