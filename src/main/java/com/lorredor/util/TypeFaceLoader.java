/*
 * Holds one Typeface built from the asset fonts/font_hwxk.ttf in a process-wide singleton.
 */
package com.lorredor.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceLoader {
	
	
	private static TypeFaceLoader mInstance;

	private Typeface defaultTTF;
	
	private TypeFaceLoader(Context context){
		defaultTTF = Typeface.createFromAsset(context.getAssets(), "fonts/font_hwxk.ttf");
	}

	public static void init(Context context) {
		// Unlike getInstance, this always rebuilds the instance and reloads the font.
		mInstance = new TypeFaceLoader(context);
	}

	public static TypeFaceLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TypeFaceLoader(context);
		}
		return mInstance;
	}
	
	public Typeface getDefault(){
		return defaultTTF;
	}

}
