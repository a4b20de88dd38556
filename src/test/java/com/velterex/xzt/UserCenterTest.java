/*
 * Exercises the main screen's user centre, the about screen and feedback, for a profile whose
 * name, sex and birthday are set on the server. openUserCenter logs in, opens main and waits for
 * the nickname. tap clicks a row and opens the screen it started. png and shownWidth let a test
 * serve a real picture and check its width once shown; SettingsTest also uses png. The tests cover
 * age, gender and the avatar, the women-only rows, each row's target screen, the app name and
 * version, and sending feedback.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The user centre page of the main screen, about and feedback. */
public class UserCenterTest extends Harness {

	private MainActivity main;

	/** A real PNG picture of the given size. */
	static byte[] png(int width) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The width of the bitmap a view shows as its background, 0 for none. */
	static int shownWidth(View view) {
		Drawable d = view.getBackground();
		// Any background that is not a BitmapDrawable, null included, counts as 0.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}


	private int genderIcon() {
		return shadowOf(((ImageView) main.findViewById(R.id.gender_img)).getDrawable()).getCreatedFromResId();
	}

	private void openUserCenter(String name, int sex) throws Exception {
		Map<String, Object> p = server.profile(loggedIn("13800000001"));
		p.put("nickname", name);
		p.put("sex", sex);
		// turns 20 tomorrow
		p.put("birthday", LocalDate.now().minusYears(20).plusDays(1).toString());
		main = open(MainActivity.class);
		main.findViewById(R.id.usercenter_btn).performClick();
		until(() -> text(main, R.id.name_txt).equals(name));
	}

	private <T extends Activity> T tap(int row, Class<T> screen) {
		main.findViewById(row).performClick();
		// Opens the screen with the exact intent main started, as the app would.
		return open(screen, started(main));
	}

	@Test
	public void womanSeesHerProfileAndEveryRowOpensItsScreen() throws Exception {
		String uid = server.user("13800000001");
		server.profile(uid).put("avatar", server.storeFile(png(30)));
		openUserCenter("小美", 2);
		assertEquals("19", text(main, R.id.age_txt));
		assertEquals(uid, text(main, R.id.uid_txt));
		assertEquals(R.drawable.ic_female, genderIcon());
		// The avatar loads asynchronously; its 30 px width proves the served picture is the one
		// shown.
		until(() -> shownWidth(main.findViewById(R.id.avatar_img)) == 30);

		int[] rows = { R.id.feedback_btn, R.id.about_btn, R.id.shouyi_btn, R.id.diamond_btn,
				R.id.women_previlege_btn, R.id.setting_btn, R.id.userinfo_panel };
		Class<?>[] screens = { FeedbackActivity.class, AboutActivity.class, WithdrawActivity.class,
				DiamondActivity.class, WomanPrivelageActivity.class, SettingActivity.class, EditUserActivity.class };
		// rows and screens pair up by index. Each click is read at once with started(main), so
		// each row's own intent is checked.
		for (int i = 0; i < rows.length; i++) {
			assertEquals(View.VISIBLE, main.findViewById(rows[i]).getVisibility());
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
		}
	}

	@Test
	public void menSeeNoWomensRowsAndNoSexHidesTheGender() throws Exception {
		openUserCenter("小明", 1);
		assertEquals(R.drawable.ic_male, genderIcon());
		assertEquals(View.GONE, main.findViewById(R.id.shouyi_btn).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.women_previlege_btn).getVisibility());
		// A second call logs in again on the same phone and opens a new main screen, now for a
		// profile with sex 0.
		openUserCenter("某人", 0);
		assertEquals(View.GONE, main.findViewById(R.id.gender_panel).getVisibility());
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() throws Exception {
		openUserCenter("我", 1);
		AboutActivity about = tap(R.id.about_btn, AboutActivity.class);
		View version = about.findViewById(R.id.textView);
		ViewGroup box = (ViewGroup) version.getParent();
		// The app name is expected in the sibling just before the version text in the same parent.
		TextView name = (TextView) box.getChildAt(box.indexOfChild(version) - 1);
		assertEquals(about.getString(R.string.app_name), name.getText().toString());
		assertEquals("版本 1.1.0", text(about, R.id.textView));
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() throws Exception {
		openUserCenter("我", 1);
		FeedbackActivity feedback = tap(R.id.feedback_btn, FeedbackActivity.class);
		((TextView) feedback.findViewById(R.id.description_edt)).setText("  ");
		// Text of only spaces is refused with a toast, and the screen stays open.
		feedback.findViewById(R.id.submit_btn).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		((TextView) feedback.findViewById(R.id.description_edt)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.submit_btn).performClick();
		// A valid text closes the screen once the server accepts it. The server's feedback list
		// then holds just that text.
		until(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("希望增加夜间模式"), server.feedback());
	}
}
