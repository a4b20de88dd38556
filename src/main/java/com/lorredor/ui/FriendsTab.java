/*
 * Shows the signed-in user's contacts in a tab and handles taps, long presses and deletions on
 * them. The layout is inflated on the first getView call, which then runs init once.
 * getContactList builds the rows from FrinedsManager's contact map: it drops the new-friends and
 * group entries, sorts the rest by username, then puts the new-friends entry at the top. A tap
 * opens either the friend-request page or a chat. A long press offers deletion, which calls the
 * chat server on a worker thread and updates local data and the list only after the server call
 * succeeds.
 */
package com.lorredor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.lorredor.im.FrinedsManager;
import com.lorredor.im.User;
import com.lorredor.im.activity.ChatActivity;
import com.lorredor.im.activity.NewFriendsMsgActivity;
import com.lorredor.im.ui.ContactAdapter;
import com.lorredor.util.Constant;
import com.velterex.xzt.BaseActivity;
import com.velterex.xzt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendsTab extends BaseTab {

	/**
	 * Kept from init so the touch listener can hide the soft keyboard without looking the service
	 * up on every touch event.
	 */
	private InputMethodManager inputMethodManager;
	private ListView friendsList;
	private ContactAdapter adapter;

	private FrinedsManager frinedsManager;
	/**
	 * This one instance is passed to ContactAdapter in init. getContactList clears and refills it
	 * in place rather than assigning a new list, and refresh then calls notifyDataSetChanged on
	 * the adapter built over it.
	 */
	private List<User> contactList;

	public FriendsTab(BaseActivity activity) {
		super(activity);

		frinedsManager = new FrinedsManager(activity);
		contactList = new ArrayList<User>();

	}

	@Override
	public View getView() {

		// content stays null until the first call, so init runs only once; init must come after
		// inflation because it looks up views inside content.
		if (content == null) {
			content = LayoutInflater.from(mActivity).inflate(
					R.layout.tab_friends, null);
			init();
		}

		return content;
	}

	@Override
	protected void init() {
		inputMethodManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		friendsList = (ListView) content.findViewById(R.id.friends_list);
		adapter = new ContactAdapter(mActivity, R.layout.row_contact,
				contactList);

		// Fills contactList before the adapter is attached, so the first layout pass already has
		// rows.
		getContactList();

		friendsList.setAdapter(adapter);

		friendsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				final String username = adapter.getItem(position)
						.getUsername();
				// The new-friends row is not a real contact and cannot be deleted; returning true
				// consumes the press, so no tap follows it.
				if (Constant.NEW_FRIENDS_USERNAME.equals(username)) {
					// 不能删除
					return true;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage("您确定要删除好友" + username + "吗?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteFriends(username);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();

				// Returning true marks the long press as handled, so onItemClick does not also
				// fire for this row.
				return true;
			}
		});

		friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 根据当前条目的用户名，进入相应的页面
				final String username = adapter.getItem(position)
						.getUsername();
				// This branch reads the map's entry under Constant.NEW_FRIENDS_USERNAME, so the
				// map must hold that key here. Its unread count is reset before
				// NewFriendsMsgActivity opens.
				if (Constant.NEW_FRIENDS_USERNAME.equals(username)) {
					// 进入申请与通知页面
					// 将好友申请数量设为0
					frinedsManager.getContactList()
							.get(Constant.NEW_FRIENDS_USERNAME)
							.setUnreadMsgCount(0);
					Intent intent = new Intent();
					intent.setClass(mActivity, NewFriendsMsgActivity.class);
					mActivity.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(mActivity, ChatActivity.class);
					intent.putExtra("userId", adapter.getItem(position)
							.getUsername());
					mActivity.startActivity(intent);
				}

			}
		});

		friendsList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the keyboard unless the window's soft input mode is
				// already hidden. Returning false lets the list still scroll and receive clicks.
				if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (mActivity.getCurrentFocus() != null)
						inputMethodManager.hideSoftInputFromWindow(mActivity
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
	}

	/**
	 * deleteContact is called on a new thread so the UI thread does not block on it. Local
	 * removal, the toast and the refresh are posted back with runOnUiThread. dismisProgress runs
	 * after both the success path and the caught EaseMobException path.
	 */
	private void deleteFriends(final String username) {

		mActivity.showProgress();
		new Thread() {
			public void run() {

				try {
					EMContactManager.getInstance().deleteContact(username);

					// 更新本地数据
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							// The local copy is removed only after the server call returns without
							// throwing. On failure, local data and the list stay unchanged.
							frinedsManager.deleteContact(username);
							Toast.makeText(mActivity, "删除好友成功",
									Toast.LENGTH_SHORT).show();

							refresh();
						}
					});

				} catch (final EaseMobException e) {
					// On failure the contact stays in both places and a failure message is shown;
					// the progress indicator is still dismissed below.
					e.printStackTrace();
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mActivity, "删除好友失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}

				// This runs on the worker thread, so dismisProgress posts the dismissal to the UI
				// thread.
				dismisProgress();
			}
		}.start();
	}

	private void dismisProgress() {

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mActivity.dismissProgress();
			}
		});

	}

	/**
	 * Example: map keys {new-friends key, group key, "bob", "Al"} give the list [new-friends
	 * entry, "Al", "bob"]. String.compareTo compares UTF-16 code units, so upper case sorts before
	 * lower case and "Zed" comes before "amy".
	 */
	private void getContactList() {

		contactList.clear();
		// 获取本地好友列表
		Map<String, User> users = frinedsManager.getContactList();
		Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, User> entry = iterator.next();
			if (!entry.getKey().equals(Constant.NEW_FRIENDS_USERNAME)
					&& !entry.getKey().equals(Constant.GROUP_USERNAME))
				contactList.add(entry.getValue());
		}
		// 排序
		Collections.sort(contactList, new Comparator<User>() {

			@Override
			public int compare(User lhs, User rhs) {
				// Every username must be non-null, because compareTo is called on lhs's name.
				return lhs.getUsername().compareTo(rhs.getUsername());
			}
		});

		// 排序后将申请与通知条目加在最前
		contactList.add(0, users.get(Constant.NEW_FRIENDS_USERNAME));

	}
	
	/**
	 * Posting to the UI thread lets this be called from any thread, since the rebuild and
	 * notifyDataSetChanged must run there. The try block covers only the posting; exceptions
	 * inside the Runnable are thrown later, on the UI thread.
	 */
	public void refresh(){
		 try {
             mActivity.runOnUiThread(new Runnable() {
                 public void run() {
                     getContactList();
                     adapter.notifyDataSetChanged();

                 }
             });
         } catch (Exception e) {
         	e.printStackTrace();
         }
	}

}
