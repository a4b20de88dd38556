/*
 * Base of the Robolectric tests. Before each test it restarts the back end, resets the chat SDK
 * and the payment flag, and clears static singletons and the session, so no state carries over
 * between tests. until pumps the main looper while it polls a condition, since server replies
 * arrive on other threads. loggedIn signs a phone in over HTTP and stores the session and chat
 * account in the app's preferences. The remaining helpers open activities, read texts and dialogs,
 * and take started intents.
 */
package com.velterex.xzt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.easemob.chat.EMChat;
import com.lorredor.util.Constant;
import com.lorredor.util.UserDataUtil;
import com.lorredor.util.UserManager;

import backend.BackendServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared set-up of the tests: the back-end stand-in, clean app state, waiting and logging in. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	protected BackendServer server;

	@Before
	public void cleanState() throws Exception {
		server = BackendServer.start();
		server.reset();
		EMChat.reset();
		PayTask.setPaidForTest(false);
		// Static fields outlive a single test in the same JVM, so they are reset by reflection.
		setStatic(UserManager.class, "mUserManager", null);
		setStatic(SysApplication.class, "instance", null);
		setStatic(ChargeUtils.class, "chargeQueue", new ArrayList<Charge>());
		Constant.SESSION_KEY = "";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField finds fields declared on that class only, private ones included. The
		// null target works because the fields are static.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds; replies come from other threads. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds. The condition is checked after each idle, so a condition
		// that already holds returns without sleeping; a timeout fails the test through an
		// AssertionError.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// The short sleep gives worker threads time to deliver replies between polls.
			Thread.sleep(20);
		}
	}

	/** Logs the phone in on the server, as LoginActivity does, and keeps the session; returns the uid. */
	protected String loggedIn(String phone) throws Exception {
		// Requesting the code makes the server issue one, which smsCode then reads.
		post("Login/sendLoginVerificationCode", "phone", phone);
		JSONObject data = new JSONObject(post("Login/loginWithoutPassword", "phone", phone,
				"code", server.smsCode(phone))).getJSONObject("data");
		Constant.SESSION_KEY = data.getString("session_key");
		UserDataUtil prefs = new UserDataUtil(RuntimeEnvironment.getApplication());
		prefs.savePhoneAndKey(phone, "");
		// The session and chat account are written to the app's preferences in addition to
		// Constant.SESSION_KEY.
		prefs.saveSession(Constant.SESSION_KEY);
		prefs.saveHXAccount(data.getString("huanxin_user_id"), data.getString("huanxin_password"));
		// The chat user id is the uid the tests pass to the server's queries.
		return data.getString("huanxin_user_id");
	}

	/** Posts to the app's API path with the current session, as XHttpClient does. */
	protected static String post(String path, String... keyValues) throws Exception {
		// The body is form-encoded: the session first, then the pairs. keyValues must hold an even
		// count, key then value. For example, session K with ("phone", "138") gives
		// session_key=K&phone=138. Only the values are URL-encoded.
		StringBuilder body = new StringBuilder("session_key=" + Constant.SESSION_KEY);
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example/index.php/Api/" + path)
				.openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		String reply = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return reply;
	}

	protected static <T extends Activity> T open(Class<T> type) {
		// setup runs the activity through create, start, resume and visible, so its views are laid
		// out and usable.
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The message of the ToastDialog showing now, or "". */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message_txt);
		// Returns empty when there is no dialog, no message view, or the dialog is not showing.
		// The short-circuit checks dialog for null before isShowing is called.
		return message == null || !dialog.isShowing() ? "" : message.getText().toString();
	}

	/** The next activity the given one started, or null. */
	protected static Intent started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call yields the following
		// started intent.
		return shadowOf(activity).getNextStartedActivity();
	}
}
