/*
 * Exercises withdrawing earned pillows. openWithdraw opens the screen, waits for the pillow count
 * and, given a card id, feeds the screen a bank picker result. pickFirstAmount picks the 50 yuan
 * row from the amount dialog. The amounts asserted all match 16 pillows to the yuan: 900 shows
 * 56.25, 799 shows 49.94, and 50 yuan takes 800 pillows. The tests check a withdrawal that
 * succeeds and is recorded, refusals for no account, no amount or too few pillows, and the
 * server's own refusal.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredor.ui.ItemDialog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends Harness {


	/** Opens the withdraw screen once the pillows show, with the given card chosen (or none). */
	private WithdrawActivity openWithdraw(final String pillows, String card) throws Exception {
		final WithdrawActivity withdraw = open(WithdrawActivity.class);
		until(() -> text(withdraw, R.id.pillow_txt).equals(pillows));
		if (card != null) {
			withdraw.findViewById(R.id.bank_btn).performClick();
			// Simulates the bank screen returning RESULT_OK with an account number and card id for
			// the intent that the bank button started.
			shadowOf(withdraw).receiveResult(started(withdraw), Activity.RESULT_OK, new Intent()
					.putExtra(BankActivity.KEY_ACCOUNT, "6222000011112222").putExtra(BankActivity.KEY_ACCOUNT_ID, card));
		}
		return withdraw;
	}

	/** Opens the amount list and picks its first row (50 yuan). */
	private static ListView pickFirstAmount(WithdrawActivity withdraw) throws Exception {
		withdraw.findViewById(R.id.count_btn).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof ItemDialog);
		ListView amounts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_list);
		shadowOf(amounts).performItemClick(0);
		return amounts;
	}

	@Test
	public void earnedPillowsAreWithdrawnAndRecorded() throws Exception {
		String uid = server.user("13800000001");
		server.profile(uid).put("one_minute", 5.0);
		String caller = loggedIn("13800000002");
		server.setCoins(caller, 900, 0);
		for (int i = 0; i < 18; i++) {
			// Each charging call bills one minute at rate 5.0, which is 50 diamonds; 18 calls move
			// all 900 diamonds to the callee's pillows.
			post("Call/charging", "callid", uid);
		}
		// Logs back in as the callee, who owns the pillows and adds the card.
		loggedIn("13800000001");
		post("BankCard/add", "realname", "李四", "bank", "CMB", "card_number", "6222000011112222");
		String card = (String) server.cards(uid).get(0).get("id");
		final WithdrawActivity withdraw = openWithdraw("900个", card);
		assertEquals("56.25元", text(withdraw, R.id.income_txt));
		ListView amounts = pickFirstAmount(withdraw);
		assertEquals(4, amounts.getAdapter().getCount());
		// The first amount, 50, carries a fee of 2.
		assertEquals("50元(2手续费)", text(withdraw, R.id.withdraw_count_txt));
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		until(() -> dialogText().startsWith("您将向"));
		// The confirmation names the account number returned by the bank result.
		assertEquals("您将向支付宝6222000011112222提现50元,提现费用2.00元,您确认要提交吗？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		until(() -> dialogText().equals("提现成功"));
		Map<String, Object> record = server.withdrawals().get(0);
		assertEquals("50", record.get("amount"));
		assertEquals(card, record.get("bank_card_id"));
		// 900 - 800 = 100 pillows are left after withdrawing 50 yuan.
		assertEquals(100, server.pillows(uid));

		withdraw.findViewById(R.id.record_txt).performClick();
		final ProfitActivity profit = open(ProfitActivity.class, started(withdraw));
		final ListView records = (ListView) profit.findViewById(R.id.record_list);
		// The profit total 6.25 is the 56.25 earned minus the 50 withdrawn.
		until(() -> records.getAdapter().getCount() == 2 && text(profit, R.id.total_txt).equals("6.25"));
		View row = records.getAdapter().getView(1, null, records);
		assertEquals("50元", ((TextView) row.findViewById(R.id.amount_txt)).getText().toString());
		assertEquals("处理中", ((TextView) row.findViewById(R.id.state_txt)).getText().toString());
		// The row shows the server's create_time unchanged.
		assertEquals(record.get("create_time"), ((TextView) row.findViewById(R.id.time_txt)).getText().toString());
	}

	@Test
	public void noAccountNoAmountOrTooLittleIsRefused() throws Exception {
		String uid = loggedIn("13800000001");
		// The third argument sets pillows, here 799, while diamonds stay 0.
		server.setCoins(uid, 0, 799);
		WithdrawActivity withdraw = openWithdraw("799个", null);
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		assertEquals("请选择您的提现账户", ShadowToast.getTextOfLatestToast());
		// A card id of "1" gets past the account check, so the missing amount is reported next.
		withdraw = openWithdraw("799个", "1");
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());
		pickFirstAmount(withdraw);
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		// 799 pillows fall one short of the 800 that 50 yuan needs, so the request is refused and
		// no withdrawal is recorded.
		assertEquals("余额不足", dialogText());
		assertEquals("49.94元", text(withdraw, R.id.income_txt));
		assertTrue(server.withdrawals().isEmpty());
	}

	@Test
	public void aWithdrawalTheServerRefusesShowsItsMessage() throws Exception {
		String uid = loggedIn("13800000001");
		server.setCoins(uid, 0, 900);
		post("BankCard/add", "realname", "李四", "bank", "CMB", "card_number", "6222000011112222");
		WithdrawActivity withdraw = openWithdraw("900个", (String) server.cards(uid).get(0).get("id"));
		pickFirstAmount(withdraw);
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		until(() -> dialogText().startsWith("您将向"));
		// Lowering the pillows after the confirmation is shown makes the server refuse, and its
		// message replaces the dialog text.
		server.setCoins(uid, 0, 100); // withdrawn elsewhere while the dialog shows
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		until(() -> dialogText().equals("枕头不足"));
		assertTrue(server.withdrawals().isEmpty());
	}
}
