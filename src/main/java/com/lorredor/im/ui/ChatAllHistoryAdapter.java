/*
 * Binds each conversation to a row with a name, the last message's text and time, and an unread
 * badge. The name is the group name when the last message is a group chat and the group is found.
 * Otherwise it is the nickname UserDBHelper returns for the conversation's user name. Views are
 * recycled through a ViewHolder kept in the row's tag.
 */
package com.lorredor.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.lorredor.im.UserDBHelper;
import com.velterex.xzt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Conversation rows: the other user's nickname (or the group name), the last message, its time and
 * the unread count.
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	private LayoutInflater mInflater;
	private UserDBHelper userDBHelper;
	/**
	 * Produces text like "03-07 14:05", using the device's default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		userDBHelper = new UserDBHelper(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_chat_history, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses its holder, so the four findViewById lookups run only once per
			// inflated row.
			holder = (ViewHolder) convertView.getTag();
		}

		EMConversation conversation = getItem(position);
		EMMessage lastMessage = conversation.getLastMessage();
		String username = conversation.getUserName();
		EMGroup group = null;
		// The chat type is taken from the last message. A group that cannot be found leaves group
		// null, and the name falls back to the nickname lookup.
		if (lastMessage.getChatType() == EMMessage.ChatType.GroupChat)
			group = EMGroupManager.getInstance().getGroup(username);
		holder.name.setText(group != null ? group.getGroupName() : userDBHelper.getNickname(username));
		holder.message.setText(lastMessage.getText());
		holder.time.setText(dateFormat.format(new Date(lastMessage.getMsgTime())));
		int unread = conversation.getUnreadMsgCount();
		// Both branches set visibility because recycled rows keep their last state. INVISIBLE
		// keeps the badge's space in the layout.
		if (unread > 0) {
			holder.unreadLabel.setText(String.valueOf(unread));
			holder.unreadLabel.setVisibility(View.VISIBLE);
		} else {
			holder.unreadLabel.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView message;
		TextView time;
		TextView unreadLabel;
	}
}
