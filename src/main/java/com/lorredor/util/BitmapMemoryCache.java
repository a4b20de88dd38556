/*
 * Keeps decoded bitmaps in memory under string keys, using two parallel lists where index 0 holds
 * the least recently used entry and the end holds the newest. Each loader first reads the image
 * bounds and picks a sample size that keeps the decode within limits. It then evicts entries from
 * the front until the estimated size fits, decodes the image and sometimes redraws it into a
 * scaled, square-cropped or circular ARGB_4444 bitmap before appending it. getBitmap moves a hit
 * to the end, so eviction order follows use. currentCacheSize is a running byte estimate at two
 * bytes per pixel: inserts add to it and evictions subtract from it.
 */
package com.lorredor.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;

import java.util.ArrayList;

public class BitmapMemoryCache {

	private static final String TAG = "BitmapMemoryCache";
	
	/**
	 * keys.get(i) is the key of cache.get(i); every add and remove touches both lists at the same
	 * index to keep them aligned.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
    private ArrayList<Bitmap> cache = new ArrayList<Bitmap>();
    private int maxBitmapWidth = 1024;
    private int maxBitmapHeight = 800;
    private int currentCacheSize = 0;

    /**
     * Upper bound in bytes for currentCacheSize; the constructor always replaces this default.
     */
    private int maxCacheSize = 2211840;  // bytes.
    
    public BitmapMemoryCache(int mMaxBitmapWidth, int mMaxBitmapHeight, int mMaxCacheSize){
    	maxBitmapHeight = mMaxBitmapHeight;
    	maxBitmapWidth = mMaxBitmapWidth;
    	// Raises the limit so one bitmap at the maximum dimensions always fits. For 1024x800 the
    	// floor is 1024*800*2 = 1,638,400 bytes, so a requested 1,000,000 becomes 1,638,400 while
    	// 3,000,000 is kept.
    	if(mMaxCacheSize < mMaxBitmapWidth*mMaxBitmapHeight*2){
    		maxCacheSize = mMaxBitmapWidth*mMaxBitmapHeight*2;
    	}else{
    		maxCacheSize = mMaxCacheSize;
    	}
    }

    /**
     * Drops every entry and resets the byte count; the bitmaps are only unreferenced by the cache,
     * not recycled here.
     */
    public void clearStack()
    {
        keys.clear();
        cache.clear();
        currentCacheSize = 0;
    }

    /**
     * Stores an already decoded bitmap and returns false without storing it when its estimate is
     * not strictly below maxCacheSize. An existing key is not checked, so a repeated key appends a
     * second entry, and getBitmap finds the older one first. Example: a 200x100 image costs 40,000
     * bytes; with 30,000 of a 50,000 limit in use only 20,000 are free, so the oldest entries are
     * evicted until 40,000 are.
     */
    public boolean put(String key, Bitmap image)
    {
    	boolean bReturn = false;
    	int mImgWidth = image.getWidth();
    	int mImgHeight = image.getHeight();
    	/* Every pixel is stored on 2 bytes in some configurations, 4 bytes in
    	* others */
    	int memorySize = mImgWidth * mImgHeight * 2;
    	
    	if(memorySize < maxCacheSize){
    		while((maxCacheSize - currentCacheSize) < memorySize){
    			
    	        // Evicts the front (oldest) entry and credits back its size, recomputed from the
    	        // evicted bitmap's own dimensions.
    	        Bitmap tmpBitmap = cache.get(0);
    	        keys.remove(0);
    	        cache.remove(0);
    	        // A null bitmap at the front stops eviction, after which the new image is added
    	        // even if the estimate then exceeds the limit.
    	        if (tmpBitmap == null){
    	            break;
    	        }
    	        int releaseSize = tmpBitmap.getWidth() * tmpBitmap.getHeight() * 2;
    	        currentCacheSize -= releaseSize;
    	    }
        	keys.add(key);
            cache.add(image);
            currentCacheSize += memorySize;
            bReturn = true;
    	}
    	
    	return bReturn;
    }

    public boolean contains(String key)
    {
        return keys.contains(key);
    }

    /**
     * Returns null for an unknown key. On a hit it moves the entry to the end of both lists,
     * marking it most recently used so that eviction from index 0 reaches it last.
     */
    public Bitmap getBitmap(String key)
    {
        Bitmap mBitmap = null;
        if(!keys.contains(key)){
            ;
        }else{
        	int index = keys.indexOf(key);
        	mBitmap = cache.get(index);
        	
            keys.remove(index);
            cache.remove(index);
            
            keys.add(key);
            cache.add(mBitmap);
        }
    	return mBitmap;
    }

