/*
 * Checks the call-rate and package settings screen. A rate chosen from a five-row dialog and the
 * package check box are saved to the server and shown again on a fresh screen. A stored rate of
 * 0.7 is shown and then saved back unchanged. The screen shows ten times the stored value.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredor.ui.ItemDialog;
import com.lorredor.util.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PrivilegeTest extends Harness {

	/**
	 * The resource id of the package button's drawable, which tells the check-on icon from the
	 * check-off one.
	 */
	static int packageIcon(WomanPrivelageActivity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.package_btn)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void priceAndPackageAreSavedAndShownAgain() throws Exception {
		String uid = loggedIn("13800000001");
		final WomanPrivelageActivity activity = open(WomanPrivelageActivity.class);
		// A new user starts free, with the package off.
		assertEquals("免费", text(activity, R.id.shouyi_txt));
		assertEquals(R.drawable.ic_check_off, packageIcon(activity));
		activity.findViewById(R.id.shouyi_btn).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof ItemDialog);
		ListView prices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_list);
		assertEquals(5, prices.getAdapter().getCount());
		TextView row = (TextView) prices.getAdapter().getView(3, null, prices).findViewById(R.id.item_txt);
		assertEquals("30钻石/分钟", row.getText().toString());
		// Row 3 reads 30 per minute and is stored below as 3.0, since 3.0 × 10 = 30.
		shadowOf(prices).performItemClick(3);
		assertEquals("30钻石/分钟", text(activity, R.id.shouyi_txt));
		activity.findViewById(R.id.package_btn).performClick();
		// Two taps return the box to off; the third turns it on.
		activity.findViewById(R.id.package_btn).performClick();
		assertEquals(R.drawable.ic_check_off, packageIcon(activity));
		activity.findViewById(R.id.package_btn).performClick();
		assertEquals(R.drawable.ic_check_on, packageIcon(activity));
		activity.findViewById(R.id.submit_btn).performClick();
		until(() -> activity.isFinishing());
		assertEquals("设置通话收益成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3.0, server.profile(uid).get("one_minute"));
		assertEquals(1, server.profile(uid).get("ispackage"));

		WomanPrivelageActivity again = open(WomanPrivelageActivity.class);
		// Reloaded from the saved profile, the rate keeps the value 30 but shows a different unit
		// label from the dialog row.
		assertEquals("30小枕头/分钟", text(again, R.id.shouyi_txt));
		assertEquals(R.drawable.ic_check_on, packageIcon(again));
	}

	@Test
	public void aRateOfSevenTenthsStaysSevenAfterSaving() throws Exception {
		String uid = loggedIn("13800000001");
		post("User/save", "one_minute", "0.7");
		final MainActivity main = open(MainActivity.class);
		// The rate must reach the cached user data before the settings screen opens, as that
		// screen starts from it: 0.7 × 10 shows as 7.
		until(() -> UserManager.getInstance(main).getUserData().oneMinute == 0.7);
		final WomanPrivelageActivity activity = open(WomanPrivelageActivity.class);
		assertEquals("7小枕头/分钟", text(activity, R.id.shouyi_txt));
		activity.findViewById(R.id.submit_btn).performClick();
		until(() -> activity.isFinishing());
		assertEquals(0.7, server.profile(uid).get("one_minute"));
		assertEquals("7小枕头/分钟", text(open(WomanPrivelageActivity.class), R.id.shouyi_txt));
	}
}
