/*
 * Sends a Charge to one of two billing endpoints and keeps failed charges in a static queue that
 * every instance shares. A reply whose message is "OK" removes that charge and immediately resends
 * the oldest queued one, so after each success the queue drains one request at a time. Non-OK
 * replies are queued only when shouldSave is set, while transport errors are always queued.
 */
package com.velterex.xzt;

import com.lorredor.util.LogUtility;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeUtils {
	private static final int MAX_CHARGE_QUEUE_SIZE = 10;
	private static ArrayList<Charge> chargeQueue = new ArrayList<Charge>();
	private String PACKAGE_CHARGE_URL = "http://api.app.example/index.php/Api/Call/extRenewal";
	private String MINUTE_CHARGE_URL = "http://api.app.example/index.php/Api/Call/charging";

	public void charge(final Charge charge) {
		String url = "";
		if (charge.isPackage) {
			url = PACKAGE_CHARGE_URL;
		} else {
			url = MINUTE_CHARGE_URL;
		}
		XHttpClient client = new XHttpClient(url);
		client.putParam("callid", charge.callId);
		if (charge.isPackage) {
			// Package charges also send their packageType under the "minute" key; minute charges
			// send only the call id.
			client.putParam("minute", charge.packageType);
		}
		LogUtility.LOGI("appdev", "==========charge==========");
		client.requestTextWithJson(new TextCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String msg = json.getString("message");
					if (!msg.equals("OK")) {
						if (charge.shouldSave) {
							pushIntoQueue(charge);
						}
					} else {
						pullFromQueue(charge);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				pushIntoQueue(charge);
			}
		});
	}

	// Keeps a failed charge for retry, dropping the oldest one when the queue is full
	private void pushIntoQueue(Charge charge) {
		// The size check runs before the add, so the list peaks at 11. At size 10 the check fails
		// and the add makes 11; at size 11 the oldest entry is removed and the add returns it to
		// 11.
		if (chargeQueue.size() > MAX_CHARGE_QUEUE_SIZE) {
			chargeQueue.remove(0);
		}
		chargeQueue.add(charge);
	}

	// Removes a completed charge and retries the next pending one
	private void pullFromQueue(Charge charge) {
		// Removal relies on equals, which the Charge class does not override, so only the same
		// object is removed. A charge that was never queued leaves the list unchanged.
		chargeQueue.remove(charge);
		if (chargeQueue.size() != 0) {
			Charge remainCharge = chargeQueue.get(0);
			charge(remainCharge);
			LogUtility.LOGI("appdev", "=======pull charge=======");
		}
	}
}
