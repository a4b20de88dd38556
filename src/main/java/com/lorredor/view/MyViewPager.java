/*
 * A ViewPager that detects a quick tap on the current page and reports it to OnChildClickListener
 * with the current page index. On finger down it records the time and position; on finger up it
 * counts the gesture as a tap when it lasted under 300 ms and moved less than 50 pixels. Every
 * event is still passed on to ViewPager, so swiping keeps working.
 */
package com.lorredor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lorredor.util.LogUtility;

public class MyViewPager extends ViewPager {
	private boolean isChildClick = false;
	private OnChildClickListener mChildClickListener;
	private long downTime; // 手指按下到抬起的时间
	private float xCoor, yCoor; // 触点起始位置的X，Y坐标

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnChildClickListener {
		public void onChildClick(int index);
	}

	public void setOnChildClickListener(
			OnChildClickListener onChildClickListener) {
		mChildClickListener = onChildClickListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float tmpX, tmpY; // 抬起时的X，Y坐标
		long tmpTime; // 手指抬起的时间
		double juli; // 起始位置到抬起位置的两点间距

		int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			isChildClick = false;
			// 获取按下去的时间
			downTime = System.currentTimeMillis();
			// 获取触点初始位置的X，Y坐标
			xCoor = ev.getX();
			yCoor = ev.getY();
		}
			break;
		case MotionEvent.ACTION_UP: {
			tmpX = ev.getX();
			tmpY = ev.getY();
			tmpTime = System.currentTimeMillis();
			// Straight-line distance between the down and up points; for example, down at
			// (100,100) and up at (130,140) gives sqrt(900+1600)=50, which fails the < 50 test.
			juli = Math.pow(tmpX - xCoor, 2) + Math.pow((tmpY - yCoor), 2);
			juli = Math.sqrt(juli);
			// The >= 0 check rejects a negative duration if the wall clock moved backwards between
			// down and up.
			if (((tmpTime - downTime) < 300) && ((tmpTime - downTime) >= 0)
					&& (juli < 50)) {
				// 如果在300 MS之内触点位移小于50的话才会做出响应
				LogUtility.LOGI("viewpager", "child is click");
				isChildClick = true;
			}
		}
			break;
		}
		if (isChildClick && mChildClickListener != null) {
			mChildClickListener.onChildClick(getCurrentItem());
		}
		return super.onTouchEvent(ev);
	}

}
