/*
 * Lets the user withdraw balance to a chosen account. On start it fetches the pillow count and
 * shows it with its yuan value. The amount picker is filled from a server list on first use, and
 * the account comes back from BankActivity as an activity result. Pressing withdraw checks the
 * account, amount and balance, asks the server for the fee and shows a confirmation dialog; only
 * on confirm does it post the withdrawal. The fields withdrawCount, bank and amount carry state
 * between these steps, and each network callback moves its view work onto the UI thread with
 * runOnUiThread.
 */
package com.velterex.xzt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredor.model.Bank;
import com.lorredor.ui.Item;
import com.lorredor.ui.ItemDialog;
import com.lorredor.ui.ToastDialog;
import com.lorredor.util.TextUtil;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

	private static final String WITHDRAW_URL = "http://api.example/index.php/Api/Withdraw/withdraw";
	private static final String AMOUNT_URL = "http://api.example/index.php/Api/Withdraw/feeList";
	private static final String BALANCE_URL = "http://api.example/index.php/Api/Withdraw/coin";
	private static final String FEE_URL = "http://api.example/index.php/Api/Withdraw/fee";
	
	// pillows per yuan of balance
	private static final int RATIO = 16;
	private TextView zhifubaoTxt;
	private TextView countTxt;
	private TextView incomeTxt;
	private TextView pillowTxt;
	public static final String KEY_AMOUNT = "amount";
	public static final int REQUEST_CODE_BANK = 1;
	private static final int ID_500_YUAN = 4;
	private static final int ID_100_YUAN = 3;
	private static final int ID_50_YUAN = 2;
	private static final int ID_20_YUAN = 1;
	private static final int ID_10_YUAN = 0;
	private ItemDialog itemDialog;
	/**
	 * Selected withdrawal in whole yuan, taken from the picked item id; 0 means nothing chosen yet
	 * and blocks the withdraw button.
	 */
	private int withdrawCount = 0;
	/**
	 * Set only by onActivityResult; withDraw reads its id, so the account must be picked through
	 * BankActivity before confirming.
	 */
	private Bank bank;
	/**
	 * Balance in yuan, written by getBalance as pillow / RATIO and compared against withdrawCount
	 * before the fee is requested.
	 */
	private double amount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		init();
	}
	
	protected void init() {
		super.init();
		zhifubaoTxt = (TextView) findViewById(R.id.zhifubao_txt);
		countTxt = (TextView) findViewById(R.id.withdraw_count_txt);
		incomeTxt = (TextView) findViewById(R.id.income_txt);
		pillowTxt = (TextView) findViewById(R.id.pillow_txt);
		TextView recordTxt = (TextView) findViewById(R.id.record_txt);
		LinearLayout countBtn = (LinearLayout) findViewById(R.id.count_btn);
		LinearLayout bankBtn = (LinearLayout) findViewById(R.id.bank_btn);
		countBtn.setOnClickListener(this);
		bankBtn.setOnClickListener(this);
		recordTxt.setOnClickListener(this);
		findViewById(R.id.withdraw_btn).setOnClickListener(this);
		
		getBalance();
	}
	
	/**
	 * Built once from the server list; after that onClick reuses it, so the list is not fetched
	 * again while the activity lives.
	 */
	private void initCountDialog(ArrayList<Item> countList) {
		itemDialog = new ItemDialog(this);
		itemDialog.setData(countList);
		itemDialog.setOnDataClickListener(new ItemDialog.OnDataClickListener() {
			
			@Override
			public void onDataClick(Item data) {
				withdrawCount = data.id;
				countTxt.setText(data.name);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with RESULT_OK and data is read as a chosen account from the extras
		// account_id and account; the displayed account number is what onClick later tests for
		// emptiness.
		if ((resultCode == RESULT_OK) && (data != null)) {
			bank = new Bank();
			bank.id = data.getStringExtra("account_id");
			bank.accountNo = data.getStringExtra("account");
			zhifubaoTxt.setText(bank.accountNo);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.count_btn:
			// The first tap fetches the list and shows the dialog when it arrives; later taps only
			// reopen it.
			if (itemDialog == null) {
				getAmount();
			} else {
				itemDialog.show();
			}
			break;
		case R.id.bank_btn:
			intent.setClass(this, BankActivity.class);
			startActivityForResult(intent, REQUEST_CODE_BANK);
			break;
		case R.id.record_txt:
			intent.setClass(this, ProfitActivity.class);
			startActivityForResult(intent, REQUEST_CODE_BANK);
			break;
		case R.id.withdraw_btn:
			// Checks run in order and the first failure stops with a message: empty account text,
			// no amount picked, then balance below the amount, e.g. a balance of 2.5 with 10
			// chosen fails.
			String zhifubao = zhifubaoTxt.getText().toString();
			if (TextUtil.isEmpty(zhifubao)) {
				showToast("请选择您的提现账户");
				break;
			}
			if (withdrawCount == 0) {
				showToast("请选择提现金额");
				break;
			}
			if (amount < withdrawCount) {
				ToastDialog.showToast(this, "余额不足");
				break;
			}
			// The fee reply opens the confirmation dialog, and only its confirm button calls
			// withDraw.
			getFee(withdrawCount);
			break;
		}
	}
	
	private void showAlert(String zhifubao, String fee) {
		String msg = "您将向支付宝"+zhifubao+"提现"+withdrawCount+"元";
		msg += ",提现费用"+fee;
		msg += ",您确认要提交吗？";
		ToastDialog.showToast(this, msg, new ToastDialog.Callback() {
			@Override
			public void onConfirmed() {
				withDraw();
			}
		});
	}
	
	/**
	 * The parameter is the withdrawal in yuan, not the balance field of the same name that it
	 * shadows.
	 */
	private void getFee(final int amount) {
		XHttpClient client = new XHttpClient(FEE_URL);
		client.putParam("amount", Integer.toString(amount));
		showProgress();
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dismissProgress();
						}
					});
					JSONObject dataJson = new JSONObject(result);
					String msg = dataJson.getString("message");
					if (msg.equals("OK")) {
						// A fee of 2 is formatted as 2.00元 in the confirmation text.
						double fee = dataJson.getJSONObject("data").getDouble("fee");
						String format = "%.2f元";
						final String feeStr = String.format(format, fee);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								String zhifubao = zhifubaoTxt.getText().toString();
								showAlert(zhifubao, feeStr);
							}
						});
					} else {
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgress();
						showToast("获取费率失败");
					}
				});
			}
		});
	}
	
	private void getAmount() {
		XHttpClient client = new XHttpClient(AMOUNT_URL);
		showProgress();
		client.requestTextWithJson(new TextCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dismissProgress();
						}
					});
					JSONObject dataJson = new JSONObject(result);
					String msg = dataJson.getString("message");
					if (msg.equals("OK")) {
						dataJson = dataJson.getJSONObject("data");
						// Each key of data is a withdrawal amount and its value is the fee text;
						// key 50 with value 2 becomes item id 50 labelled 50元(2手续费).
						Iterator<String> keys = dataJson.keys();
						final ArrayList<Item> items = new ArrayList<Item>();
						while (keys.hasNext()) {
							String key = keys.next();
							Item item = new Item();
							String value = dataJson.getString(key);
							item.name = key+"元("+value+"手续费)";
							item.id = Integer.parseInt(key);
							items.add(item);
						}
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								initCountDialog(items);
								itemDialog.show();
							}
						});
					} else {
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgress();
						showToast("获取提现列表失败");
					}
				});
			}
		});
	}
	
	private void getBalance() {
		XHttpClient client = new XHttpClient(BALANCE_URL);
		client.requestTextWithJson(new TextCallback() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject dataJson = new JSONObject(result);
					String msg = dataJson.getString("message");
					if (msg.equals("OK")) {
						dataJson = dataJson.getJSONObject("data");
						final int pillow = dataJson.getInt("pillow");
						// Cast before dividing so fractions survive: 40 pillows give 2.5 yuan,
						// shown as 2.50元, where integer division would give 2.
						amount = (double) pillow / RATIO;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								String format = "%.2f元";
								incomeTxt.setText(String.format(format, amount));
								pillowTxt.setText(pillow + "个");
							}
						});
					} else {
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String error) {
				showToast("获取余额失败");
			}
		});
	}
	
	private void withDraw() {
		XHttpClient client = new XHttpClient(WITHDRAW_URL);
		Map<String, String> params = new HashMap<String, String>();
		// Sends the chosen amount and the bank id picked in onActivityResult.
		params.put("amount", Integer.toString(withdrawCount));
		params.put("bank_card_id", bank.id);
		showProgress();
		client.putParam(params);
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgress();
						try {
							String msg = new JSONObject(result).getString("message");
							// The message OK shows a success text; any other message is shown as
							// is, and a reply that does not parse counts as failure.
							ToastDialog.showToast(WithdrawActivity.this, msg.equals("OK") ? "提现成功" : msg);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastDialog.showToast(WithdrawActivity.this, "提现失败");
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
						ToastDialog.showToast(WithdrawActivity.this, "提现失败");					
					}
				});
			}
		});
	}

}
