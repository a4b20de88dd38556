/*
 * Exercises a user's space page, opened with a "userId" extra, against profiles placed on the test
 * server. callee registers another user with a nickname and rate, and openSpace logs in once per
 * test and waits for the page to show the requested uid. rows reads the labels of an adapter
 * view's rows. The tests cover the profile texts, tags, pictures and their pager, and chat. They
 * also cover follow, block and report as seen on the server, and the voice button, which asks for
 * a recharge when diamonds are short and otherwise starts a call. The last test checks the
 * server's message for an unknown user.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredor.im.activity.ChatActivity;
import com.lorredor.im.activity.VoiceCallActivity;
import com.lorredor.ui.ItemDialog;
import com.lorredor.ui.ToastDialog;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A user's space page. */
public class SpaceTest extends Harness {

	private static final String FILES = "http://files.storage.example/files/";
	/**
	 * Set by the first openSpace or by a test, then kept so a second openSpace in the same test
	 * does not log in again.
	 */
	private String me;
	private SpaceActivity space;

	/** Another user; paid callees cost one_minute x10 diamonds a minute. */
	private String callee(String phone, String name, double oneMinute) {
		String uid = server.user(phone);
		Map<String, Object> p = server.profile(uid);
		p.put("nickname", name);
		p.put("one_minute", oneMinute);
		return uid;
	}

	private void openSpace(final String uid) throws Exception {
		if (me == null) {
			me = loggedIn("13800000001");
		}
		space = open(SpaceActivity.class, new Intent().putExtra("userId", uid));
		// The profile loads asynchronously; the uid label showing the requested uid marks that
		// loading is done.
		until(() -> text(R.id.uid_txt).equals(uid));
	}

	private String text(int id) {
		return text(space, id);
	}

