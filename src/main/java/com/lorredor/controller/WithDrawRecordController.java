/*
 * Loads withdrawal records from url and delivers them as WithDraw objects through a Callback. The
 * request carries the caller's params. When the response "message" is "OK", each "data" element is
 * mapped field by field into a WithDraw; otherwise the message itself is reported as the failure.
 */
package com.lorredor.controller;

import com.lorredor.model.WithDraw;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;
import com.velterex.xzt.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithDrawRecordController extends BaseController<WithDraw> {

	public WithDrawRecordController(String dataUrl, BaseActivity activity) {
		super(dataUrl, activity);
	}

	@Override
    public List<WithDraw> test(Callback<WithDraw> callback) {
        return null;
    }

    @Override
	public void getAsynData(Callback<WithDraw> callback) {
    }

	@Override
	public void postData(WithDraw param, Callback<WithDraw> callback) {
	}

	@Override
	public void postData(WithDraw param, Callback<WithDraw> callback, String url) {

	}

	@Override
	public void getAsynData(String url, Callback<WithDraw> callback) {

	}

	@Override
	public void getAsynData(Map<String, String> params, final Callback<WithDraw> callback) {
		XHttpClient client = new XHttpClient(url);
		client.putParam(params);
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(String result) {
                try {
                    JSONObject dataJson = new JSONObject(result);
                    String msg = dataJson.getString("message");
					// The comparison is exact, so success depends on the server returning
					// precisely "OK".
					if (msg.equals("OK")) {
						JSONArray dataArr = dataJson.getJSONArray("data");
						List<WithDraw> datas = new ArrayList<>();
						for (int i = 0, size = dataArr.length(); i < size; i++) {
							dataJson = dataArr.getJSONObject(i);
							WithDraw withDraw = new WithDraw();
							// All values, including amount and times, are kept as the raw strings
							// from the JSON; no number or date parsing happens here.
							withDraw.submitTime = dataJson.getString("create_time");
							withDraw.bankCardId = dataJson.getString("bank_card_id");
							withDraw.amount = dataJson.getString("amount");
							// Every key here is required: if one is missing, getString throws and
							// the catch below reports the failure.
							withDraw.id = dataJson.getString("id");
							withDraw.userId = dataJson.getString("user_id");
							withDraw.status = dataJson.getString("status");
							withDraw.remark = dataJson.getString("remark");
							withDraw.updateTime = dataJson.getString("update_time");
							datas.add(withDraw);
						}
						// An empty "data" array gives onSuccess with an empty list.
						callback.onSuccess(datas);
					}else{
						// The server's own message is passed on, unlike the fixed text used when
						// the JSON cannot be read.
						callback.onFailed(msg);
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed("获取数据失败");
                }
            }

			@Override
			public void onError(String error) {
				// The client's error text is forwarded unchanged; with no callback the error is
				// simply dropped.
				if (callback != null)
					callback.onFailed(error);
			}
		});

	}
}
