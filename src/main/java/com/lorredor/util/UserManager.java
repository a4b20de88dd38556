/*
 * Runs account requests against the backend and reports each outcome through one shared Callback.
 * login, getUserInfo, updateUserInfo and getVerifyCode post through XHttpClient and read a JSON
 * reply whose message or data field decides success. register posts through GalHttpRequest to a
 * URL given by the caller and checks a numeric status. A successful login stores the session and
 * hx credentials in Constant, mUserData and the UserDataUtil preferences, and getUserInfo copies
 * the profile into the same mUserData, so one process-wide instance holds the current user.
 * setCallback must be called before any request, since replies read mCallback when they arrive.
 */
package com.lorredor.util;

import android.content.Context;

import com.galhttprequest.GalHttpRequest;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;
import com.velterex.xzt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
	private static final String TAG = "UserManager";
	private Context mContext;
	private UserDataUtil mDataUtil;
	/**
	 * Created by the first getInstance call and kept for the life of the process; a context passed
	 * in later calls is ignored.
	 */
	private static UserManager mUserManager;
	/**
	 * Read when each reply arrives, not when the request starts, so replacing it sends replies
	 * that are still pending to the new callback.
	 */
	private Callback mCallback;
	private UserData mUserData;

	
	/**
	 * Each request has its own success method: onLoginSuccess for login, onSuccess for
	 * getUserInfo, onUpdateSuccess for updateUserInfo, onGetVerifyCode for getVerifyCode and
	 * onRegisterSuccess for register; all of them report errors through onFailed.
	 */
	public static interface Callback {
		public void onSuccess();
		public void onFailed(String msg);
		public void onLoginSuccess();
		public void onGetVerifyCode();
		public void onRegisterSuccess();
		public void onUpdateSuccess();
		public void onChangePWSuccess();
	}
	
	public UserData getUserData() {
		if (mUserData == null) {
			mUserData = new UserData();
		}
		return mUserData;
	}
	
	public void setUserData(UserData data) {
		// Replies from later login and getUserInfo calls write into whichever object was set here.
		mUserData = data;
	}

	private UserManager(Context context) {
		mContext = context;
		mDataUtil = new UserDataUtil(context);
		
		mUserData = new UserData();
	}

	public static UserManager getInstance(Context context) {
		if (mUserManager == null) {
			mUserManager = new UserManager(context);
		}
		return mUserManager;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	private String token = "";

	private static final String KEY_TOKEN = "token";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_VERIFY_CODE = "verifyCode";
	private static final String KEY_PASSWORD = "password";

	
	public void login(final UserInfo userInfo) {
		// Without a callback the request is not sent at all; the error is only logged.
		if (mCallback == null) {
			LogUtility.LOGE(TAG,
					"login failed,please call setCallback to set a Callbck");
			return;
		}

		XHttpClient client = new XHttpClient(
				"http://api.example/index.php/Api/Login/loginWithoutPassword");
		client.putParam("phone", userInfo.phone);
		client.putParam("code", userInfo.verifyCode);
		client.putParam("app", "velterex");
		client.putParam("app_type", "mobile");
		client.putParam("app_version", "1.0");
		
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject loginJson = new JSONObject(result);
					// A reply without data fails with its message field, or with an empty string
					// when that field is absent too.
					if (!loginJson.has("data")) {
						mCallback.onFailed(loginJson.optString("message"));
						return;
					}
					JSONObject dataJson = loginJson.getJSONObject("data");
					// The session goes into Constant before the hx fields are read, so a reply
					// missing one of those leaves the new session in Constant but nothing saved to
					// the preferences.
					Constant.SESSION_KEY = dataJson.getString("session_key");
					mUserData.hxUsername = dataJson.getString("huanxin_user_id");
					mUserData.hxPassword = dataJson.getString("huanxin_password");
					
					// Only the phone is kept; the stored key is reset to empty.
					mDataUtil.savePhoneAndKey(userInfo.phone, "");
					
					mDataUtil.saveSession(Constant.SESSION_KEY);
					mDataUtil.saveHXAccount(mUserData.hxUsername, mUserData.hxPassword);
				} catch (JSONException e) {
					e.printStackTrace();
					mCallback.onFailed(e.getMessage());
					return;
				}
				
				// Reached only when every field parsed and all three saves ran.
				mCallback.onLoginSuccess();
			}

			@Override
			public void onError(String error) {
				mCallback.onFailed(error);
			}
		}); 
	}

	public void getUserInfo() {
		XHttpClient client = new XHttpClient(
				"http://api.example/index.php/Api/User/returnUserInfo");
		// This method does not check mCallback, so a callback must already be set before it is
		// called.
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String msg = json.getString("message");
					// A message other than "OK" fails with that message; a JSON error fails too.
					if (!msg.equals("OK")) {
						mCallback.onFailed(msg);
					} else {
						// Any missing or mistyped field in data throws JSONException: fields
						// copied before it stay in mUserData, and onFailed gets a fixed message.
						JSONObject dataObject = json.getJSONObject("data");
						mUserData.name = dataObject.getString("nickname");
						
						String birthDay = dataObject.getString("birthday");
						if (!TextUtil.isEmpty(birthDay)) {
							// The birthday is expected as yyyy-MM-dd and turned into an age string
							// through Utils.getAge; an unparsable date leaves the previous age.
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
							try {
								Date birthDate = simpleDateFormat.parse(birthDay);
								int age = Utils.getAge(birthDate);
								mUserData.age = Integer.toString(age);
								
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						
						mUserData.sex = dataObject.getInt("sex");
						mUserData.totalCallTime = dataObject.getInt("total_call_time");

						mUserData.jobs = dataObject.getString("profession");
						mUserData.province = dataObject.getString("prov");
						mUserData.city = dataObject.getString("city");
						
						mUserData.avatar = dataObject.getString("avatar");
						mUserData.avatar1 = dataObject.getString("avatar1");
						mUserData.avatar2 = dataObject.getString("avatar2");
						mUserData.avatar3 = dataObject.getString("avatar3");
						mUserData.avatar4 = dataObject.getString("avatar4");
						mUserData.avatar5 = dataObject.getString("avatar5");
						mUserData.avatar6 = dataObject.getString("avatar6");
						mUserData.avatar7 = dataObject.getString("avatar7");
						
						mUserData.summary = dataObject.getString("summary");
						mUserData.interestTag = dataObject.getString("interest_tag");
						mUserData.voiceSign = dataObject.getString("voice_signatures");
						
						mUserData.oneMinute = dataObject.getDouble("one_minute");
						// Only a value of exactly 1 counts as a package user.
						mUserData.isPackage = dataObject.getInt("ispackage") == 1;
						
						mUserData.uid = dataObject.getString("uid");

						mCallback.onSuccess();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mCallback.onFailed("获取数据失败");
				}
			}

			@Override
			public void onError(String error) {
				mCallback.onFailed(error);
			}
		});
	}

	/**
	 * Success is reported only when the reply's message is "OK"; else onFailed gets that message.
	 */
	public void updateUserInfo(Map<String, String> params) {
		XHttpClient client = new XHttpClient("http://api.example/index.php/Api/User/save");
		client.putParam(params);
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(String result) {
				// With no callback set, the reply is ignored.
				if (mCallback != null) {
					try {
						String msg = new JSONObject(result).getString("message");
						if (msg.equals("OK")) {
							mCallback.onUpdateSuccess();
						} else {
							mCallback.onFailed(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mCallback.onFailed(e.getMessage());
					}
				}
			}

			@Override
			public void onError(String error) {
				if (mCallback != null) {
					mCallback.onFailed(error);
				}
			}
		});
	}

	public boolean register(final UserInfo userInfo, String registerUrl) {
		// Returns false only here, when no callback is set; true means the request was started,
		// not that registration succeeded.
		if (mCallback == null) {
			LogUtility.LOGE(TAG,
					"login failed,please call setCallback to set a Callbck");
			return false;
		}

		GalHttpRequest request = GalHttpRequest.requestWithURL(mContext,
				registerUrl);
		request.setPostValueForKey(KEY_PHONE, userInfo.phone);
		request.setPostValueForKey("checkCode", userInfo.verifyCode);
		request.setPostValueForKey(KEY_PASSWORD, userInfo.password);
		// Fields go out as form values: phone, checkCode, password and a fixed role of 1.
		request.setPostValueForKey("role", "1");
		request.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String result) {
				try {
					JSONObject registerJson = new JSONObject(result);
					int retCode = registerJson.getInt("status");
					// Any status other than Constant.RET_CODE_SUCCESS fails with the server's
					// message.
					if (retCode != Constant.RET_CODE_SUCCESS) {
						String msg = registerJson.getString("message");
						mCallback.onFailed(msg);
					} else {
						mCallback.onRegisterSuccess();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mCallback.onFailed("register failed!Parse json fail "
							+ e.toString());
				}
			}

			@Override
			public void failed(String error) {
				// Transport failures replace the library's error text with the connect_error
				// string resource.
				mCallback.onFailed(mContext.getString(R.string.connect_error));
			}
		});

		return true;
	}

	/**
	 * Like updateUserInfo: onGetVerifyCode only for an "OK" reply, else onFailed.
	 */
	public void getVerifyCode(final String phone) {
		XHttpClient client = new XHttpClient(
				"http://api.example/index.php/Api/Login/sendLoginVerificationCode");
        // Only the phone is sent; login later sends a code with the same phone as
        // userInfo.verifyCode.
        client.putParam("phone", phone);
		
		
		client.requestTextWithJson(new TextCallback() {
			@Override
			public void onSuccess(String result) {
				if (mCallback != null) {
					try {
						String msg = new JSONObject(result).getString("message");
						if (msg.equals("OK")) {
							mCallback.onGetVerifyCode();
						} else {
							mCallback.onFailed(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mCallback.onFailed(e.getMessage());
					}
				}
			}

			@Override
			public void onError(String error) {
				if (mCallback != null) {
					mCallback.onFailed(error);
				}
			}
		});
		
	}
}
