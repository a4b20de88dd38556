/*
 * Runs one voice call screen for either side. The incoming path only shows the answer button. The
 * outgoing path loads the callee's rate, shows a charge dialog if the rate is not zero, and places
 * the call. The charge field is set in the dialog's callback before makeVoiceCall, then read when
 * the call is accepted. The state listener is registered in onCreate and removed in onDestroy.
 * Billing lives on the handler until the call disconnects.
 */
package com.lorredor.im.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.lorredor.im.UserDBHelper;
import com.lorredor.ui.MinuteChargeDialog;
import com.lorredor.ui.OnChargedListener;
import com.lorredor.ui.PackageChargeDialog;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;
import com.velterex.xzt.BaseActivity;
import com.velterex.xzt.Charge;
import com.velterex.xzt.ChargeUtils;
import com.velterex.xzt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice call with the user "username". The caller first loads the callee's rate: a free callee is
 * called at once, else the caller picks per-minute or (for a package callee) a package charge, and
 * is charged through ChargeUtils while connected: each minute, or once for the package.
 */
public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {

	private static final String USER_INFO_URL = "http://api.example/index.php/Api/User/returnUserInfo";
	/**
	 * 60 * 1000 ms, one minute between per-minute charges.
	 */
	private static final int CHARGE_INTERVAL = 60 * 1000;

	private TextView callStateTxt;
	private Chronometer chronometer;
	private View answerBtn;

	private String username;
	// what the caller pays; null when there is nothing to pay
	private Charge charge;
	private ChargeUtils chargeUtils = new ChargeUtils();
	private Handler handler = new Handler();

	/**
	 * Charges once and schedules itself again. ACCEPTED runs it directly, so each minute is
	 * charged at its start. A 2.5-minute call is charged at 0, 60 and 120 seconds, three times,
	 * before DISCONNECTED removes it.
	 */
	private Runnable minuteChargeTask = new Runnable() {
		@Override
		public void run() {
			chargeUtils.charge(charge);
			handler.postDelayed(this, CHARGE_INTERVAL);
		}
	};

	private EMCallStateChangeListener callStateListener = new EMCallStateChangeListener() {

		@Override
		public void onCallStateChanged(CallState state) {
			switch (state) {
			case ACCEPTED:
				callStateTxt.setText("通话中");
				answerBtn.setVisibility(View.GONE);
				chronometer.setVisibility(View.VISIBLE);
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();
				// On the incoming side and for free callees, charge stays null and nothing is
				// billed.
				if (charge != null) {
					if (charge.isPackage)
						chargeUtils.charge(charge);
					else
						minuteChargeTask.run();
				}
				break;
			case DISCONNECTED:
				// Drops the pending minute run, so no further charges follow the disconnect.
				handler.removeCallbacks(minuteChargeTask);
				chronometer.stop();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_call);

		username = getIntent().getStringExtra("username");
		((TextView) findViewById(R.id.tv_nick)).setText(new UserDBHelper(this).getNickname(username));
		callStateTxt = (TextView) findViewById(R.id.tv_call_state);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		answerBtn = findViewById(R.id.btn_answer_call);
		answerBtn.setOnClickListener(this);
		findViewById(R.id.btn_hangup_call).setOnClickListener(this);

		// Registered before any call is made, so the ACCEPTED state is seen on both paths.
		EMChatManager.getInstance().addVoiceCallStateChangeListener(callStateListener);
		if (getIntent().getBooleanExtra("isComingCall", false)) {
			// the callee answers; only the caller pays
			callStateTxt.setText("来电");
			answerBtn.setVisibility(View.VISIBLE);
		} else {
			callStateTxt.setText("正在呼叫...");
			loadRate();
		}
	}

	/**
	 * Only a "message" of "OK" goes on to the rate check. Any other message is shown as a toast
	 * and closes the screen. An unreadable reply or a request error shows a failure toast and
	 * closes the screen too.
	 */
	private void loadRate() {
		XHttpClient client = new XHttpClient(USER_INFO_URL);
		client.putParam("uid", username);
		client.requestTextWithJson(new TextCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String msg = json.getString("message");
					if (msg.equals("OK")) {
						JSONObject data = json.getJSONObject("data");
						// An "ispackage" of 1 marks a package callee; any other value means
						// per-minute.
						chooseCharge(data.getDouble("one_minute"), data.getInt("ispackage") == 1);
					} else {
						showToast(msg);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("获取对方资费失败");
					finish();
				}
			}

			@Override
			public void onError(String error) {
				showToast("获取对方资费失败");
				finish();
			}
		});
	}

	private void chooseCharge(double oneMinute, boolean isPackageCallee) {
		// An exact zero rate calls at once without a dialog, so charge stays null.
		if (oneMinute == 0) {
			EMChatManager.getInstance().makeVoiceCall(username);
			return;
		}
		// diamonds a minute
		int rate = (int) Math.round(oneMinute * 10);
		// onCharge builds the Charge before placing the call, so charge is set before ACCEPTED can
		// arrive. Cancelling a dialog closes the screen without calling.
		OnChargedListener listener = new OnChargedListener() {

			@Override
			public void onCharge(int minute, boolean isPackage) {
				// The rounded rate goes into the dialogs but not into the Charge. Per-minute and
				// package charges carry only the callee, the package flag and the package type.
				charge = new Charge();
				charge.callId = username;
				charge.isPackage = isPackage;
				// 10 minutes keeps the default PACKAGE_TYPE_TEN
				if (minute == 20)
					charge.packageType = Charge.PACKAGE_TYPE_TWENTY;
				else if (minute == 30)
					charge.packageType = Charge.PACKAGE_TYPE_THIRTY;
				EMChatManager.getInstance().makeVoiceCall(username);
			}

			@Override
			public void onCancel() {
				finish();
			}
		};
		// The callee's flag picks the dialog; both dialogs get the same rate and listener. For
		// example, one_minute 1.25 gives a rate of round(12.5), which is 13.
		if (isPackageCallee) {
			PackageChargeDialog dialog = new PackageChargeDialog(this);
			dialog.setCharge(rate);
			dialog.setOnChargeListener(listener);
			dialog.show();
		} else {
			MinuteChargeDialog dialog = new MinuteChargeDialog(this);
			dialog.setCharge(rate);
			dialog.setOnChargeListener(listener);
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_answer_call:
			EMChatManager.getInstance().answerCall();
			break;
		case R.id.btn_hangup_call:
			// Hanging up also closes the screen, and onDestroy then calls endCall once more.
			EMChatManager.getInstance().endCall();
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// leaving the screen (e.g. back) ends the call too
		EMChatManager.getInstance().endCall();
		// Removing the listener stops state callbacks from touching this screen's views after it
		// is gone.
		EMChatManager.getInstance().removeCallStateChangeListener(callStateListener);
		super.onDestroy();
	}
}
