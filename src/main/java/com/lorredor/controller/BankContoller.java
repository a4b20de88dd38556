/*
 * Loads the user's bank cards from url and delivers them as Bank objects through a Callback. The
 * response counts as success only when its "message" is exactly "OK". In that case each element of
 * "data" becomes a Bank with an id, bank name and card number.
 */
package com.lorredor.controller;

import com.lorredor.model.Bank;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;
import com.velterex.xzt.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankContoller extends BaseController<Bank> {

	public BankContoller(String dataUrl, BaseActivity activity) {
		super(dataUrl, activity);

	}

	@Override
	public List<Bank> test(Callback<Bank> callback) {
		return null;
	}

	@Override
	public void getAsynData(Callback<Bank> callback) {
	}

	@Override
	public void postData(Bank param, Callback<Bank> callback) {
	}

	@Override
	public void postData(Bank param, Callback<Bank> callback, String url) {

	}

	@Override
	public void getAsynData(String url, Callback<Bank> callback) {

	}

	@Override
	public void getAsynData(Map<String, String> params, final Callback<Bank> callback) {
		XHttpClient client = new XHttpClient(url);
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(String result) {
                try {
                    JSONObject dataJson = new JSONObject(result);
                    String msg = dataJson.getString("message");
					// Any other message, including a differently cased "ok", is passed to onFailed
					// verbatim.
					if (msg.equals("OK")) {
						JSONArray dataArr = dataJson.getJSONArray("data");
						List<Bank> banks = new ArrayList<>();
						for (int i = 0, size = dataArr.length(); i < size; i++) {
							dataJson = dataArr.getJSONObject(i);
							Bank bank = new Bank();
							// "card_number" is stored in accountNo. Each key must be present, or
							// JSONException aborts the whole list.
							bank.id = dataJson.getString("id");
							bank.bankName = dataJson.getString("bank_name");
							bank.accountNo = dataJson.getString("card_number");
							banks.add(bank);
						}
						callback.onSuccess(banks);
					}else{
						callback.onFailed(msg);
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed("获取数据失败");
                }
            }

			@Override
			public void onError(String error) {
				// The client's error text is forwarded as is, unlike the fixed message used for
				// bad JSON.
				callback.onFailed(error);
			}
		});

	}

}
