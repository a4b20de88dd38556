/*
 * Tests the voice call screen, the charge dialog it shows for a paid callee, and the diamonds
 * moved on the server. call(oneMinute, isPackage) gives the callee a rate and package flag, logs
 * in the caller with 1000 diamonds and opens an outgoing call. minutePasses advances the main
 * looper 60 s to drive the per-minute charge. A per-minute call charges the caller's diamonds and
 * credits the same amount as the callee's pillows each minute until hang-up. A package call
 * charges once, a free callee is called with no dialog, and an incoming call is answered without
 * charge.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorredor.im.activity.VoiceCallActivity;
import com.lorredor.ui.MinuteChargeDialog;
import com.lorredor.ui.PackageChargeDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The voice call, its charge choice and the charging on the server. */
public class VoiceCallTest extends Harness {

	private String me, callee;

	/** I (1000 diamonds) call a callee whose rate is one_minute (x10 diamonds a minute). */
	private VoiceCallActivity call(double oneMinute, int isPackage) throws Exception {
		// The callee is registered before the caller logs in, so the later login is the caller's.
		callee = server.user("13800000002");
		server.profile(callee).put("one_minute", oneMinute);
		server.profile(callee).put("ispackage", isPackage);
		me = loggedIn("13800000001");
		server.setCoins(me, 1000, 0);
		return call(callee, false);
	}

	private static VoiceCallActivity call(String user, boolean incoming) {
		// Opens the call screen for any user; isComingCall chooses between answering and placing
		// the call.
		return open(VoiceCallActivity.class, new Intent().putExtra("username", user).putExtra("isComingCall", incoming));
	}

	private static Dialog dialog() throws Exception {
		until(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String state(VoiceCallActivity call) {
		return ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString();
	}

	private void minutePasses() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
	}

	@Test
	public void aPerMinuteCallChargesEachMinuteUntilHangUp() throws Exception {
		VoiceCallActivity call = call(2.0, 0);
		MinuteChargeDialog dialog = (MinuteChargeDialog) dialog();
		// A rate of 2.0 is shown as 20 diamonds a minute.
		assertEquals("20钻/分钟", dialog.chargeTxt.getText().toString());
		dialog.findViewById(R.id.submit_btn).performClick();
		until(() -> server.diamonds(me) == 980);
		// The first minute is charged on confirming: 1000 - 20 = 980, and the callee earns the
		// same 20.
		assertEquals(20, server.pillows(callee));
		assertEquals("通话中", state(call));
		minutePasses();
		// One more looper minute charges again: 960 diamonds, 40 pillows.
		until(() -> server.diamonds(me) == 960);
		assertEquals(40, server.pillows(callee));

		call.findViewById(R.id.btn_hangup_call).performClick();
		assertTrue(call.isFinishing());
		minutePasses();
		Thread.sleep(300);
		until(() -> true);
		// A minute passing after the hang-up charges nothing, so the balance stays 960.
		assertEquals(960, server.diamonds(me));
	}

	@Test
	public void aPackageCallChargesThePackageOnce() throws Exception {
		VoiceCallActivity call = call(2.0, 1);
		PackageChargeDialog dialog = (PackageChargeDialog) dialog();
		// With a rate of 2.0, this option costs 400, twenty times the 20-a-minute rate.
		assertEquals("400钻", ((TextView) dialog.findViewById(R.id._20_charge_txt)).getText().toString());
		// Submit stays disabled until an option is chosen.
		assertFalse(dialog.findViewById(R.id.submit_btn).isEnabled());
		dialog.findViewById(R.id._20_btn).performClick();
		dialog.findViewById(R.id.submit_btn).performClick();
		// 1000 - 400 = 600, and the callee earns the full 400 at once.
		until(() -> server.diamonds(me) == 600);
		assertEquals(400, server.pillows(callee));
		assertEquals("通话中", state(call));
		minutePasses();
		Thread.sleep(300);
		until(() -> true);
		// A minute later the balance is still 600, so a package is charged only once.
		assertEquals(600, server.diamonds(me));
	}

	@Test
	public void aFreeCalleeIsCalledAtOnceAndCancelOrAnUnknownCalleeEndsTheScreen() throws Exception {
		VoiceCallActivity call = call(0, 0);
		until(() -> "通话中".equals(state(call)));
		// Rate 0 shows no charge dialog and takes no diamonds.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1000, server.diamonds(me));

		// Raising the rate makes the next call show the charge dialog; leaving it ends the screen
		// without charging.
		server.profile(callee).put("one_minute", 3.0);
		VoiceCallActivity paid = call(callee, false);
		dialog().findViewById(R.id.exit_btn).performClick();
		assertTrue(paid.isFinishing());
		assertEquals(1000, server.diamonds(me));

		VoiceCallActivity unknown = call("99999", false);
		// A callee the server does not know ends the screen with the server's message as a toast.
		until(() -> unknown.isFinishing());
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCalleeAnswersAnIncomingCallWithoutPaying() throws Exception {
		me = loggedIn("13800000001");
		server.setCoins(me, 1000, 0);
		VoiceCallActivity incoming = call(server.user("13800000002"), true);
		assertEquals("来电", state(incoming));
		incoming.findViewById(R.id.btn_answer_call).performClick();
		// Answering switches the state straight away, and the caller's diamonds are left
		// untouched.
		assertEquals("通话中", state(incoming));
		Thread.sleep(300);
		until(() -> true);
		assertEquals(1000, server.diamonds(me));
	}
}
