package com.lorredor.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Wraps View.postOnAnimation, which is available from API 16.
 */
@TargetApi(16)
public class SDK16 {

	/**
	 * Only call this on API 16 or later. TargetApi silences lint but adds no runtime check.
	 */
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
	
}
