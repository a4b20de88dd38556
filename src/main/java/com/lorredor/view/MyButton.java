/*
 * A Button that sets its typeface to TypeFaceLoader's default in both constructors, so the font
 * applies whether the button is built in code or inflated from XML.
 */
package com.lorredor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.lorredor.util.TypeFaceLoader;

public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
		Typeface tf = TypeFaceLoader.getInstance(context).getDefault();
		setTypeface(tf);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface tf = TypeFaceLoader.getInstance(context).getDefault();
		setTypeface(tf);
	}


}
