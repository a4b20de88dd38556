/*
 * Lets the user pick up to three interest labels from twelve preset tag views plus one typed
 * label, and saves them as one comma-joined string. onCreate runs init to gather the tag views,
 * reads the stored string, and updateActivity highlights matching tags and puts the first leftover
 * label in the edit box. Tag clicks toggle entries in selectedLabels. Submit checks the limit, and
 * setLabel builds the string with the typed label first and sends it as interest_tag. mCallback
 * writes the string back to user data and closes the screen once the server confirms.
 */
package com.velterex.xzt;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredor.util.TextUtil;
import com.lorredor.util.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SetLabelActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView catTxt;
	private TextView lolTxt;
	private TextView starTxt;
	private TextView profileTxt;
	private TextView cityTxt;
	private TextView euroUSTxt;
	private TextView japaneseTxt;
	private TextView deliciousTxt;
	private TextView ceoTxt;
	private TextView freeTxt;
	private TextView homedishTxt;
	private TextView techTxt;
	private EditText labelEdt;
	/**
	 * Texts of the preset tags that are highlighted now; the typed label is never stored here.
	 */
	private ArrayList<String> selectedLabels = new ArrayList<String>();
	/**
	 * Filled by init with all twelve tag views; updateActivity matches them by their shown text.
	 */
	private ArrayList<TextView> lableTags = new ArrayList<TextView>();
	/**
	 * The comma-separated label string: loaded in onCreate, rebuilt by setLabel, and copied into
	 * user data only on success.
	 */
	private String labelStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_label);
		
		init();
		
		// Must be set before updateActivity, which splits it; setCallback routes the later
		// updateUserInfo result to mCallback.
		labelStr =  mUserManager.getUserData().interestTag;
		mUserManager.setCallback(mCallback);
		updateActivity();
	}

	/**
	 * 初始化
	 */
	@Override
	protected void init() {
		super.init();
		
		catTxt = (TextView) findViewById(R.id.cat_txt);
		lableTags.add(catTxt);
		
		lolTxt = (TextView) findViewById(R.id.lol_txt);
		lableTags.add(lolTxt);
		
		starTxt = (TextView) findViewById(R.id.star_txt);
		lableTags.add(starTxt);
		
		profileTxt = (TextView) findViewById(R.id.profile_txt);
		lableTags.add(profileTxt);
		
		cityTxt = (TextView) findViewById(R.id.city_txt);
		lableTags.add(cityTxt);
		
		euroUSTxt = (TextView) findViewById(R.id.euro_us_txt);
		lableTags.add(euroUSTxt);
		
		japaneseTxt = (TextView) findViewById(R.id.japanese_txt);
		lableTags.add(japaneseTxt);
		
		deliciousTxt = (TextView) findViewById(R.id.delicious_txt);
		lableTags.add(deliciousTxt);
		
		ceoTxt = (TextView) findViewById(R.id.ceo_txt);
		lableTags.add(ceoTxt);
		
		freeTxt = (TextView) findViewById(R.id.free_job_txt);
		lableTags.add(freeTxt);
		
		homedishTxt = (TextView) findViewById(R.id.homedish_txt);
		lableTags.add(homedishTxt);
		
		techTxt = (TextView) findViewById(R.id.tech_txt);
		lableTags.add(techTxt);
		
		
		catTxt.setOnClickListener(this);
		lolTxt.setOnClickListener(this);
		starTxt.setOnClickListener(this);
		profileTxt.setOnClickListener(this);
		cityTxt.setOnClickListener(this);
		euroUSTxt.setOnClickListener(this);
		japaneseTxt.setOnClickListener(this);
		deliciousTxt.setOnClickListener(this);
		ceoTxt.setOnClickListener(this);
		freeTxt.setOnClickListener(this);
		homedishTxt.setOnClickListener(this);
		techTxt.setOnClickListener(this);
		
		labelEdt = (EditText) findViewById(R.id.label_edt);
		
		TextView submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
	}
	
	private void updateActivity(){
		// An empty stored string splits into one empty element, which matches no tag and so just
		// sets the edit box to empty text.
		String[] labels = labelStr.split(",");
		ArrayList<String> labelList = new ArrayList<String>();
		for(String label:labels){
			labelList.add(label);
		}
		
		for(TextView lableTag:lableTags){
			String tag = lableTag.getText().toString();
			if(labelList.contains(tag)){
				lableTag.setBackgroundResource(R.drawable.orange_rect_bg);
				selectedLabels.add(tag);
				// Removing each match leaves only unmatched labels, e.g. stored "A,B,custom" with
				// tags A and B highlights both and leaves "custom".
				labelList.remove(tag);
			}
		}
		
		// Only the first leftover goes into the edit box; any further leftovers are not shown.
		if(labelList.size() != 0)
			labelEdt.setText(labelList.get(0));
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.submit_btn){
			String label = labelEdt.getText().toString();
			// custom text typed after three presets were picked would make a fourth label
			if((TextUtil.isEmpty(label)?0:1) + selectedLabels.size() > 3){
				showToast("最多可以设置3个标签");
				return;
			}
			
			setLabel(label);
		}else{
			// Every other click comes from one of the tag views registered in init, so the cast
			// holds.
			TextView lableTxt = (TextView) v;
			String lable = lableTxt.getText().toString().trim();
			if(selectedLabels.contains(lable)){
				v.setBackgroundResource(R.drawable.round_boarder_rect);
				
				selectedLabels.remove(lable);
			}else{
				// a custom label in the edit box counts toward the limit
				String label = labelEdt.getText().toString();
				int count = TextUtil.isEmpty(label)?0:1;
				// Uses >= because this click would add one more, e.g. two tags plus typed text
				// already make three, so a third tag is refused.
				if((count+selectedLabels.size()) >= 3){
					showToast("最多可以设置3个标签");
				}else{
					v.setBackgroundResource(R.drawable.orange_rect_bg);
					
					selectedLabels.add(lable);
				}
			}
		}
	}
	
	private void setLabel(String label){
		if(TextUtil.isEmpty(label)){
			label = "";
		}else{
			// Strips spaces and commas so the typed text cannot split into extra labels once
			// joined, e.g. "a, b" becomes "ab".
			label = label.replaceAll(" |,", "");
		}
		
		this.labelStr = label;
		
		// A comma is added only when something comes before, so there is no leading comma: empty
		// text with tags X,Y gives "X,Y", and text "ab" gives "ab,X,Y".
		for(String string:selectedLabels){
			if(labelStr.length() != 0)
				labelStr += ",";
			labelStr += string;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("interest_tag", this.labelStr);
		showProgress();
		mUserManager.updateUserInfo(params);
	}
	
	/**
	 * Only onFailed and onUpdateSuccess act, and both post to the UI thread before dismissing
	 * progress or showing a toast.
	 */
	private UserManager.Callback mCallback = new UserManager.Callback() {
		
		@Override
		public void onSuccess() {
		}
		
		@Override
		public void onRegisterSuccess() {
		}
		
		@Override
		public void onLoginSuccess() {
		}
		
		@Override
		public void onGetVerifyCode() {
		}
		
		@Override
		public void onFailed(String error) {
			runOnUiThread(new Runnable() {
				public void run() {
					dismissProgress();
					
					Toast.makeText(getApplicationContext(), "更新个性签名失败", Toast.LENGTH_SHORT).show();
				};
			});
		}
		
		@Override
		public void onChangePWSuccess() {
		}
		
		@Override
		public void onUpdateSuccess() {
			
			runOnUiThread(new Runnable() {
				public void run() {
					dismissProgress();
					
					Toast.makeText(getApplicationContext(), "更新个性签名成功", Toast.LENGTH_SHORT).show();
					// Local user data changes only after the server accepts the update; on failure
					// the old string stays.
					mUserManager.getUserData().interestTag = labelStr;
					finish();
				};
			});
		}
	};
	
}
