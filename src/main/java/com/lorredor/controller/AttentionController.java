/*
 * Fetches a list of chat users from the server and hands them to a Callback. getAsynData sends the
 * params to url through XHttpClient. The response handler turns each element of the JSON "data"
 * array into a ChatUser, deriving age from the birthday. No "message" field is checked, so any
 * response with a readable "data" array counts as success.
 */
package com.lorredor.controller;

import com.lorredor.model.ChatUser;
import com.lorredor.util.TextUtil;
import com.lorredor.util.Utils;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;
import com.velterex.xzt.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionController extends BaseController<ChatUser> {
	public AttentionController(String dataUrl, BaseActivity activity) {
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
	public void getAsynData(String url, final Callback<ChatUser> callback) {

	}

	@Override
	public void getAsynData(Map<String, String> params, final Callback<ChatUser> callback) {
		// The request goes to the url field set by the constructor, with the caller's params
		// attached before sending.
		XHttpClient client = new XHttpClient(url);
		client.putParam(params);
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(String result) {
				JSONObject dataJson;
				try {
					dataJson = new JSONObject(result);
					// A missing "data" key, or a missing required key in any element, throws
					// JSONException, so the whole list is dropped and onFailed is called rather
					// than a partial list being delivered.
					JSONArray dataArr = dataJson.getJSONArray("data");
					int size = dataArr.length();
					List<ChatUser> users = new ArrayList<ChatUser>();
					for (int index = 0; index < size; index++) {
						dataJson = dataArr.getJSONObject(index);
						ChatUser user = new ChatUser();
						user.setId(dataJson.getString("uid"));
						user.setAvatar(dataJson.getString("avatar"));
						String birthDay = dataJson.getString("birthday");
						// An empty birthday leaves age unset. Otherwise "yyyy-MM-dd" text such as
						// "1990-05-01" is parsed to a Date, and Utils.getAge's result is stored as
						// text, e.g. 34 becomes "34".
						if (!TextUtil.isEmpty(birthDay)) {
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
							try {
								Date birthDate = simpleDateFormat.parse(birthDay);
								int age = Utils.getAge(birthDate);
								user.setAge(Integer.toString(age));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

						user.setSex(dataJson.getString("sex"));
						user.setVoiceSignature(dataJson.getString("voice_signatures"));
						user.setSummary(dataJson.getString("summary"));
						user.setName(dataJson.getString("nickname"));
						user.setTotalCallTime(dataJson.getString("total_call_time"));
						user.setInterestTag(dataJson.getString("interest_tag"));
						users.add(user);
					}
					// An empty "data" array yields onSuccess with an empty list.
					callback.onSuccess(users);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailed("获取数据失败");
				}
			}

			@Override
			public void onError(String error) {
				// The client's error text is dropped in favour of the fixed failure message.
				callback.onFailed("获取数据失败");
			}
		});
	}

}
