/*
 * Lets the user set their per-minute call earnings and a package flag, then save both to the
 * server. init seeds currentChargeType and isPackage from the cached user data, the price picker
 * is loaded from the server on first tap, and the package image toggles locally. Submitting sends
 * both values through mUserManager.updateUserInfo, whose outcome arrives in mCallback. On success
 * the cache is updated to match and the screen closes.
 */
package com.velterex.xzt;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredor.ui.Item;
import com.lorredor.ui.ItemDialog;
import com.lorredor.util.UserManager;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WomanPrivelageActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int CHARGE_TYPE_1_JIAO = 1;
	private static final int CHARGE_TYPE_2_JIAO = 2;
	private static final int CHARGE_TYPE_FREE = 0;
	private static final double CHARGE_2_JIAO = 0.2;
	private static final double CHARGE_1_JIAO = 0.1;
	private static final double CHARGE_FREE = 0;
	private static final String GET_PRICE_URL = "http://api.example/index.php/Api/Withdraw/price";
	private TextView shouyiTxt;
	private ImageView packageBtn;
	private ItemDialog chargeDialog;
	/**
	 * Earning as ten times the stored per-minute value, i.e. the pillow count per minute; 0 means
	 * free. setShouyi and onUpdateSuccess divide it by 10.
	 */
	private int currentChargeType = CHARGE_TYPE_FREE;
	private boolean isPackage = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_woman_previlage);
		init();
		// Registered after init so update results reach this screen; mCallback is already assigned
		// by its field initializer before onCreate runs.
		mUserManager.setCallback(mCallback);
	}
	
	protected void init() {
		super.init();
		LinearLayout shouyiBtn = (LinearLayout) findViewById(R.id.shouyi_btn);
		TextView submitBtn = (TextView) findViewById(R.id.submit_btn);
		shouyiBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
			
		shouyiTxt = (TextView) findViewById(R.id.shouyi_txt);
		packageBtn = (ImageView) findViewById(R.id.package_btn);
		packageBtn.setOnClickListener(this);
		
		// Stored value times ten, rounded: 0.2 becomes 2 and shows 2小枕头/分钟, while 0 shows 免费.
		int pillow = (int) Math.round(mUserManager.getUserData().oneMinute * 10.0);
		if (pillow == 0) {
			shouyiTxt.setText("免费");
		} else {
			shouyiTxt.setText(pillow+"小枕头/分钟");
		}
		currentChargeType = pillow;
		isPackage = mUserManager.getUserData().isPackage;
		if (mUserManager.getUserData().isPackage) {
			packageBtn.setImageResource(R.drawable.ic_check_on);
		} else {
			packageBtn.setImageResource(R.drawable.ic_check_off);
		}
	}
	
	/**
	 * Built once in getPrice; picking an item only changes the label and currentChargeType until
	 * submit.
	 */
	private void initChargeDialog(ArrayList<Item> items) {
		chargeDialog = new ItemDialog(this);
		chargeDialog.setData(items);
		chargeDialog.setOnDataClickListener(new ItemDialog.OnDataClickListener() {
			
			@Override
			public void onDataClick(Item data) {
				currentChargeType = data.id;
				shouyiTxt.setText(data.name);		
			}
		});		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouyi_btn:
			if (chargeDialog == null) {
				getPrice();
			} else {
				chargeDialog.show();
			}
			break;
		case R.id.package_btn:
			// The toggle stays local until submit sends it as ispackage.
			isPackage = !isPackage;
			if (isPackage) {
				packageBtn.setImageResource(R.drawable.ic_check_on);
			} else {
				packageBtn.setImageResource(R.drawable.ic_check_off);
			}
			break;
		case R.id.submit_btn:
			setShouyi();
			break;
		}
	}
	
	private void setShouyi() {
		Map<String, String> params = new HashMap<String, String>();
		String format = "%.2f";
		// Converts back to the stored unit with two decimals: 2 becomes 0.2 and is sent as 0.20; 0
		// is sent as 0.00.
		String shouyi = String.format(format, (double) (currentChargeType/10f));
		params.put("one_minute", shouyi);
		params.put("ispackage", isPackage?"1":"0");
		showProgress();
		// Progress stays up until mCallback reports success or failure.
		mUserManager.updateUserInfo(params);
	}
	
	private void getPrice() {
		XHttpClient client = new XHttpClient(GET_PRICE_URL);
		showProgress();
		client.requestTextWithJson(new TextCallback() {
			
			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgress();
						try {
							JSONObject dataJson = new JSONObject(result);
							String msg = dataJson.getString("message");
							if (msg.equals("OK")) {
								dataJson = dataJson.getJSONObject("data");
								String unit = dataJson.getString("unit");
								JSONArray dataArr = dataJson.getJSONArray("price");
								ArrayList<Item> items = new ArrayList<Item>();
								// A free entry with id 0 always comes first, then one entry per
								// server price; a price of 3 gets id 3 and a name of 3 followed by
								// unit.
								Item free = new Item();
								free.id = CHARGE_TYPE_FREE;
								free.name = "免费";
								items.add(free);
								int size = dataArr.length();
								for (int index = 0; index < size; index++) {
									Item item = new Item();
									int price = dataArr.getInt(index);
									item.name = price+unit;
									item.id = price;
									items.add(item);
								}
								initChargeDialog(items);
								chargeDialog.show();
							} else {
								showToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("获取价格列表失败");
						}
					}
				});
			}
			
			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgress();
						showToast("获取价格列表失败");
					}
				});
			}
		});
	}
	
	private UserManager.Callback mCallback = new UserManager.Callback() {
		
		@Override
		public void onUpdateSuccess() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissProgress();
					Toast.makeText(getApplicationContext(), "设置通话收益成功", Toast.LENGTH_SHORT).show();
					// Mirrors what was sent, so the cached user data matches the server without
					// refetching.
					mUserManager.getUserData().oneMinute = currentChargeType/10f;
					mUserManager.getUserData().isPackage = isPackage;
					finish();
				}
			});
		}
		
		// Only update success and failure act on this screen; the other callbacks do nothing here.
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
				
				@Override
				public void run() {
					dismissProgress();
					Toast.makeText(getApplicationContext(), "设置通话收益失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		@Override
		public void onChangePWSuccess() {
			
		}
	};

}
