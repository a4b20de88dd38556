/*
 * Shows the about screen with the installed versionName after a fixed prefix; if the package
 * lookup fails, the text view keeps its layout text.
 */
package com.velterex.xzt;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: the app name and the installed version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		init("关于我们");
		TextView versionTxt = (TextView) findViewById(R.id.textView);
		try {
			versionTxt.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
