/*
 * Exercises the four tabs of the main screen's message page and the screens each one opens. The
 * tabs are conversations, follows and fans, friend requests with contacts, and groups. page logs
 * in on the session and IM, builds the main screen through a controller kept in a field, and
 * selects a tab by its index in the top bar. back pauses and resumes that controller so the tabs
 * reload after another screen has changed data. Rows are read by asking the adapter for a fresh
 * view rather than from the list's laid-out children.
 */
package com.velterex.xzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.lorredor.im.activity.ChatActivity;
import com.lorredor.im.activity.NewFriendsMsgActivity;
import com.lorredor.im.activity.NewGroupActivity;
import com.lorredor.util.Constant;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The message page's four tabs and the chat they open. */
public class MessagePageTest extends Harness {

	/**
	 * Controller that page creates and back drives; the tests keep the activity itself in a local
	 * variable of the same name.
	 */
	private ActivityController<MainActivity> main;

	/** Logs me in (session and IM), opens the main screen, its message page and the given tab. */
	private MainActivity page(int tab) throws Exception {
		String me = loggedIn("13800000001");
		server.profile(me).put("nickname", "我");
		// Both callbacks are empty, so the outcome of the IM login is never checked.
		EMChatManager.getInstance().login(me, "pw", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(String message) {
			}
		});
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// The tab index is the child position in top_bar: the tests use 0 for messages, 1 for
		// follows and fans, 2 for friends and 3 for groups.
		main.get().findViewById(R.id.message_btn).performClick();
		((ViewGroup) main.get().findViewById(R.id.top_bar)).getChildAt(tab).performClick();
		return main.get();
	}

	/** Back on the main screen after another one: its tabs refresh. */
	private void back() {
		// Pausing and then resuming is how the tests make the main screen refresh its tabs after a
		// chat or request screen has changed data.
		main.pause().resume();
	}

	static String text(ListView list, int row, int id) {
		// A row view is built with no recycled view, so it reflects the adapter's current data
		// even if the list was never laid out.
		TextView text = (TextView) list.getAdapter().getView(row, null, list).findViewById(id);
		// A hidden view reads as an empty string, so a hidden unread badge compares equal to "".
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	private ChatActivity chat(Intent intent, String message) {
		ChatActivity chat = open(ChatActivity.class, intent);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(message);
		chat.findViewById(R.id.btn_send).performClick();
		return chat;
	}

	private Intent chatWith(String user) {
		return new Intent().putExtra("userId", user);
	}

	@Test
	public void messagesListConversationsNewestFirstAndOpenTheirChats() throws Exception {
		String b = server.user("13800000002"), c = server.user("13800000003");
		MainActivity main = page(0);
		chat(chatWith(b), "你好B");
		// The short sleeps give each message a later timestamp, which fixes the newest-first
		// order: B's reply arrives last, so B's conversation is row 0.
		Thread.sleep(5);
		chat(chatWith(c), "你好C");
		Thread.sleep(5);
		EMChatManager.getInstance().receiveMessage(b, "B的回复");
		back();
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("B的回复", text(list, 0, R.id.message));
		// Only the received reply is unread, so B's row shows a badge of 1.
		assertEquals("1", text(list, 0, R.id.unread_msg_number));
		assertEquals("你好C", text(list, 1, R.id.message));

		shadowOf(list).performItemClick(0);
		// Tapping row 0 starts the chat with B, which holds the greeting and then the reply.
		ListView messages = (ListView) open(ChatActivity.class, started(main)).findViewById(R.id.list);
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("你好B", text(messages, 0, R.id.tv_chatcontent));
		assertEquals("B的回复", text(messages, 1, R.id.tv_chatcontent));
		back();
		// Once the chat has been opened, the badge is hidden again.
		assertEquals("", text(list, 0, R.id.unread_msg_number));
		shadowOf(list).performItemClick(1);
		assertEquals(c, started(main).getStringExtra("userId"));
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		String b = server.user("13800000002");
		MainActivity main = page(0);
		// A message of spaces only is refused with a toast and creates no conversation, so the
		// list stays empty.
		chat(chatWith(b), "  ");
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		back();
		assertEquals(0, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void contactsListMyFollowsAndFansAndOpenTheirSpaces() throws Exception {
		String me = server.user("13800000001"), b = server.user("13800000002");
		server.profile(b).put("nickname", "小北");
		server.follows(me).add(b);
		String c = loggedIn("13800000003");
		server.profile(c).put("nickname", "小西");
		post("User/attention", "uid", me);
		// both turn 20 tomorrow
		String birthday = LocalDate.now().minusYears(20).plusDays(1).toString();
		// A birthday twenty years and one day back has not yet come round this year, so both users
		// show as 19, not 20.
		server.profile(b).put("birthday", birthday);
		server.profile(c).put("birthday", birthday);
		// page logs me in again, so the lists below are my own.
		MainActivity main = page(1);
		String[][] lists = { { "小北", b }, { "小西", c } };
		int[] buttons = { R.id.guanzhu_btn, R.id.fensi_btn }, listIds = { R.id.attention_list, R.id.fensi_list };
		Class<?>[] screens = { MyAttentionActivity.class, MyFensiActivity.class };
		// Pass 0 checks the follows screen and pass 1 the fans screen; each has one row, which
		// opens that user's space.
		for (int i = 0; i < 2; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent next = started(main);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			BaseActivity screen = open(screens[i].asSubclass(BaseActivity.class), next);
			final ListView list = (ListView) screen.findViewById(listIds[i]);
			until(() -> list.getAdapter().getCount() == 1);
			assertEquals(lists[i][0], text(list, 0, R.id.name_txt));
			assertEquals("19", text(list, 0, R.id.age_txt));
			shadowOf(list).performItemClick(0);
			Intent space = started(screen);
			assertEquals(SpaceActivity.class.getName(), space.getComponent().getClassName());
			assertEquals(lists[i][1], space.getStringExtra("userId"));
		}
	}

	@Test
	public void aFailedListSaysSo() throws Exception {
		// With a session key the server does not accept, the fans screen reports the failed load.
		Constant.SESSION_KEY = "expired";
		open(MyFensiActivity.class);
		until(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void friendRequestsAreCountedListedAcceptedAndFriendsChattedOrDeleted() throws Exception {
		String b = server.user("13800000002"), c = server.user("13800000003");
		MainActivity main = page(2);
		// Requests arrive from C and then from B; row 0 of the friends list is the new-friends
		// entry that counts them.
		EMContactManager.getInstance().receiveInvitation(c, "我是小西");
		EMContactManager.getInstance().receiveInvitation(b, "我是小北");
		back();
		ListView list = (ListView) main.findViewById(R.id.friends_list);
		assertEquals("新的朋友", text(list, 0, R.id.name));
		assertEquals("2", text(list, 0, R.id.unread_msg_number));

		shadowOf(list).performItemClick(0);
		// Tapping the entry clears its badge at once.
		assertEquals("", text(list, 0, R.id.unread_msg_number));
		NewFriendsMsgActivity requests = open(NewFriendsMsgActivity.class, started(main));
		ListView invites = (ListView) requests.findViewById(R.id.list);
		assertEquals("我是小西", text(invites, 0, R.id.message));
		assertEquals("我是小北", text(invites, 1, R.id.message));
		for (int i = 0; i < 2; i++) {
			// Accept buttons are clicked on freshly built row views; both requests end up
			// accepted, so the click acts on the underlying request, not on a displayed row.
			invites.getAdapter().getView(i, null, invites).findViewById(R.id.user_state).performClick();
		}
		assertEquals("已同意", text(invites, 0, R.id.user_state));
		// Contacts are kept in the order the requests were accepted.
		assertEquals(Arrays.asList(c, b), EMContactManager.getInstance().getContactUserNames());

		back();
		// The list now holds the new-friends entry and the two contacts, with B before C.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(b, text(list, 1, R.id.name));
		assertEquals(c, text(list, 2, R.id.name));
		shadowOf(list).performItemClick(1);
		assertEquals(b, started(main).getStringExtra("userId"));

		// A long press on the new-friends entry at position 0 opens no delete dialog; the one on
		// C's row does.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除好友" + c + "吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "删除好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(b), EMContactManager.getInstance().getContactUserNames());
		// Deleting C leaves the new-friends entry and B.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void aNewGroupIsListedAndOpensItsGroupChat() throws Exception {
		MainActivity main = page(3);
		ListView list = (ListView) main.findViewById(R.id.group_list);
		// With no groups yet the tab shows two rows, and tapping row 1 starts the new-group
		// screen.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		NewGroupActivity create = open(NewGroupActivity.class, started(main));
		create.findViewById(R.id.save_btn).performClick();
		assertEquals("群组名称不能为空", ShadowToast.getTextOfLatestToast());
		// An empty name is refused, and no group has been created.
		assertTrue(EMGroupManager.getInstance().getAllGroups().isEmpty());
		((EditText) create.findViewById(R.id.edit_group_name)).setText("周末爬山");
		((EditText) create.findViewById(R.id.edit_group_introduction)).setText("每周六出发");
		create.findViewById(R.id.save_btn).performClick();
		assertTrue(create.isFinishing());

		back();
		// The new group appears at row 1, adding one row.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("周末爬山", text(list, 1, R.id.name));
		shadowOf(list).performItemClick(1);
		Intent next = started(main);
		// chatType 2 marks a group chat; the conversation is then looked up by the groupId extra.
		assertEquals(2, next.getIntExtra("chatType", 0));
		ChatActivity chat = chat(next, "大家好");
		assertEquals("周末爬山", ((TextView) chat.findViewById(R.id.title_txt)).getText().toString());
		assertEquals("大家好", text((ListView) chat.findViewById(R.id.list), 0, R.id.tv_chatcontent));
		assertEquals("大家好", EMChatManager.getInstance().getConversation(next.getStringExtra("groupId"))
				.getLastMessage().getText());
	}
}
