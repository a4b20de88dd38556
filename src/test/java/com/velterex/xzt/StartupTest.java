/*
 * Checks where the launcher leads after its 1 s splash. Without a stored session it opens login.
 * With a stored session it logs in to IM and opens main, whose user centre shows the server's
 * profile. When the stored IM account fails it opens login. splash advances the main looper past
 * the delay and waits for the started intent, returning that screen's class.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.lorredor.util.Constant;
import com.lorredor.util.UserDataUtil;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartupTest extends Harness {

	@Test
	public void withoutSessionTheSplashOpensLogin() throws Exception {
		assertEquals(LoginActivity.class, splash());
	}

	@Test
	public void storedSessionLogsInToImAndOpensMainWithTheServersProfile() throws Exception {
		String uid = loggedIn("13800000001");
		Map<String, Object> profile = server.profile(uid);
		profile.put("nickname", "小明");
		profile.put("birthday", "1990-01-01");
		profile.put("sex", 1);
		Constant.SESSION_KEY = ""; // the splash must take it from the stored prefs
		assertEquals(MainActivity.class, splash());
		// The IM login uses the user's uid as its account.
		assertEquals(uid, EMChatManager.getInstance().getCurrentUser());

		final MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.usercenter_btn).performClick();
		until(() -> "小明".equals(text(main, R.id.name_txt)));
		assertEquals(uid, text(main, R.id.uid_txt));
		// A 1 January birthday has always been reached during the current year, so the age is
		// simply the current year minus 1990.
		assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(main, R.id.age_txt));
		assertEquals(View.VISIBLE, main.findViewById(R.id.gender_panel).getVisibility());
		// sex 1 shows the gender panel with the male icon.
		assertEquals(R.drawable.ic_male, shadowOf(((ImageView) main.findViewById(R.id.gender_img))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void imFailureOpensLogin() throws Exception {
		loggedIn("13800000001");
		// Storing an empty IM account makes the IM login fail, so the splash opens login with no
		// IM user.
		new UserDataUtil(RuntimeEnvironment.getApplication()).saveHXAccount("", "");
		assertEquals(LoginActivity.class, splash());
		assertEquals(null, EMChatManager.getInstance().getCurrentUser());
	}

	/** Starts the launcher, lets the 1 s splash pass and returns the screen it opens. */
	private Class<?> splash() throws Exception {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// A one-element array lets the lambda keep the intent it found; the test retries until
		// started returns one.
		Intent[] next = new Intent[1];
		until(() -> (next[0] = started(welcome)) != null);
		return Class.forName(next[0].getComponent().getClassName());
	}

}
