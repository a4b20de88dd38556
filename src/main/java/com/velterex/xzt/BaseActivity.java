/*
 * Common base for the app's screens. Each instance registers itself with SysApplication on
 * creation and keeps the shared UserManager. It saves the current user's phone, name and id into
 * the instance state so they can be restored after the activity is recreated. It also wires up the
 * back image and the title view from the layout and owns one lazily created loading dialog.
 */
package com.velterex.xzt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredor.ui.LoadingDialog;
import com.lorredor.util.UserData;
import com.lorredor.util.UserManager;

public class BaseActivity extends Activity {

  protected SysApplication mApplication;

  protected String KEY_PHONE = "phone";
  protected String KEY_NAME = "name";
  protected String KEY_ID = "id";
  protected String KEY_TOKEN = "token";

  protected UserManager mUserManager;
  private TextView titleTxt;

  private TextView submitBtn;

  private LoadingDialog loadingProgress;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mApplication = SysApplication.getInstance();
    mApplication.addActivity(this);
    mUserManager = UserManager.getInstance(this);
    if (savedInstanceState != null) {
      restore(savedInstanceState);
    }
  }

  /**
   * Restores the user only when the phone key is present, which onSaveInstanceState writes
   * whenever a user was set at save time.
   */
  protected void restore(Bundle data) {
    UserData userData = new UserData();
    if (data.containsKey(KEY_PHONE)) {
      userData.phone = data.getString(KEY_PHONE);
      userData.name = data.getString(KEY_NAME);
      userData.id = data.getString(KEY_ID);
      mUserManager.setUserData(userData);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    UserData userData = mUserManager.getUserData();
    if (userData != null) {
      outState.putString(KEY_PHONE, userData.phone);
      outState.putString(KEY_NAME, userData.name);
      outState.putString(KEY_ID, userData.id);
    }
    super.onSaveInstanceState(outState);
  }


  /**
   * Looks up image_back and title_txt, so subclasses must call it after setContentView, and their
   * layout must contain both views.
   */
  protected void init() {
    initBack();
    titleTxt = (TextView) findViewById(R.id.title_txt);
  }

  protected void init(String title) {
    initBack();
    titleTxt = (TextView) findViewById(R.id.title_txt);
    titleTxt.setText(title);
  }

  /**
   * Requires init to have run first; otherwise titleTxt is still null.
   */
  protected void setTitle(String title) {
    titleTxt.setText(title);
  }

  /**
   * Reuses one LoadingDialog for the activity's lifetime; dismissProgress does nothing if the
   * dialog was never created.
   */
  public void showProgress() {
    if (loadingProgress == null) {
      loadingProgress = new LoadingDialog(BaseActivity.this);
    }
    loadingProgress.showProgress();
  }

  public void dismissProgress() {
    if (loadingProgress != null) {
      loadingProgress.hideProgress();
    }
  }

  protected void initBack() {
    ImageView imgBack = (ImageView) findViewById(R.id.image_back);
    imgBack.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
  }

  protected void showToast(String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }

}
