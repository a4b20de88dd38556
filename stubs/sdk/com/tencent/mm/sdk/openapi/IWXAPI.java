// Stand-in for the WeChat SDK's API object (outside SDK; there is no WeChat app here).
// Billing: every pay request is answered unpaid (user cancelled), the way the WeChat app
// answers: it starts <app package>.wxapi.WXPayEntryActivity with the response in the intent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class IWXAPI {
	private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
	private static final int ERR_USER_CANCEL = -2;

	private Context mContext;
	private String mAppId;

	IWXAPI(Context context, String appId) {
		mContext = context;
		mAppId = appId;
	}

	public boolean registerApp(String appId) {
		mAppId = appId;
		return true;
	}

	public boolean sendReq(BaseReq req) {
		Intent intent = new Intent();
		intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
		handler.onResp(resp);
		return true;
	}
}
