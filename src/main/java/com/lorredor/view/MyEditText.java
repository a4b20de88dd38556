/*
 * An EditText that sets its typeface to TypeFaceLoader's default in both constructors, so the font
 * applies whether the field is built in code or inflated from XML.
 */
package com.lorredor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorredor.util.TypeFaceLoader;

public class MyEditText extends EditText {

  public MyEditText(Context context) {
    super(context);
    Typeface tf = TypeFaceLoader.getInstance(context).getDefault();
    setTypeface(tf);
  }

  public MyEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    Typeface tf = TypeFaceLoader.getInstance(context).getDefault();
    setTypeface(tf);
  }


}