	/** The texts of a list's or grid's rows, joined by spaces. */
	private static String rows(AdapterView<?> view, int textId) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row for each index, so rows that are
			// not on screen are read too.
			s.append(((TextView) view.getAdapter().getView(i, null, view).findViewById(textId)).getText()).append(' ');
		}
		// The trailing space is trimmed; an empty adapter gives "".
		return s.toString().trim();
	}

	private void clickAndWait(int id, final String text) throws Exception {
		space.findViewById(id).performClick();
		// The button's own label changing to the expected text marks that the server answered the
		// toggle.
		until(() -> text(id).equals(text));
	}

	@Test
	public void profileTagsPicturesAndTheirPager() throws Exception {
		String uid = callee("13900000001", "小红", 1);
		Map<String, Object> p = server.profile(uid);
		p.put("prov", "广东");
		p.put("city", "深圳");
		p.put("profession", "设计师");
		p.put("summary", "爱聊天");
		p.put("interest_tag", "唱歌,旅行");
		p.put("avatar", FILES + "a.png");
		p.put("avatar1", FILES + "b.png");
		p.put("total_call_time", 12);
		p.put("voice_signatures", FILES + "v.mp3");
		// The player reports a 3000 ms duration for the signature, which the page shows as 3".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "v.mp3"), new MediaInfo(3000, 0));
		openSpace(uid);
		assertEquals("3\"", text(R.id.voice_sign_txt));

		assertEquals("小红 广东·深圳 设计师 爱聊天 12分钟", text(R.id.title_txt) + " " + text(R.id.city_txt) + " "
				+ text(R.id.job_txt) + " " + text(R.id.summary_txt) + " " + text(R.id.total_time_txt));
		// The comma-separated interest_tag becomes two grid rows.
		assertEquals("唱歌 旅行", rows((AdapterView<?>) space.findViewById(R.id.tag_grid), R.id.tag_txt));

		AdapterView<?> pictures = (AdapterView<?>) space.findViewById(R.id.picture_grid);
		// avatar and avatar1 give the grid two pictures.
		assertEquals(2, pictures.getAdapter().getCount());
		shadowOf(pictures).performItemClick(1);
		Intent view = started(space);
		// Clicking either picture passes the whole list of picture URLs to the viewer, in profile
		// order.
		assertEquals(Arrays.asList(FILES + "a.png", FILES + "b.png"), view.getStringArrayListExtra("images"));
		Activity pager = open(ViewPictureActivity.class, view);
		TextView page = (TextView) ((android.view.ViewGroup) pager.findViewById(R.id.tab_content)).getChildAt(0)
				.findViewById(R.id.id_txt);
		// The pager's first child page carries the label 1/2.
		assertEquals("1/2", page.getText().toString());
		// The pager opens on index 1, the picture that was clicked.
		assertEquals(1, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.tab_content)).getCurrentItem());

		space.findViewById(R.id.text_btn).performClick();
		Intent chat = started(space);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(uid, chat.getStringExtra("userId"));
	}

	@Test
	public void followBlockAndReportReachTheServer() throws Exception {
		String uid = callee("13900000001", "小红", 1);
		openSpace(uid);
		// Opens the menu holding the follow, block and report buttons used below.
		space.findViewById(R.id.more_btn).performClick();

		clickAndWait(R.id.guanzhu_btn, "取消关注");
		assertTrue(server.follows(me).contains(uid));
		clickAndWait(R.id.guanzhu_btn, "关注");
		assertFalse(server.follows(me).contains(uid));

		clickAndWait(R.id.lahei_btn, "移出黑名单");
		assertTrue(server.blocked(me).contains(uid));
		clickAndWait(R.id.lahei_btn, "拉黑");
		assertFalse(server.blocked(me).contains(uid));

		space.findViewById(R.id.jubao_btn).performClick();
		// Reporting first shows an ItemDialog of reasons; the test waits until it is the latest
		// dialog.
		until(() -> ShadowDialog.getLatestDialog() instanceof ItemDialog);
		Dialog reasons = ShadowDialog.getLatestDialog();
		ListView list = (ListView) reasons.findViewById(R.id.item_list);
		assertEquals("色情低俗 广告骚扰 欺诈骗钱 其他", rows(list, R.id.item_txt));
		shadowOf(list).performItemClick(1);
		until(() -> "举报该用户成功".equals(ShadowToast.getTextOfLatestToast()));
		// Clicking row index 1 is recorded as reason 2, so reasons reach the server numbered from
		// 1 as "reporter reported reason".
		assertEquals(Arrays.asList(me + " " + uid + " 2"), server.reports());
	}

	@Test
	public void voiceCallAsksToRechargeForAPaidCalleeAndCallsAFreeOne() throws Exception {
		// No coins are set for this user, and the callee's rate is 1, so the call cannot be paid.
		openSpace(callee("13900000001", "小红", 1));
		space.findViewById(R.id.voice_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof ToastDialog);
		assertEquals("您的余额不足，请先充值", ((TextView) ask.findViewById(R.id.message_txt)).getText().toString());
		ask.findViewById(R.id.confirm_btn).performClick();
		// Confirming the recharge prompt opens the diamond screen.
		assertEquals(DiamondActivity.class.getName(), started(space).getComponent().getClassName());

		// a free callee who set no city, job or signature
		String free = callee("13900000002", "小明", 0);
		openSpace(free);
		// The city, job and summary fields fall back to the same placeholder text when unset.
		assertEquals("未设置 未设置 未设置", text(R.id.city_txt) + " " + text(R.id.job_txt) + " " + text(R.id.summary_txt));
		space.findViewById(R.id.voice_btn).performClick();
		Intent call = started(space);
		assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
		// The call screen receives the callee under the extra "username", not "userId".
		assertEquals(free, call.getStringExtra("username"));
	}

	@Test
	public void diamondsLoadedByTheDiamondScreenLetAPaidCallThrough() throws Exception {
		String paid = callee("13900000001", "小红", 5);
		// The test logs in itself before openSpace, so openSpace keeps this login.
		me = loggedIn("13800000001");
		server.setCoins(me, 100, 0);
		final DiamondActivity diamonds = open(DiamondActivity.class);
		// Waiting for the diamond screen to show 100 makes sure the balance has been loaded before
		// the space screen is opened.
		until(() -> ((TextView) diamonds.findViewById(R.id.diamon_num_txt)).getText().toString().equals("100"));

		openSpace(paid);
		space.findViewById(R.id.voice_btn).performClick();
		// With 100 diamonds against a rate of 5, no recharge prompt appears and the call screen
		// starts.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ToastDialog);
		assertEquals(VoiceCallActivity.class.getName(), started(space).getComponent().getClassName());
	}

	@Test
	public void anUnknownUserShowsTheServersMessage() throws Exception {
		loggedIn("13800000001");
		// 99999 is an id the server has no user for.
		open(SpaceActivity.class, new Intent().putExtra("userId", "99999"));
		until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
