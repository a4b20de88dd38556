/*
 * Lists the chat conversations that contain at least one message, newest last message first, and
 * opens a one-to-one chat when a row is tapped. loadConversationsWithRecentChat reads every
 * conversation from EMChatManager, drops the empty ones, then sorts the rest by the time of their
 * last message. The same loader backs both init and refresh. refresh builds a new adapter rather
 * than changing the old one. A tap on a conversation whose user name equals the signed-in user's
 * id shows a toast and opens nothing.
 */
package com.lorredor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.lorredor.im.FrinedsManager;
import com.lorredor.im.User;
import com.lorredor.im.activity.ChatActivity;
import com.lorredor.im.ui.ChatAllHistoryAdapter;
import com.lorredor.util.UserManager;
import com.velterex.xzt.BaseActivity;
import com.velterex.xzt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MessageTab extends BaseTab {
	
	private ListView listView;
	private ChatAllHistoryAdapter adapter;
	private List<EMGroup> groups;
	private InputMethodManager inputMethodManager;
    
    private Map<String, User> contactList;// 当前用户信息
    
    /** 显示错误RlativeLayout */
    public RelativeLayout errorItem;
    /** 显示错误内容Textview */
    public TextView errorText;

	public MessageTab(BaseActivity activity) {
		super(activity);
	}

	@Override
	public View getView() {
		if(content==null){
			content=LayoutInflater.from(mActivity).inflate(R.layout.tab_msg, null);
			init();
		}
		return content;
	}

	@Override
	protected void init() {
		
		inputMethodManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		contactList = new FrinedsManager(mActivity).getContactList();
		
		// init is called from getView only after content has been assigned, so this getView call
		// returns the cached view and does not run init again.
		listView = (ListView)getView().findViewById(R.id.list);
	 adapter = new ChatAllHistoryAdapter(mActivity, 1,
			loadConversationsWithRecentChat());
        groups = EMGroupManager.getInstance().getAllGroups();
		listView.setAdapter(adapter);
		
		final UserManager userManager=UserManager.getInstance(mActivity);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            		
            		EMConversation conversation = adapter.getItem(position);
            		final String username = conversation.getUserName();
            		// Compares the conversation's user name with the id from UserManager's user
            		// data, read at tap time. A match shows a toast instead of opening a chat.
            		if (username.equals(userManager.getUserData().id))
            			Toast.makeText(mActivity, "不能和自己聊天", Toast.LENGTH_SHORT).show();
            		else
            		{
	            		Intent intent = new Intent(mActivity, ChatActivity.class);
	            		// Only the "userId" extra is set and no chat type is given, so this always
	            		// opens ChatActivity as a one-to-one chat.
	            		intent.putExtra("userId", username);
	            		mActivity.startActivity(intent);
            		}
            	
            }
        });
		
		
		listView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch unless the soft input mode is already hidden.
                // Returning false lets the list handle the event as usual.
                if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (mActivity.getCurrentFocus() != null)
                        inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
	}

    /**
     * 获取所有会话
     * 
     * @return 有消息的会话，按最后一条消息时间排序
     */
    private List<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话，包括陌生人
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // 过滤掉messages size为0的conversation
        List<EMConversation> conversationList = new ArrayList<EMConversation>();
        // Dropping empty conversations means each one that reaches the sort has messages for
        // getLastMessage to return.
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getAllMessages().size() != 0)
                conversationList.add(conversation);
        }
        // 排序
        sortConversationByLastChatTime(conversationList);
        return conversationList;
    }

    /**
     * 根据最后一条消息的时间排序
     * 
     * @param conversationList
     */
    private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
        // Sorts newest first: when con2 is newer the result is 1, which places con1 after it.
        // Example: times 100 and 200 sort as [200, 100]. Equal times return 0, and
        // Collections.sort is stable, so tied conversations keep the Hashtable's iteration order.
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {

                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }
    
    /**
     * listView is set only in init, so refresh needs getView to have run first. The list is
     * reloaded and sorted again on each call.
     */
    public void refresh(){
    	adapter = new ChatAllHistoryAdapter(mActivity, 1,
    			loadConversationsWithRecentChat());
    	listView.setAdapter(adapter);
    	adapter.notifyDataSetChanged();
    }

}
