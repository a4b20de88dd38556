/*
 * User profile page inside the main activity: getView inflates it once, update fills it from the
 * current user data, and each clickable row opens its own activity. update must come after
 * getView, because init looks up the views it writes to. content, mActivity and mUserManager are
 * inherited from BaseUi.
 */
package com.lorredor.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredor.util.ImageUtils;
import com.lorredor.util.TextUtil;
import com.lorredor.util.UserData;
import com.velterex.xzt.AboutActivity;
import com.velterex.xzt.DiamondActivity;
import com.velterex.xzt.EditUserActivity;
import com.velterex.xzt.FeedbackActivity;
import com.velterex.xzt.MainActivity;
import com.velterex.xzt.R;
import com.velterex.xzt.SettingActivity;
import com.velterex.xzt.WithdrawActivity;
import com.velterex.xzt.WomanPrivelageActivity;

public class UserCenterView extends BaseUi implements View.OnClickListener{

	private ImageView avatarImg;
	private TextView nameTxt;
	private LinearLayout genderPanel;
	private ImageView genderImg;
	private TextView ageTxt;
	private TextView uidTxt;
	/**
	 * Remembers the last avatar loaded; it starts empty so the first non-empty avatar always
	 * loads.
	 */
	private String avatar = "";
	
	public UserCenterView(MainActivity activity){
		super(activity);
	}
	
	@Override
	public View getView() {
		if(content == null){
			content = LayoutInflater.from(mActivity).inflate(R.layout.view_user_center, null);
			init();
		}
		return content;
	}

	public void update(){
		UserData data = mUserManager.getUserData();
		nameTxt.setText(data.name);
		ageTxt.setText(data.age);
		uidTxt.setText(data.uid);
		// sex 0 hides gender, 1 is male, any other value is treated as female; the women's rows
		// are hidden first and shown again below for a woman.
		for (int id : new int[] { R.id.shouyi_btn, R.id.shouyi_divider, R.id.women_previlege_btn, R.id.women_divider }) {
			content.findViewById(id).setVisibility(View.GONE);
		}
		if(data.sex == 0){
			genderPanel.setVisibility(View.GONE);
		}else if(data.sex == 1){
			genderPanel.setVisibility(View.VISIBLE);
			genderImg.setImageResource(R.drawable.ic_male);
			genderPanel.setBackgroundResource(R.drawable.blue_rect_bgn);
		}else{
			genderPanel.setVisibility(View.VISIBLE);
			genderImg.setImageResource(R.drawable.ic_female);
			genderPanel.setBackgroundResource(R.drawable.purple_round_rect);
			// These are the same four rows hidden above, shown again only for a woman.
			LinearLayout shouyiBtn = (LinearLayout) content.findViewById(R.id.shouyi_btn);
			TextView shouyiDivider = (TextView)content.findViewById(R.id.shouyi_divider);
			LinearLayout womanBtn = (LinearLayout) content.findViewById(R.id.women_previlege_btn);
			TextView womanDivder = (TextView)content.findViewById(R.id.women_divider);
			shouyiBtn.setVisibility(View.VISIBLE);
			shouyiDivider.setVisibility(View.VISIBLE);
			womanBtn.setVisibility(View.VISIBLE);
			womanDivder.setVisibility(View.VISIBLE);
		}
		// The avatar is reloaded only when it changes, so two updates with the same avatar start
		// just one load.
		if(!TextUtil.isEmpty(data.avatar) && !data.avatar.equals(avatar)){
			avatar = data.avatar;
			ImageUtils utils = new ImageUtils(mActivity);
			utils.loadCirclePicture(avatar, avatarImg);
		}
		
	}
	
	@Override
	protected void init() {
		// All seven clickable rows share this one listener; onClick tells them apart by view id.
		LinearLayout feedbackBtn = (LinearLayout) content.findViewById(R.id.feedback_btn);
		LinearLayout aboutBtn = (LinearLayout) content.findViewById(R.id.about_btn);
		LinearLayout shouyiBtn = (LinearLayout) content.findViewById(R.id.shouyi_btn);
		LinearLayout diamondBtn = (LinearLayout) content.findViewById(R.id.diamond_btn);
		LinearLayout womenBtn = (LinearLayout) content.findViewById(R.id.women_previlege_btn);
		LinearLayout settingBtn = (LinearLayout) content.findViewById(R.id.setting_btn);
		LinearLayout userInfoPanel = (LinearLayout)content.findViewById(R.id.userinfo_panel);
		nameTxt = (TextView)content.findViewById(R.id.name_txt);
		genderPanel = (LinearLayout) content.findViewById(R.id.gender_panel);
		genderImg = (ImageView) content.findViewById(R.id.gender_img);
		ageTxt = (TextView)content.findViewById(R.id.age_txt);
		uidTxt = (TextView)content.findViewById(R.id.uid_txt);
		avatarImg = (ImageView)content.findViewById(R.id.avatar_img);
		feedbackBtn.setOnClickListener(this);
		aboutBtn.setOnClickListener(this);
		shouyiBtn.setOnClickListener(this);
		diamondBtn.setOnClickListener(this);
		womenBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		userInfoPanel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click and gets only a target class, so unlike ProfitView the
		// withdraw row passes no amount; ids not listed do nothing.
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.feedback_btn:
			intent.setClass(mActivity, FeedbackActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.about_btn:
			intent.setClass(mActivity, AboutActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.shouyi_btn:
			intent.setClass(mActivity, WithdrawActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.diamond_btn:
			intent.setClass(mActivity, DiamondActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.women_previlege_btn:
			intent.setClass(mActivity, WomanPrivelageActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.setting_btn:
			intent.setClass(mActivity, SettingActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.userinfo_panel:
			intent.setClass(mActivity, EditUserActivity.class);
			mActivity.startActivity(intent);
			break;
		}
	}

	

}
