/*
 * Shows the blocked-users list fetched through BlackController, and opens SpaceActivity for a
 * tapped user, passing the user's id as the "userId" extra. The progress dialog appears when
 * loading starts and is dismissed on the UI thread whether the fetch succeeds or fails; a failure
 * message is shown as a toast.
 */
package com.velterex.xzt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorredor.controller.BaseController;
import com.lorredor.controller.BlackController;
import com.lorredor.model.ChatUser;
import com.lorredor.ui.ChatUserAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackActivity extends BaseActivity {
  private ChatUserAdapter mAdapter;
  private BlackController mController;
  private static final String BLOCK_URL = "http://api.example/index.php/Api/Blacklist/blockedUsers"; // 获取黑名单列表

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_black);
    init();
  }

  /**
   * Runs after setContentView so that the base init and the list lookup find their views.
   */
  protected void init() {
    super.init();
    mController = new BlackController(BLOCK_URL, this);
    ListView blackList = (ListView) findViewById(R.id.black_list);
    mAdapter = new ChatUserAdapter(this, null);
    blackList.setAdapter(mAdapter);
    blackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        ChatUser user = (ChatUser) mAdapter.getItem(position);
        Intent intent = new Intent();
        intent.setClass(BlackActivity.this, SpaceActivity.class);
        intent.putExtra("userId", user.getId());
        startActivity(intent);
      }
    });
    getData();
  }

  /**
   * Requests the list with an empty parameter map; the adapter is updated inside runOnUiThread
   * because the update changes views.
   */
  private void getData() {
    showProgress();
    Map<String,String> params = new HashMap<String,String>();
    mController.getAsynData(params,new BaseController.Callback<ChatUser>() {
      @Override
      public void onSuccess(List<ChatUser> data) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissProgress();
            mAdapter.setData(data);
          }
        });
      }

      // Single-item results are ignored; this screen uses only the list callback.
      @Override
      public void onSuccess(ChatUser data) {
        
      }

      @Override
      public void onFailed(final String msg) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissProgress();
            showToast(msg);
          }
        });
      }});
  }
}
