/*
 * A styled dialog offering 10-, 20- and 30-minute packages, each priced from one per-minute charge
 * given to setCharge. Picking a tile highlights only that tile, stores its minutes in
 * currentMinute and enables submit. Submit dismisses the dialog and calls onCharge with
 * currentMinute and true. The exit icon dismisses it and calls onCancel.
 */
package com.lorredor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velterex.xzt.R;

public class PackageChargeDialog extends Dialog implements View.OnClickListener {

	private TextView _10Txt, _20Txt, _30Txt;
	private LinearLayout _10Btn, _20Btn, _30Btn;
	private TextView submitBtn;
	private ImageView exitBtn;

	private OnChargedListener mListener;

	private Context mContext;

	/**
	 * Stays 0 until a tile is picked. Submit is disabled until then, so a disabled button cannot
	 * send 0.
	 */
	private int currentMinute = 0;

	public PackageChargeDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
		setContentView(R.layout.dialog_package_charge);
		init();
	}

	public void setOnChargeListener(OnChargedListener listener) {
		mListener = listener;
	}

	private void init() {
		submitBtn = (TextView) findViewById(R.id.submit_btn);
		// Disabled until a tile click sets currentMinute and enables it.
		submitBtn.setEnabled(false);
		exitBtn = (ImageView) findViewById(R.id.exit_btn);
		exitBtn.setOnClickListener(this);
		_10Btn = (LinearLayout) findViewById(R.id._10_btn);
		_20Btn = (LinearLayout) findViewById(R.id._20_btn);
		_30Btn = (LinearLayout) findViewById(R.id._30_btn);
		_10Txt = (TextView) findViewById(R.id._10_charge_txt);
		_20Txt = (TextView) findViewById(R.id._20_charge_txt);
		_30Txt = (TextView) findViewById(R.id._30_charge_txt);
		submitBtn.setOnClickListener(this);
		_10Btn.setOnClickListener(this);
		_20Btn.setOnClickListener(this);
		_30Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			dismiss();
			if (mListener != null) {
				mListener.onCharge(currentMinute, true);
			}
			break;
		case R.id.exit_btn:
			dismiss();
			if (mListener != null) {
				mListener.onCancel();
			}
			break;
		case R.id._10_btn:
			clear();
			_10Btn.setBackgroundResource(R.drawable.ic_orange_bg);
			currentMinute = 10;
			submitBtn.setEnabled(true);
			break;
		case R.id._20_btn:
			clear();
			_20Btn.setBackgroundResource(R.drawable.ic_orange_bg);
			currentMinute = 20;
			submitBtn.setEnabled(true);
			break;
		case R.id._30_btn:
			clear();
			_30Btn.setBackgroundResource(R.drawable.ic_orange_bg);
			currentMinute = 30;
			submitBtn.setEnabled(true);
			break;
		}
	}

	/**
	 * Resets all three tiles to the blue background before the picked one turns orange, so only
	 * one tile ever looks selected.
	 */
	private void clear() {
		_10Btn.setBackgroundResource(R.drawable.ic_blue_bg);
		_20Btn.setBackgroundResource(R.drawable.ic_blue_bg);
		_30Btn.setBackgroundResource(R.drawable.ic_blue_bg);
	}

	/**
	 * Each price is charge times the package's minutes. Example: a charge of 3 shows "30钻", "60钻"
	 * and "90钻".
	 */
	public void setCharge(int charge) {
		_10Txt.setText(charge * 10 + "钻");
		_20Txt.setText(charge * 20 + "钻");
		_30Txt.setText(charge * 30 + "钻");
	}

}
