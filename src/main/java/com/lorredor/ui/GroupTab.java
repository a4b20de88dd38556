/*
 * Lists the user's chat groups from EMGroupManager in a tab, inflating the layout on the first
 * getView call. The last row opens NewGroupActivity. Any other row opens ChatActivity in group
 * mode with that group's id, started for a result with request code 0. refresh reloads every group
 * and installs a new GroupAdapter instead of notifying the old one.
 */
package com.lorredor.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.lorredor.im.activity.ChatActivity;
import com.lorredor.im.activity.NewGroupActivity;
import com.lorredor.im.ui.GroupAdapter;
import com.velterex.xzt.BaseActivity;
import com.velterex.xzt.R;

import java.util.List;

public class GroupTab extends BaseTab{
	
	private GroupAdapter groupAdapter;
	private ListView groupListView;
	protected List<EMGroup> grouplist;

	public GroupTab(BaseActivity activity) {
		super(activity);
	}

	@Override
	public View getView() {
		if(content==null){
			content= LayoutInflater.from(mActivity).inflate(R.layout.tab_group, null);
			init();
		}
		return content;
	}

	@Override
	protected void init() {
		groupListView = (ListView)content.findViewById(R.id.group_list);
        
        grouplist = EMGroupManager.getInstance().getAllGroups();
        groupAdapter = new GroupAdapter(mActivity, grouplist);
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
            	// The last position is the create-group entry. Other rows look the group up with
            	// position-1, so row 1 maps to getItem(0).
            	if(position == groupAdapter.getCount()-1){
            		// 新建群聊
            		Intent intent=new Intent(mActivity,NewGroupActivity.class);
            		mActivity.startActivity(intent);
            	}else{
            		// 进入群聊
                    Intent intent = new Intent(mActivity, ChatActivity.class);
                    // it is group chat
                    intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                    intent.putExtra("groupId", ((EMGroup) groupAdapter.getItem(position-1)).getGroupId());
                    mActivity.startActivityForResult(intent, 0);
            	}
            	
            }
        });

        // The click listener reads the groupAdapter field each time it runs, so it always uses
        // whichever adapter is installed, including the one set here or in refresh.
        grouplist = EMGroupManager.getInstance().getAllGroups();
        groupAdapter = new GroupAdapter(mActivity, grouplist);
        groupListView.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * groupListView is set only in init, so getView must have been called before refresh.
	 */
	public void refresh(){
		grouplist = EMGroupManager.getInstance().getAllGroups();
        groupAdapter = new GroupAdapter(mActivity, grouplist);
        groupListView.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();
	}

}
