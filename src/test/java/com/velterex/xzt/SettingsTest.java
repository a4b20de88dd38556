/*
 * Drives the settings screen, reached through the main screen's user centre, for a logged-in user
 * whose server profile has a nickname and a stored avatar picture. The tests check that the phone
 * number is shown and that the notification switch keeps its state when the screen is reopened.
 * They also cover the blacklist and its link to a user's space, clearing the image caches only
 * after the dialog is confirmed, and logging out. Logging out must finish the open screens, clear
 * the stored session and send the next launch to login.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorredor.util.BitmapManager;
import com.lorredor.util.FileManager;
import com.lorredor.util.UserDataUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings, reached from the user centre. */
public class SettingsTest extends Harness {

	/**
	 * The uid returned by loggedIn for the settings phone; the blacklist test blocks another user
	 * on this account.
	 */
	private String uid;
	private String avatarUrl;
	private MainActivity main;
	private SettingActivity settings;

	@Before
	public void openSettings() throws Exception {
		uid = loggedIn("13800000001");
		// The avatar is a real 30 px PNG so the user centre opened below can load it into the disk
		// and memory caches, which the cache test waits for.
		avatarUrl = server.storeFile(UserCenterTest.png(30));
		server.profile(uid).put("nickname", "我");
		server.profile(uid).put("avatar", avatarUrl);
		main = open(MainActivity.class);
		// The first click switches main to its user centre page, and the second taps that page's
		// settings row.
		main.findViewById(R.id.usercenter_btn).performClick();
		main.findViewById(R.id.setting_btn).performClick();
		// Opening with the intent main started keeps any extras it passed to the settings screen.
		settings = open(SettingActivity.class, started(main));
	}

	private static int notifyIcon(Activity settings) {
		// Returns the drawable resource id the switch image was built from, so the tests compare
		// resource ids rather than pixels.
		return shadowOf(((ImageView) settings.findViewById(R.id.nofity_btn)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a row that asks first, then the dialog's button. */
	private void confirm(int row, int button) {
		settings.findViewById(row).performClick();
		// Relies on the row click having shown its dialog at once, since getLatestDialog returns
		// the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void showsThePhoneAndKeepsTheNotificationSwitch() throws Exception {
		assertEquals("13800000001", text(settings, R.id.phone_txt));
		assertEquals(R.drawable.ic_check_off, notifyIcon(settings));
		settings.findViewById(R.id.nofity_btn).performClick();
		assertEquals(R.drawable.ic_check_on, notifyIcon(settings));
		settings.finish();
		// A new instance can only show the switch as on if the earlier tap stored the state, not
		// just changed the old view.
		settings = open(SettingActivity.class);
		assertEquals(R.drawable.ic_check_on, notifyIcon(settings));
		settings.findViewById(R.id.nofity_btn).performClick();
		// The switch is turned off again and checked on yet another fresh screen, so the off state
		// is stored as well.
		assertEquals(R.drawable.ic_check_off, notifyIcon(open(SettingActivity.class)));
	}

	@Test
	public void blacklistShowsTheBlockedUsersAndOpensTheirSpace() throws Exception {
		String other = server.user("13900000011");
		server.profile(other).put("nickname", "坏人");
		// The block is made directly in server data, so the list has to come from the server.
		server.blocked(uid).add(other);
		settings.findViewById(R.id.black_list_btn).performClick();
		BlackActivity black = open(BlackActivity.class, started(settings));
		ListView list = (ListView) black.findViewById(R.id.black_list);
		// The list fills asynchronously, so the test waits for its single row before reading the
		// name.
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("坏人", text(black, R.id.name_txt));
		shadowOf(list).performItemClick(0);
		Intent space = started(black);
		assertEquals(SpaceActivity.class.getName(), space.getComponent().getClassName());
		// The row passes the blocked user's id to the space screen under the extra "userId".
		assertEquals(other, space.getStringExtra("userId"));
	}

	@Test
	public void clearCacheEmptiesTheImageCachesOnlyWhenConfirmed() throws Exception {
		// the user centre has loaded the avatar into both caches
		String key = avatarUrl.substring(avatarUrl.lastIndexOf('/'));
		File cached = new File(FileManager.getSDCardPath() + "/com.lorredor.youjia/cache/images" + key);
		BitmapManager images = BitmapManager.getInstance();
		// Waits for the avatar load that the user centre started in @Before.
		until(() -> cached.exists() && images.isBitmapContainsInMemory(key));
		confirm(R.id.clear_cache_btn, R.id.cancel_btn);
		// Cancelling must leave both the file and the in-memory bitmap in place.
		assertTrue(cached.exists() && images.isBitmapContainsInMemory(key));
		confirm(R.id.clear_cache_btn, R.id.confirm_btn);
		assertFalse(cached.exists());
		assertFalse(images.isBitmapContainsInMemory(key));
	}

	@Test
	public void logOutEndsEveryScreenForgetsTheSessionAndTheNextStartGoesToLogin() throws Exception {
		confirm(R.id.exit_btn, R.id.confirm_btn);
		// Both the main screen below and the settings screen must be finishing, not only the
		// settings screen.
		assertTrue(main.isFinishing() && settings.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(settings).getComponent().getClassName());
		// The session stored in the user data becomes the empty string.
		assertEquals("", new UserDataUtil(settings).getSession());

		WelcomeScreen welcome = open(WelcomeScreen.class);
		// Advances the main looper past the splash delay so the welcome screen starts its next
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(LoginActivity.class.getName(), started(welcome).getComponent().getClassName());
	}
}
