/*
 * A styled dialog that shows a per-minute price. Submit dismisses it and calls the listener's
 * onCharge with 0 minutes and false. The exit icon dismisses it and calls onCancel. The listener
 * is optional; without one, both buttons only close the dialog.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velterex.xzt.R;

public class MinuteChargeDialog extends Dialog implements View.OnClickListener {

	public TextView chargeTxt;
	private TextView submitBtn;
	private ImageView exitBtn;
	
	private Context mContext;
	
	private OnChargedListener mListener;

	public MinuteChargeDialog(Context context) {
		super(context,R.style.dialog);
		mContext = context;
		setContentView(R.layout.dialog_minute_charge);
		init();
	}

	private void init() {
		chargeTxt = (TextView) findViewById(R.id.charge_txt);
		submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		exitBtn = (ImageView) findViewById(R.id.exit_btn);
		exitBtn.setOnClickListener(this);
	}
	
	public void setOnChargeListener(OnChargedListener listener){
		mListener=listener;
	}

	@Override
	public void onClick(View v) {
		// Only the submit and exit views have this listener, so no other ids need a case.
		switch (v.getId()) {
		case R.id.submit_btn:
			dismiss();
			if(mListener!=null){
				mListener.onCharge(0,false);
			}
			break;
		case R.id.exit_btn:
			dismiss();
			if(mListener!=null){
				mListener.onCancel();
			}
			break;
		}
	}
	
	

	/**
	 * Example: a charge of 5 displays "5钻/分钟". Call this after construction, since init has set
	 * chargeTxt by then.
	 */
	public void setCharge(int charge) {
		chargeTxt.setText(charge+"钻/分钟");
	}

}
