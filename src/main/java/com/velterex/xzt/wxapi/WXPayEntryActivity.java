/*
 * Is the activity WeChat opens with its pay result. A first start and a repeat delivery both pass
 * the intent to the SDK handler. The handler's onResp broadcasts the response's errCode under
 * Constant.KEY_PAY_RESULT and then closes the screen.
 */
package com.velterex.xzt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorredor.util.Constant;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's pay result and hands its code to DiamondActivity as a broadcast.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for a repeat delivery.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		sendBroadcast(new Intent(Constant.ACTION_WX_PAY).putExtra(Constant.KEY_PAY_RESULT, resp.errCode));
		finish();
	}
}
