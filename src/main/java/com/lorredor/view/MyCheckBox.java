/*
 * A CheckBox that loads the bundled font asset fonts/font_hwxk.ttf in each constructor and sets it
 * as the typeface, covering both creation in code and XML inflation.
 */
package com.lorredor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class MyCheckBox extends CheckBox {

	public MyCheckBox(Context context) {
		super(context);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/font_hwxk.ttf");
		setTypeface(tf);
	}

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/font_hwxk.ttf");
		setTypeface(tf);
	}


}
