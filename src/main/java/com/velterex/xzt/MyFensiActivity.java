/*
 * Fetches the users returned by the findByFans endpoint and lists them as ChatUser rows. The flow
 * is onCreate, then setContentView, then init, which creates the FensiController and the adapter,
 * attaches a tap handler and calls getData. The request callback hides the progress indicator on
 * the UI thread and then loads the list or shows the failure message. A tapped row launches
 * SpaceActivity with that user's id.
 */
package com.velterex.xzt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorredor.controller.BaseController;
import com.lorredor.controller.FensiController;
import com.lorredor.model.ChatUser;
import com.lorredor.ui.ChatUserAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFensiActivity extends BaseActivity {

    /**
     * The endpoint is handed to FensiController; the request carries an empty parameter map.
     */
    private static final String FENSI_URL =
            "http://api.example/index.php/Api/User/findByFans";
    private FensiController mController;
    private ChatUserAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fensi);

        // The view lookups in init depend on the layout being set first.
        init();
    }

    @Override
    protected void init() {
        super.init();

        mController = new FensiController(FENSI_URL, this);

        ListView fensiList = (ListView) findViewById(R.id.fensi_list);
        // The adapter is created with null data and receives the list only when the request
        // succeeds.
        mAdapter = new ChatUserAdapter(this, null);
        fensiList.setAdapter(mAdapter);
        fensiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is resolved through the adapter, so the tapped row and the opened
                // user always agree.
                ChatUser user = (ChatUser) mAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(MyFensiActivity.this, SpaceActivity.class);
                // SpaceActivity receives the id under the "userId" extra.
                intent.putExtra("userId", user.getId());
                startActivity(intent);
            }
        });

        getData();
    }

    private void getData() {
        // Both onSuccess(List) and onFailed call dismissProgress, so the indicator shown here is
        // cleared on either outcome.
        showProgress();

        Map<String, String> params = new HashMap<String, String>();
        mController.getAsynData(params, new BaseController.Callback<ChatUser>() {
            @Override
            public void onSuccess(final List<ChatUser> data) {
                // The adapter update is posted with runOnUiThread, so views are touched only on
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        mAdapter.setData(data);
                    }
                });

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
            }

            // Unused overload; this screen only consumes the list form of the result.
            @Override
            public void onSuccess(ChatUser data) {

            }
        });
    }
}