    /**
     * Decodes a file as RGB_565 in three passes: bounds only, bounds again with the chosen sample
     * size so outWidth and outHeight report the sampled size, then the real decode. Example: a
     * 3000x2000 file against 1024x800 gives ratios 2.93 and 2.5; the larger is rounded up to 3 and
     * passed to Utils.pow2 for inSampleSize.
     */
    public Bitmap loadBitmap(String key, String bitmapLocation)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled in, and no pixel memory
        // is allocated.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;

        BitmapFactory.decodeFile(bitmapLocation, options);

        // Only images exceeding either maximum are sampled; smaller ones decode at full size.
        if (options.outWidth > maxBitmapWidth || options.outHeight > maxBitmapHeight)
        {
            // Load scaled bitmap
            float widthTst = ((float)options.outWidth / (float)maxBitmapWidth);
            float heightTst = ((float)options.outHeight / (float)maxBitmapHeight);

            double ratio = widthTst > heightTst ? widthTst : heightTst;

            options.inSampleSize = Utils.pow2((int)Math.ceil(ratio));

            BitmapFactory.decodeFile(bitmapLocation, options);
        }

        /* Every pixel is stored on 2 bytes in some configurations, 4 bytes in
         * others */
        int memorySize = options.outHeight * options.outWidth * 2;
        // Eviction uses the sampled dimensions, so room is made before the pixels are allocated.
        while ((maxCacheSize - currentCacheSize) < memorySize)
        {
            // Remove least recently used bitmap
            Bitmap tmpBitmap = cache.get(0);
            if (tmpBitmap == null)
                break;

            keys.remove(0);
            cache.remove(0);

            int releaseSize = tmpBitmap.getWidth() * tmpBitmap.getHeight() * 2;
            currentCacheSize -= releaseSize;
        }

        // Must be cleared before the last decode; while it is set, decodeFile returns no bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapLocation, options);
        // A failed decode returns null without adding anything, but the entries evicted above stay
        // evicted.
        if (bitmap == null)
            return null;

        keys.add(key);
        cache.add(bitmap);
        currentCacheSize += memorySize;

