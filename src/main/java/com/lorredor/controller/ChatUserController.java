/*
 * Fetches a user list, builds ChatUser objects and mirrors each user's id, name and avatar into
 * the local user database before handing the list to a Callback. getAsynData sends params to url.
 * The response handler checks that "message" is "OK", then parses each "data" element, including a
 * birthday-derived age and an online flag, and calls UserDBHelper.updateUser for each user. The
 * activity passed to the constructor supplies the context for the database helper.
 */
package com.lorredor.controller;

import com.lorredor.im.UserDBHelper;
import com.lorredor.im.UserInfo;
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

/** 查询用户列表，并将用户信息更新到本地数据库 */
public class ChatUserController extends BaseController<ChatUser> {

	public ChatUserController(String dataUrl, BaseActivity activity) {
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
	public void getAsynData(Map<String, String> param, final Callback<ChatUser> callback) {
		XHttpClient client = new XHttpClient(url);
		client.putParam(param);
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					// Created for every response before parsing, so it exists even when the
					// response turns out to be non-OK or malformed.
					UserDBHelper userDBHelper = new UserDBHelper(mActivity);
					JSONObject dataJson = new JSONObject(result);
					String message = dataJson.getString("message");
					if (message.equals("OK")) {
						JSONArray dataArr = dataJson.getJSONArray("data");
						int size = dataArr.length();
						List<ChatUser> users = new ArrayList<ChatUser>();
						for (int index = 0; index < size; index++) {
							dataJson = dataArr.getJSONObject(index);
							ChatUser user = new ChatUser();
							user.setId(dataJson.getString("uid"));
							user.setAvatar(dataJson.getString("avatar"));
							String birthDay = dataJson.getString("birthday");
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
							// Only this controller reads "isonline"; a response without that key
							// throws and fails the whole request.
							user.setIsOnline(dataJson.getString("isonline"));

							// Avatar, name and id are taken from the ChatUser just built, so the
							// stored record matches what the callback receives.
							UserInfo userInfo = new UserInfo();
							userInfo.setAvatar(user.getAvatar());
							userInfo.setUsername(user.getName());
							userInfo.setUserid(user.getId());

							// Runs inside the loop, so users written before a later element throws
							// JSONException stay updated in the database even though the callback
							// gets onFailed.
							userDBHelper.updateUser(userInfo);

							users.add(user);
						}
						callback.onSuccess(users);
					} else {
						// The server's message is not passed on; any non-OK result reports the
						// fixed failure text.
						callback.onFailed("获取数据失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailed("获取数据失败");
				}
			}

			@Override
			public void onError(String error) {
				callback.onFailed("获取数据失败");
			}
		});
	}

}
