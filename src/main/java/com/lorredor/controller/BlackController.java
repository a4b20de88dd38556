/*
 * Fetches the blocked-user list and converts it to ChatUser objects for a Callback. getAsynData
 * sends params to url. When the response "message" equals "OK", each "data" element is mapped to
 * an id, avatar and nickname taken from its blocked_* keys; any other response fails.
 */
package com.lorredor.controller;

import com.lorredor.model.ChatUser;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;
import com.velterex.xzt.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackController extends BaseController<ChatUser> {
	public BlackController(String dataUrl, BaseActivity activity) {
		super(dataUrl, activity);
	}

	@Override
	public List<ChatUser> test(Callback<ChatUser> callback) {
		return null;
	}

	@Override
	public void getAsynData(Callback<ChatUser> callback) {
		
	}

	@Override
	public void postData(ChatUser param, Callback<ChatUser> callback) {
		
	}

	@Override
	public void postData(ChatUser param, Callback<ChatUser> callback, String url) {

	}

	@Override
	public void getAsynData(String url, Callback<ChatUser> callback) {

	}

	@Override
	public void getAsynData(Map<String, String> params, final Callback<ChatUser> callback) {
		XHttpClient client = new XHttpClient(url);
		client.putParam(params);
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(String result) {
				JSONObject dataJson;
				try {
					dataJson = new JSONObject(result);
					// A non-OK message is reported with the fixed failure text rather than the
					// server's message, so callers cannot tell it apart from a parse error.
					if (dataJson.getString("message").equals("OK")) {
						JSONArray dataArr = dataJson.getJSONArray("data");
						int size = dataArr.length();
						List<ChatUser> users = new ArrayList<ChatUser>();
						for (int index = 0; index < size; index++) {
							dataJson = dataArr.getJSONObject(index);
							ChatUser user = new ChatUser();
							// Only these three fields are filled; age, sex and the other ChatUser
							// fields are left unset.
							user.setId(dataJson.getString("blocked_user_id"));
							user.setAvatar(dataJson.getString("blocked_avatar"));
							user.setName(dataJson.getString("blocked_nickname"));
							users.add(user);
						}
						callback.onSuccess(users);
					} else {
						callback.onFailed("获取数据失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailed("获取数据失败");
				}
			}

			@Override
			public void onError(String error) {
				// Network or client errors also collapse to the same fixed failure text.
				callback.onFailed("获取数据失败");
			}
		});
	}

}
