/*
 * Creates a group from the form when save is pressed. The name is trimmed and must not be empty.
 * The description is trimmed and passed as is, even when blank. The success toast and finish come
 * straight after the createGroup call, on the click's thread.
 */
package com.lorredor.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.easemob.chat.EMGroupManager;
import com.lorredor.util.TextUtil;
import com.velterex.xzt.BaseActivity;
import com.velterex.xzt.R;

/**
 * Creates a group from a name (required) and a description.
 */
public class NewGroupActivity extends BaseActivity implements View.OnClickListener {

	private EditText groupNameEdt;
	private EditText introductionEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		init("新建群聊");

		groupNameEdt = (EditText) findViewById(R.id.edit_group_name);
		introductionEdt = (EditText) findViewById(R.id.edit_group_introduction);
		findViewById(R.id.save_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			// Trimming means a name of only spaces counts as empty.
			String name = groupNameEdt.getText().toString().trim();
			if (TextUtil.isEmpty(name)) {
				showToast("群组名称不能为空");
				break;
			}
			EMGroupManager.getInstance().createGroup(name, introductionEdt.getText().toString().trim());
			showToast("创建群聊成功");
			finish();
			break;
		}
	}
}
