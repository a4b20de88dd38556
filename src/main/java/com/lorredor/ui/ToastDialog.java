/*
 * Modal message dialog with cancel and confirm buttons, shown through the static showToast
 * methods. Each call builds a fresh dialog and keeps it in instance. Confirm runs the optional
 * callback and then dismisses; cancel only dismisses.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velterex.xzt.R;

public class ToastDialog extends Dialog implements View.OnClickListener {

	/**
	 * Holds only the latest dialog; a new showToast replaces the reference without dismissing any
	 * dialog already open.
	 */
	private static ToastDialog instance;
	public TextView messageTxt;
	private Callback callback;
	private Context mContext;
	
	private ToastDialog(Context context) {
		super(context ,R.style.dialog);
		this.mContext = context;
		setContentView(R.layout.dialog_toast);
		init();
	}

	public void setCallback(Callback callback){
		this.callback = callback;
	}
	
	public static void showToast(Context context ,String message){
		instance = new ToastDialog(context);
		instance.setCallback(null);
		instance.messageTxt.setText(message);
		instance.show();
	}
	
	public static void showToast(Context context ,String message ,Callback callback){
		instance = new ToastDialog(context);
		instance.setCallback(callback);
		instance.messageTxt.setText(message);
		instance.show();
	}
	
	private void init(){
		messageTxt = (TextView) findViewById(R.id.message_txt);
		Button cancelBtn = (Button)findViewById(R.id.cancel_btn);
		TextView confirmBtn = (TextView)findViewById(R.id.confirm_btn);
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel_btn:
			this.dismiss();
			break;
		case R.id.confirm_btn:
			// The callback runs before dismiss, while the dialog is still showing.
			if(callback != null){
				callback.onConfirmed();
			}
			this.dismiss();
			break;
		}
	}

	public interface Callback{
		public void onConfirmed();
	}
}
