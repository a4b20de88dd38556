/*
 * Binds contact rows into the layout passed to the constructor. The new-friends row gets a fixed
 * title and shows its count when above zero. Every other row, including the groups entry, shows
 * the nickname getNickname finds or, failing that, the username itself, with the badge hidden.
 */
package com.lorredor.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorredor.im.User;
import com.lorredor.im.UserDBHelper;
import com.lorredor.util.Constant;
import com.velterex.xzt.R;

import java.util.List;

/**
 * Contact rows: the nickname (or id); the "item_new_friends" row reads "新的朋友" and shows the
 * number of new friend requests.
 */
public class ContactAdapter extends ArrayAdapter<User> {

	private int mLayout;
	private LayoutInflater mInflater;
	private UserDBHelper userDBHelper;

	public ContactAdapter(Context context, int layout, List<User> objects) {
		super(context, layout, objects);
		// Kept because ArrayAdapter does not hand the layout back, and getView inflates it itself.
		mLayout = layout;
		mInflater = LayoutInflater.from(context);
		userDBHelper = new UserDBHelper(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(mLayout, parent, false);
		TextView nameTxt = (TextView) convertView.findViewById(R.id.name);
		TextView unreadTxt = (TextView) convertView.findViewById(R.id.unread_msg_number);

		User user = getItem(position);
		String username = user.getUsername();
		// Comparing from the constant side stays false for a null username rather than throwing.
		if (Constant.NEW_FRIENDS_USERNAME.equals(username)) {
			nameTxt.setText("新的朋友");
			if (user.getUnreadMsgCount() > 0) {
				unreadTxt.setText(String.valueOf(user.getUnreadMsgCount()));
				unreadTxt.setVisibility(View.VISIBLE);
			} else {
				// Every branch sets the badge's visibility, so a recycled row never shows a stale
				// count.
				unreadTxt.setVisibility(View.INVISIBLE);
			}
		} else {
			nameTxt.setText(userDBHelper.getNickname(username));
			unreadTxt.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
