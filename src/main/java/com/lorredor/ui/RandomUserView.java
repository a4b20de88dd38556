/*
 * Inflates the random-user layout on the first getView and returns the same view on every later
 * call; init adds nothing to it.
 */
package com.lorredor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.velterex.xzt.R;

public class RandomUserView{

	private View content;
	private Context mContext;
	
	public RandomUserView(Context context){
		this.mContext = context;
	}
	
	public View getView(){
		
		if(content == null){
			content = LayoutInflater.from(mContext).inflate(R.layout.view_random_user, null);
			init();
		}
		return content;
	}
	
	private void init(){
		
	}
}