        return bitmap;
    }
    
    /**
     * With bSquare false this behaves like loadBitmap. With bSquare true it reads the file bounds,
     * passes each dimension through Utils.pow2 and delegates to the width-and-height overload,
     * which redraws the image at that exact size.
     */
    public Bitmap loadBitmapFromFile(String key, String bitmapLocation, boolean bSquare)
    {
    	Bitmap mBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
    	
    	if(!bSquare){	// 普通图片
            BitmapFactory.decodeFile(bitmapLocation, options);

            if (options.outWidth > maxBitmapWidth || options.outHeight > maxBitmapHeight)
            {
                // Load scaled bitmap
                float widthTst = ((float)options.outWidth / (float)maxBitmapWidth);
                float heightTst = ((float)options.outHeight / (float)maxBitmapHeight);

                double ratio = widthTst > heightTst ? widthTst : heightTst;
                options.inSampleSize = Utils.pow2((int)Math.ceil(ratio));
                BitmapFactory.decodeFile(bitmapLocation, options);
            }

            /* Every pixel is stored on 2 bytes in some configurations, 4 bytes in
             * others */
            int memorySize = options.outHeight * options.outWidth * 2;
            
            while ((maxCacheSize - currentCacheSize) < memorySize){
                // Remove least recently used bitmap
                Bitmap tmpBitmap = cache.get(0);
                if (tmpBitmap == null)
                    break;

                keys.remove(0);
                cache.remove(0);

                int releaseSize = tmpBitmap.getWidth() * tmpBitmap.getHeight() * 2;
                currentCacheSize -= releaseSize;
            }

            options.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeFile(bitmapLocation, options);
            if (mBitmap == null)
                return null;

            keys.add(key);
            cache.add(mBitmap);
            currentCacheSize += memorySize;
            
            return mBitmap;
    	}else{	// power-of-two sized image
    		BitmapFactory.decodeFile(bitmapLocation, options);
    		int mWidth = Utils.pow2(options.outWidth);
    		int mHeight = Utils.pow2(options.outHeight);
    		mBitmap = loadBitmapFromFile(key, bitmapLocation, mWidth, mHeight);
    		
    		return mBitmap;
    	}
    }
    
    /**
     * Same three-pass decode as loadBitmap, reading from an app resource instead of a file.
     */
    public Bitmap loadBitmapFromResource(String key, int resource_id, Resources mRes)
    {
    	Bitmap mBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;

        BitmapFactory.decodeResource(mRes, resource_id, options);

        if (options.outWidth > maxBitmapWidth || options.outHeight > maxBitmapHeight)
        {
            // Load scaled bitmap
            float widthTst = ((float)options.outWidth / (float)maxBitmapWidth);
            float heightTst = ((float)options.outHeight / (float)maxBitmapHeight);
            double ratio = widthTst > heightTst ? widthTst : heightTst;

            options.inSampleSize = Utils.pow2((int)Math.ceil(ratio));

            
            BitmapFactory.decodeResource(mRes, resource_id, options);
        }

        /* Every pixel is stored on 2 bytes in some configurations, 4 bytes in others */
        int memorySize = options.outHeight * options.outWidth * 2;
        
        while ((maxCacheSize - currentCacheSize) < memorySize)	// can't store 
        {
            // Remove least recently used bitmap
            Bitmap tmpBitmap = cache.get(0);
            if (tmpBitmap == null)
                break;

            keys.remove(0);// remove 
            cache.remove(0);

            int releaseSize = tmpBitmap.getWidth() * tmpBitmap.getHeight() * 2;
            currentCacheSize -= releaseSize;

            // Once the lists are empty the counter is set to zero, whatever the subtractions added
            // up to.
            if (cache.size() == 0)
                currentCacheSize = 0;
        }

        options.inJustDecodeBounds = false;
        mBitmap = BitmapFactory.decodeResource(mRes, resource_id, options); // reload
        if (mBitmap == null)
            return null;

        keys.add(key);	// push
        cache.add(mBitmap);
        currentCacheSize += memorySize;
        return mBitmap;
    }
    
    /**
     * Returns a bitmap of exactly mScaleImgWidth x mScaleImgHeight. The file is sampled toward the
     * target and decoded, then stretched onto a new ARGB_4444 canvas with independent x and y
     * scales, so the result takes the target's aspect ratio rather than the source's.
     */
    public Bitmap loadBitmapFromFile(String key, String bitmapLocation, int mScaleImgWidth, int mScaleImgHeight)
    {
        // Halve the target size until it fits into the cache
        while(mScaleImgWidth * mScaleImgHeight * 2 > maxCacheSize){
        	// Example with a 1,638,400-byte limit: 2048x2048 needs 8,388,608 bytes and 1024x1024
        	// needs 2,097,152, so it settles at 512x512, which needs 524,288. Integer halving
        	// rounds odd sizes down.
        	mScaleImgWidth = mScaleImgWidth / 2;
        	mScaleImgHeight = mScaleImgHeight / 2;
        }
        
        LogUtility.LOGI(TAG, "test --------------1");

        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.decodeFile(bitmapLocation, options);
        
        // Sampling happens only when both dimensions differ from the target; if either one
        // matches, the file decodes at full size and only the matrix scales it.
        if (options.outWidth != mScaleImgWidth && options.outHeight != mScaleImgHeight)
        {
            // Load scaled bitmap
            float widthTst = ((float)options.outWidth / (float)mScaleImgWidth);
            float heightTst = ((float)options.outHeight / (float)mScaleImgHeight);
            
            double ratio = widthTst > heightTst ? widthTst : heightTst;

            options.inSampleSize = Utils.pow2((int)Math.ceil(ratio));
            BitmapFactory.decodeFile(bitmapLocation, options);
        }
        
        /* Every pixel is stored on 2 bytes in some configurations, 4 bytes in
         * others */
        int memorySize = mScaleImgWidth * mScaleImgHeight * 2;
        
        // The estimate uses the target size, which equals the ARGB_4444 result at two bytes per
        // pixel.
        while ((maxCacheSize - currentCacheSize) < memorySize){
            // Remove least recently used bitmap
        	LogUtility.LOGI(TAG, "memorySizse is "+memorySize+".currentCacheSize is "+currentCacheSize);
            // Here the front entry is removed before the null check, so a null entry is dropped
            // and then ends the loop.
            Bitmap tmpBitmap = cache.get(0);
            keys.remove(0);
            cache.remove(0);
            if (tmpBitmap == null){
                break;
            }

            int releaseSize = tmpBitmap.getWidth() * tmpBitmap.getHeight() * 2;
            currentCacheSize -= releaseSize;

            if (cache.size() == 0){
                currentCacheSize = 0;
            }
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapLocation, options);
        
        Bitmap mNewBit = null;
        if(bitmap == null){
        	mNewBit = null;
        }else{
        	// create new small bitmap
        	mNewBit = Bitmap.createBitmap(mScaleImgWidth, mScaleImgHeight, Bitmap.Config.ARGB_4444);
        	Canvas canvas = new Canvas(mNewBit);
        	Matrix matrix=new Matrix();
        	
        	// Example: a 600x400 decode with a 300x300 target gives scales 0.5 and 0.75, filling
        	// the canvas exactly.
        	float scaleWidth = ((float)mScaleImgWidth / (float)bitmap.getWidth());  
            float scaleHeight = ((float)mScaleImgHeight / (float)bitmap.getHeight()); 
            
            matrix.postScale(scaleWidth,scaleHeight);
        	
            Paint paint = new Paint();
            paint.setAntiAlias(true);//抗锯齿
            paint.setDither(true);//防抖动
            
        	//画图    
            canvas.drawBitmap(bitmap, matrix,paint);
            
            // Only the scaled copy is cached; the decoded source is not kept.
            keys.add(key);//入栈
            cache.add(mNewBit);
            
            currentCacheSize += memorySize;
            LogUtility.LOGI(TAG, "AFTER CREATE:the max cache size is "+maxCacheSize+", the current cache size is "+currentCacheSize);
        }    

        return mNewBit;
    }
    
    /**
     * Center-crops the decoded image to a square on its shorter side and scales that square to
     * mScaleImgWidth x mScaleImgHeight. Sampling here is bounded by the cache's maximum width and
     * height, not by the target size.
     */
    public Bitmap loadBitmapFromFile(String key, String bitmapLocation, int mScaleImgWidth, int mScaleImgHeight, boolean bCutImg)
    {
    	Bitmap mBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;

        BitmapFactory.decodeFile(bitmapLocation, options);

        if (options.outWidth > maxBitmapWidth || options.outHeight > maxBitmapHeight)
        {
            // Load scaled bitmap
            float widthTst = ((float)options.outWidth / (float)maxBitmapWidth);
            float heightTst = ((float)options.outHeight / (float)maxBitmapHeight);

            double ratio = widthTst > heightTst ? widthTst : heightTst;
            options.inSampleSize = Utils.pow2((int)Math.ceil(ratio));
            BitmapFactory.decodeFile(bitmapLocation, options);
        }

        /* Every pixel is stored on 2 bytes in some configurations, 4 bytes in
         * others; the cropped bitmap kept is mScaleImgWidth x mScaleImgHeight */
        int memorySize = mScaleImgWidth * mScaleImgHeight * 2;
        
        while ((maxCacheSize - currentCacheSize) < memorySize){
            // Remove least recently used bitmap
            Bitmap tmpBitmap = cache.get(0);
            if (tmpBitmap == null)
                break;

            keys.remove(0);
            cache.remove(0);

            int releaseSize = tmpBitmap.getWidth() * tmpBitmap.getHeight() * 2;
            currentCacheSize -= releaseSize;
        }

        options.inJustDecodeBounds = false;
        mBitmap = BitmapFactory.decodeFile(bitmapLocation, options);
        if (mBitmap == null)
            return null;
        
        Bitmap mNewBit = Bitmap.createBitmap(mScaleImgWidth, mScaleImgHeight, Bitmap.Config.ARGB_4444);
    	Canvas canvas = new Canvas(mNewBit);
    	Matrix matrix=new Matrix();
    	
    	// Example: a 400x300 decode gives mMin 300. The width is longer, so the image shifts left
    	// by (400-300)/2 = 50 pixels, and a 150x150 target then scales by 150/300 = 0.5 on both
    	// axes. The translation is added before the scale, so it is measured in source pixels.
    	int mMin = mBitmap.getWidth() < mBitmap.getHeight() ? mBitmap.getWidth() : mBitmap.getHeight(); // 裁剪出1:1的图片
    	if(mMin != mBitmap.getWidth()){
    		matrix.postTranslate(-(mBitmap.getWidth() - mMin) / 2, 0);
    	}else{
    		matrix.postTranslate(0, -(mBitmap.getHeight() - mMin) / 2);
    	}
    	
    	float scaleWidth = ((float)mScaleImgWidth / (float)mMin);  
        float scaleHeight = ((float)mScaleImgHeight / (float)mMin); 
        
        matrix.postScale(scaleWidth,scaleHeight);
    	
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setDither(true);//防抖动
        
    	//画图    
        canvas.drawBitmap(mBitmap, matrix,paint);
        
        keys.add(key);//入栈
        cache.add(mNewBit);
        currentCacheSize += mScaleImgWidth * mScaleImgHeight * 2;
        
        return mNewBit;
    }
    
    /**
     * Produces a round image. The source is sampled toward a square of mScaleImgWidth and a white
     * disc is drawn on a cleared canvas two pixels larger. The image is then drawn clipped to a
     * circle two pixels smaller than the disc, leaving a white ring. Example with 100: the canvas
     * is 102x102, the disc has center (50,50) and radius 50, the clip radius is 48, and the
     * estimate is 20,000 bytes.
     */
    public Bitmap loadCircledBitmapFromFile(String key, String bitmapLocation, int mScaleImgWidth)
    {
    	Bitmap mNewBit = null;
        /* Every pixel is stored on 2 bytes in some configurations, 4 bytes in
         * others */
        int memorySize = mScaleImgWidth * mScaleImgWidth * 2;
        
        // 过大的图片 不进行 运算
        if(memorySize > maxCacheSize){
			// too high
        	LogUtility.LOGI(TAG, "the stack memory size is too low to create it");
			return mNewBit;
        }
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.decodeFile(bitmapLocation, options);
        
        // As in the width-and-height overload, sampling applies only when both source dimensions
        // differ from the target width.
        if (options.outWidth != mScaleImgWidth && options.outHeight != mScaleImgWidth)
        {
            // Load scaled bitmap
            float widthTst = ((float)options.outWidth / (float)mScaleImgWidth);
            float heightTst = ((float)options.outHeight / (float)mScaleImgWidth);

            double ratio = widthTst > heightTst ? widthTst : heightTst;

            options.inSampleSize = Utils.pow2((int)Math.ceil(ratio));
            BitmapFactory.decodeFile(bitmapLocation, options);
        }
        
        while ((maxCacheSize - currentCacheSize) < memorySize){
        	// Remove least recently used bitmap
        	Bitmap tmpBitmap = cache.get(0);
        	keys.remove(0);
        	cache.remove(0);
        	// A null entry is skipped with continue instead of ending the loop, so eviction goes
        	// on until the free space covers the estimate.
        	if (tmpBitmap == null)
        	    continue;
            int releaseSize = tmpBitmap.getWidth() * tmpBitmap.getHeight() * 2;
            currentCacheSize -= releaseSize;
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapLocation, options);
        if (bitmap == null)
            return null;
        
        // create new small bitmap
        mNewBit = Bitmap.createBitmap(mScaleImgWidth+2, mScaleImgWidth+2, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(mNewBit);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 清空画布
    	
    	Matrix matrix=new Matrix();	
    	
    	// Independent scales stretch the whole decoded image onto the square with no cropping, so
    	// non-square sources are distorted.
    	float scaleWidth = ((float)mScaleImgWidth / (float)bitmap.getWidth());  
        float scaleHeight = ((float)mScaleImgWidth / (float)bitmap.getHeight()); 
        
        Paint paint = new Paint(); 
        paint.setAntiAlias(true);//抗锯齿
        paint.setDither(true);//防抖动
        paint.setFilterBitmap(true);  
        paint.setColor(Color.WHITE);
        // The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
        // canvas, smoothing the circle edges.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        
        matrix.postScale(scaleWidth,scaleHeight);
        
        // 画边框白色
        canvas.drawCircle(mScaleImgWidth/2, mScaleImgWidth/2, mScaleImgWidth/2, paint);
        Path path = new Path();
        // Clipping before drawBitmap confines the image to the inner circle; the white pixels
        // between the two radii remain as the border.
        path.addCircle(mScaleImgWidth/2, mScaleImgWidth/2, (float)(mScaleImgWidth/2) - 2 , Path.Direction.CCW);
        canvas.clipPath(path);
        
    	//画图    
        canvas.drawBitmap(bitmap, matrix,paint);
        
        keys.add(key);//入栈
        cache.add(mNewBit);
        currentCacheSize += memorySize;
        
        return mNewBit;
    }
}
