/*
 * Robolectric tests of the bank-card screens against the harness server. One test adds two cards,
 * deletes one with a long press and picks the other for a withdrawal. The other test checks that
 * the add screen refuses each of its three required fields when it is missing. fill drives the add
 * screen and leaves waiting for its finish to the caller.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredor.ui.ItemDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BankCardTest extends Harness {

	/** Fills the add-card screen; bank is a row of the server's bank list, or -1 for none. */
	static AddBankActivity fill(String name, String account, int bank) throws Exception {
		final AddBankActivity add = open(AddBankActivity.class);
		((EditText) add.findViewById(R.id.name_txt)).setText(name);
		((EditText) add.findViewById(R.id.account_txt)).setText(account);
		// With -1 the bank picker is never opened. The refusal test uses that to get the
		// missing-bank toast.
		if (bank >= 0) {
			// The click is repeated until the picker dialog is the latest dialog, since it may not
			// open on the first try.
			until(() -> {
				add.findViewById(R.id.bank_btn).performClick();
				return ShadowDialog.getLatestDialog() instanceof ItemDialog;
			});
			// Clicks row bank of the picker's list. In the first test, row 0 and row 1 give the
			// two different bank names checked afterwards.
			shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_list)).performItemClick(bank);
		}
		add.findViewById(R.id.add_btn).performClick();
		return add;
	}

	@Test
	public void addTwoCardsDeleteOneAndPickTheOther() throws Exception {
		String uid = loggedIn("13800000001");
		WithdrawActivity withdraw = open(WithdrawActivity.class);
		withdraw.findViewById(R.id.bank_btn).performClick();
		// Consumes the bank list intent that withdraw started. It is kept so the pick can be fed
		// back to withdraw at the end.
		Intent toBanks = started(withdraw);
		final BankActivity banks = open(BankActivity.class, toBanks);
		banks.findViewById(R.id.add_btn).performClick();
		Intent toAdd = started(banks);
		assertEquals(AddBankActivity.class.getName(), toAdd.getComponent().getClassName());
		final AddBankActivity first = fill("张三", "6222000011112222", 0);
		assertEquals("中国工商银行", ((TextView) first.findViewById(R.id.bank_txt)).getText().toString());
		// The add screen finishes on its own once the card is accepted, and its result is
		// RESULT_OK.
		until(() -> first.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
		final AddBankActivity second = fill("张三", "6228000033334444", 1);
		until(() -> second.isFinishing());
		// Robolectric does not deliver results between activities built separately, so the list
		// screen is told by hand that the add screen returned.
		shadowOf(banks).receiveResult(toAdd, Activity.RESULT_OK, null);
		final ListView list = (ListView) banks.findViewById(R.id.bank_list);
		// Waits for the reload with both cards. Adapter row 1 is the second card added.
		until(() -> list.getAdapter().getCount() == 2);
		TextView bankName = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.bank_txt);
		assertEquals("中国农业银行", bankName.getText().toString());

		// Touch events need laid-out rows, so the test waits for two child views.
		until(() -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		// x and y are the centre of the first row.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// A down and an up on the same point, one second apart on the looper clock, make a long
		// press. It asks to delete instead of picking, and assertFalse confirms no pick closed the
		// screen.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(banks.isFinishing());
		assertEquals("您确定要删除中国工商银行吗?", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("删除银行卡成功", ShadowToast.getTextOfLatestToast());
		// Only the second card is left on the server.
		assertEquals("6228000033334444", server.cards(uid).get(0).get("card_number"));

		// A plain click picks the card. The list screen finishes with its result, which is passed
		// back to withdraw by hand; withdraw then shows the card number.
		shadowOf(list).performItemClick(0);
		assertTrue(banks.isFinishing());
		shadowOf(withdraw).receiveResult(toBanks, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		assertEquals("6228000033334444", ((TextView) withdraw.findViewById(R.id.zhifubao_txt)).getText().toString());
	}

	@Test
	public void emptyNameAccountOrBankIsRefused() throws Exception {
		String uid = loggedIn("13800000001");
		fill("", "6222000011112222", 0);
		assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
		fill("张三", "", 0);
		assertEquals("请输入账户", ShadowToast.getTextOfLatestToast());
		fill("张三", "6222000011112222", -1);
		assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
		// None of the three refused fills reached the server.
		assertTrue(server.cards(uid).isEmpty());
	}
}
