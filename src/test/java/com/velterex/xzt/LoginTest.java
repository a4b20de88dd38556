/*
 * End-to-end tests of LoginActivity. Two phones each request a code and log in, and each must end
 * on MainActivity as a different chat user, with the last session stored in preferences. An empty
 * phone, a short number and a wrong code are each refused with a toast. A refused login leaves no
 * started screen, no chat user and no session.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.lorredor.util.Constant;
import com.lorredor.util.UserDataUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Harness {

	@Test
	public void twoPhonesLogInWithTheirSmsCodesAsTwoUsers() throws Exception {
		String first = login("13800000001");
		String second = login("13800000002");
		assertEquals(server.user("13800000001"), first);
		assertEquals(server.user("13800000002"), second);
		assertNotEquals(first, second);
		assertEquals(Constant.SESSION_KEY, new UserDataUtil(RuntimeEnvironment.getApplication()).getSession());
	}

	@Test
	public void emptyPhoneAndWrongCodeAreRefused() throws Exception {
		final LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.get_code_btn).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// Cleared so the login button's check cannot pass on the code button's toast.
		ShadowToast.reset();
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.phone_edt, "1380000");
		login.findViewById(R.id.get_code_btn).performClick();
		until(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));

		type(login, R.id.phone_edt, "13800000001");
		login.findViewById(R.id.get_code_btn).performClick();
		until(() -> server.smsCode("13800000001") != null);
		// Appending a digit gives a code that cannot match the one sent.
		type(login, R.id.checkcode_edt, server.smsCode("13800000001") + "9");
		login.findViewById(R.id.login_btn).performClick();
		until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started(login));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertEquals("", Constant.SESSION_KEY);
	}

	/** Logs the phone in through the login screen; returns the IM account the main screen opens with. */
	private String login(String phone) throws Exception {
		final LoginActivity login = open(LoginActivity.class);
		type(login, R.id.phone_edt, phone);
		login.findViewById(R.id.get_code_btn).performClick();
		until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so the toast from this step cannot hide later ones.
		ShadowToast.reset();
		type(login, R.id.checkcode_edt, server.smsCode(phone));
		login.findViewById(R.id.login_btn).performClick();
		final Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent, because started consumes it and a second call
		// would return null.
		until(() -> (next[0] = started(login)) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// The chat SDK's current user is the account the chat login used before MainActivity
		// opened.
		return EMChatManager.getInstance().getCurrentUser();
	}

	private static void type(LoginActivity login, int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}
}
