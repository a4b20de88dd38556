/*
 * Tests of buying diamonds. openDiamonds logs a user in, sets that user's server balance and waits
 * until the screen lists five offers and shows that balance. A paid Alipay order must raise the
 * balance on the server, on screen and in the shared user data. Unpaid WeChat and Alipay orders
 * must leave it unchanged, and the server keeps each of them as a pending order.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lorredor.util.UserManager;
import com.velterex.xzt.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DiamondTest extends Harness {

	private String uid;

	private DiamondActivity openDiamonds(int diamonds) throws Exception {
		uid = loggedIn("13800000001");
		server.setCoins(uid, diamonds, 0);
		// the user centre's user, loaded by MainActivity
		UserManager.getInstance(RuntimeEnvironment.getApplication()).getUserData().uid = uid;
		final DiamondActivity activity = open(DiamondActivity.class);
		// Both conditions must hold in the same poll, so a test starts only after the offer list
		// and the balance have loaded.
		until(() -> ((ListView) activity.findViewById(R.id.diamond_list)).getAdapter().getCount() == 5
				&& balance(activity).equals(Integer.toString(diamonds)));
		return activity;
	}

	static String balance(DiamondActivity activity) {
		return text(activity, R.id.diamon_num_txt);
	}


	@Test
	public void alipayPaymentRaisesTheBalance() throws Exception {
		final DiamondActivity activity = openDiamonds(5);
		ListView list = (ListView) activity.findViewById(R.id.diamond_list);
		TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.diamond_amount);
		// Row 1 offers 60 diamonds, so a start of 5 gives the 65 checked below.
		assertEquals("60", row.getText().toString());
		activity.findViewById(R.id.zhifubao_btn).performClick();
		// The flag is set after Alipay is chosen and before the order, so this order counts as
		// paid. Harness resets the flag to false before each test.
		PayTask.setPaidForTest(true);
		shadowOf(list).performItemClick(1);
		until(() -> dialogText().equals("购买钻石成功"));
		// The balance is awaited only after the success dialog is confirmed.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		until(() -> balance(activity).equals("65"));
		assertEquals(65, server.diamonds(uid));
		assertEquals(65, UserManager.getInstance(activity).getUserData().balance);
	}

	@Test
	public void unpaidOrdersFail() throws Exception {
		final DiamondActivity activity = openDiamonds(5);
		ListView list = (ListView) activity.findViewById(R.id.diamond_list);
		// WeChat (the default way): the provider hands its answer to the app's entry activity
		shadowOf(list).performItemClick(2);
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent wx = started(activity);
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		// Starting the WeChat payment has already left one pending order on the server.
		assertEquals(1, server.pendingOrders().size());
		// Running the entry activity on the captured intent makes it broadcast the response code.
		// The diamond screen then has to show the failure dialog.
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		until(() -> dialogText().equals("支付失败"));
		// Alipay
		activity.findViewById(R.id.zhifubao_btn).performClick();
		shadowOf(list).performItemClick(1);
		until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// Each unpaid attempt left its own pending order, so there are two.
		assertEquals(2, server.pendingOrders().size());
		assertEquals(5, server.diamonds(uid));
		assertEquals("5", balance(activity));
	}
}
