/*
 * Panel that shows a total amount with a withdraw button, inflated on the first getView. update
 * stores the amount and shows it. A withdraw click starts WithdrawActivity with the last stored
 * amount as the "amount" extra. getView must run before update, since totalTxt is found only in
 * init.
 */
package com.lorredor.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velterex.xzt.R;
import com.velterex.xzt.WithdrawActivity;

public class ProfitView implements View.OnClickListener{

	/**
	 * Stays empty until update is called, so a click before then sends "".
	 */
	private String amount = "";
	private Activity activity;
	private View content;
	private TextView totalTxt;
	public ProfitView(Activity activity){
		this.activity = activity;
	}
	
	public View getView(){
		if(content == null){
			content = LayoutInflater.from(activity).inflate(R.layout.view_profit, null);
			init();
		}
		return content;
	}
	
	private void init(){
		Button withdrawBtn = (Button) content.findViewById(R.id.withdraw_btn);
		totalTxt = (TextView)content.findViewById(R.id.total_txt);
		withdrawBtn.setOnClickListener(this);
	}
	
	public void update(String amount){
		this.amount = amount;
		totalTxt.setText(amount);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.withdraw_btn:
			Intent intent = new Intent();
			intent.putExtra("amount", amount);
			intent.setClass(activity, WithdrawActivity.class);
			activity.startActivity(intent);
			break;
		}		
	}
	
}
