/*
 * Lists pending friend requests and accepts them one at a time. onCreate copies the requesters'
 * usernames from the invitations map into the adapter, so the rows stay fixed while the screen is
 * open. Each row shows the nickname and the map's text for that user. The shared accepted set
 * decides whether a row's button is active. Pressing it calls accept and redraws the rows.
 */
package com.lorredor.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.lorredor.im.UserDBHelper;
import com.velterex.xzt.BaseActivity;
import com.velterex.xzt.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The friend requests waiting to be accepted; "同意" makes the sender a contact.
 */
public class NewFriendsMsgActivity extends BaseActivity {

	private Map<String, String> invitations;
	// accepted while this screen is open; they stay listed as "已同意"
	private Set<String> accepted = new HashSet<String>();
	private UserDBHelper userDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		init("新的朋友");

		userDBHelper = new UserDBHelper(this);
		// The keys are usernames; the values are the texts shown under each name.
		invitations = EMContactManager.getInstance().getInvitations();
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new InviteAdapter(this, new ArrayList<String>(invitations.keySet())));
	}

	private void accept(String username) {
		try {
			EMContactManager.getInstance().acceptInvitation(username);
			// The username is added only when acceptInvitation returns without an exception. After
			// a failure the row keeps its active "同意" button, so the user can try again.
			accepted.add(username);
		} catch (EaseMobException e) {
			showToast("同意失败: " + e.getMessage());
		}
	}

	private class InviteAdapter extends ArrayAdapter<String> {

		public InviteAdapter(Context context, ArrayList<String> usernames) {
			super(context, 0, usernames);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_invite_msg, parent, false);
			final String username = getItem(position);
			((TextView) convertView.findViewById(R.id.name)).setText(userDBHelper.getNickname(username));
			((TextView) convertView.findViewById(R.id.message)).setText(invitations.get(username));
			Button stateBtn = (Button) convertView.findViewById(R.id.user_state);
			// Both branches set the text and enabled state because rows are recycled. A disabled
			// button cannot fire the listener left over from an earlier row.
			if (accepted.contains(username)) {
				stateBtn.setText("已同意");
				stateBtn.setEnabled(false);
			} else {
				stateBtn.setText("同意");
				stateBtn.setEnabled(true);
				stateBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						accept(username);
						// Redraws every row so the accepted one switches to its disabled state.
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	}
}
