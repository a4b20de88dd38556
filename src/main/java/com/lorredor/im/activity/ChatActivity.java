/*
 * Shows one conversation and sends text messages into it. onCreate picks the chat type and target
 * from the intent and titles the screen with the group name or the user's nickname. It marks the
 * conversation read and binds the message list returned at that moment to MessageAdapter. Each
 * send posts a new text message, clears the input and redraws the list scrolled to the last row.
 */
package com.lorredor.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.lorredor.im.UserDBHelper;
import com.lorredor.util.TextUtil;
import com.velterex.xzt.BaseActivity;
import com.velterex.xzt.R;

import java.util.List;

/**
 * Text chat with one user (extra "userId") or in a group (extra "chatType" = 2 with "groupId").
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private static final int CHATTYPE_SINGLE = 1;
	/**
	 * Any chatType extra other than 2, or none at all, is treated as a single chat.
	 */
	public static final int CHATTYPE_GROUP = 2;

	private ListView listView;
	private EditText sendEdt;
	private MessageAdapter adapter;

	private EMMessage.ChatType chatType;
	private String toChatUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		if (getIntent().getIntExtra("chatType", CHATTYPE_SINGLE) == CHATTYPE_GROUP) {
			chatType = EMMessage.ChatType.GroupChat;
			toChatUsername = getIntent().getStringExtra("groupId");
			init(EMGroupManager.getInstance().getGroup(toChatUsername).getGroupName());
		} else {
			chatType = EMMessage.ChatType.Chat;
			toChatUsername = getIntent().getStringExtra("userId");
			init(new UserDBHelper(this).getNickname(toChatUsername));
		}

		// Single and group chats are both looked up by toChatUsername, which holds either the user
		// id or the group id.
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.markAllMessagesAsRead();

		listView = (ListView) findViewById(R.id.list);
		sendEdt = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);

		adapter = new MessageAdapter(this, conversation.getAllMessages());
		listView.setAdapter(adapter);
		// Scrolls to the newest message, the last index of the list.
		listView.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String content = sendEdt.getText().toString();
			if (TextUtil.isEmpty(content)) {
				showToast("不能发送空消息");
				break;
			}
			// chatType and toChatUsername were fixed in onCreate, so every message from this
			// screen goes to the same target.
			EMChatManager.getInstance().sendMessage(EMMessage.createTextMessage(chatType, toChatUsername, content));
			sendEdt.setText("");
			// Redraws from the list the adapter was built with, then scrolls to its last row
			// again.
			adapter.notifyDataSetChanged();
			listView.setSelection(adapter.getCount() - 1);
			break;
		}
	}

	/**
	 * The conversation's messages: the user's own on the right (row_sent_message), the others' on
	 * the left (row_received_message).
	 */
	private static class MessageAdapter extends ArrayAdapter<EMMessage> {

		/**
		 * These values must stay in the range 0 to getViewTypeCount() - 1, which is 0..1.
		 */
		private static final int TYPE_RECEIVED = 0;
		private static final int TYPE_SENT = 1;

		private LayoutInflater mInflater;

		public MessageAdapter(Context context, List<EMMessage> messages) {
			super(context, 0, messages);
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Two view types make the ListView recycle sent rows only into sent rows, and received
		 * rows only into received rows. getView depends on this, because it inflates a layout only
		 * when convertView is null.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			String from = getItem(position).getFrom();
			// A message with a null sender counts as received.
			return from != null && from.equals(EMChatManager.getInstance().getCurrentUser()) ? TYPE_SENT : TYPE_RECEIVED;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view already has the layout for this row's type, so only its text is
			// rebound below.
			if (convertView == null) {
				convertView = mInflater.inflate(getItemViewType(position) == TYPE_SENT ? R.layout.row_sent_message
						: R.layout.row_received_message, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(getItem(position).getText());
			return convertView;
		}
	}
}
