/*
 * Drives a bottom tab bar of three entries (message, call, user center): clicks are forwarded to
 * the owning MainActivity, and the public show methods repaint which entry looks selected. Each
 * show method calls clear first, so only one entry carries the selected look afterward. All views
 * are looked up through the activity in the constructor, so the bar must be built after the
 * activity's layout holding these ids is set.
 */
package com.velterex.xzt;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBar implements View.OnClickListener{
	private MainActivity mActivity;
	private LinearLayout messageBtn,usercenterBtn;
	private ImageView callBtn,messageImg,usercenterImg;
	private TextView messageTxt,usercenterTxt;
	public BottomBar(MainActivity activity) {
		mActivity = activity;
		init();
	}

	private void init() {
		messageBtn = (LinearLayout) mActivity.findViewById(R.id.message_btn);
		messageImg = (ImageView) mActivity.findViewById(R.id.message_img);
		messageTxt = (TextView) mActivity.findViewById(R.id.message_txt);
		usercenterBtn = (LinearLayout) mActivity.findViewById(R.id.usercenter_btn);
		usercenterImg = (ImageView) mActivity.findViewById(R.id.usercenter_img);
		usercenterTxt = (TextView) mActivity.findViewById(R.id.usercenter_txt);
		callBtn = (ImageView) mActivity.findViewById(R.id.call_btn);
		// Listeners go on the LinearLayout containers, not on their image or text children, so
		// onClick receives the message_btn and usercenter_btn ids; the call entry is a single
		// ImageView.
		messageBtn.setOnClickListener(this);
		usercenterBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_btn:
			mActivity.showMessage();
			break;
		case R.id.call_btn:
			mActivity.showCall();
			break;
		case R.id.usercenter_btn:
			mActivity.showUserCenter();
			break;

		default:
			break;
		}
	}

	// Resets every tab to its unselected look
	private void clear() {
		messageImg.setBackgroundResource(R.drawable.ic_message);
		messageTxt.setTextColor(mActivity.getResources().getColor(R.color.uncheck_color));
		usercenterImg.setBackgroundResource(R.drawable.ic_usercenter);
		usercenterTxt.setTextColor(mActivity.getResources().getColor(R.color.uncheck_color));
		// The call entry has no label, so only its background is reset.
		callBtn.setBackgroundResource(R.drawable.ic_liaoba_normal);
	}
	public void showMessage() {
		clear();
		messageImg.setBackgroundResource(R.drawable.ic_message_selected);
		messageTxt.setTextColor(mActivity.getResources().getColor(R.color.mix_color));
	}
	public void showUserCenter() {
		clear();
		usercenterImg.setBackgroundResource(R.drawable.ic_usercenter_selected);
		usercenterTxt.setTextColor(mActivity.getResources().getColor(R.color.mix_color));
		
	}
	public void showCall() {
		clear();
		callBtn.setBackgroundResource(R.drawable.ic_call);
	}
}
