// Stand-in for the Alipay SDK's PayTask (outside SDK; there is no Alipay client here).
// Billing: pay() answers unpaid (user cancelled) unless a test's own call set setPaidForTest(true);
// then it tells the provider stand-in to pay the order, as the Alipay client would.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PayTask {
	private static final String PAY_URL = "http://dev-pay-api.app.example/v1.0/alipay/pay";
	private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
	private static final String FAILED = "resultStatus={4000};memo={支付失败};result={}";

	private static volatile boolean paidForTest = false;

	public PayTask(Activity activity) {
	}

	/** For tests only: true makes pay() pay the order. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** payInfo: out_trade_no="<no>"&total_fee="<yuan>"&subject="..." */
	public String pay(String payInfo) {
		if (!paidForTest) {
			return UNPAID;
		}
		String tradeNo = null;
		for (String pair : payInfo.split("&")) {
			if (pair.startsWith("out_trade_no=")) {
				tradeNo = pair.substring("out_trade_no=".length()).replace("\"", "");
			}
		}
		if (tradeNo == null) {
			return FAILED;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(PAY_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8")).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return FAILED;
			}
			InputStream in = conn.getInputStream();
			String msg = new JSONObject(new String(in.readAllBytes(), "UTF-8")).optString("msg");
			in.close();
			if (!"success".equals(msg)) {
				return FAILED;
			}
			return "resultStatus={9000};memo={};result={" + payInfo + "}";
		} catch (Exception e) {
			e.printStackTrace();
			return FAILED;
		}
	}
}
