/*
 * Shows the withdrawal records and the current balance on one screen. init creates a ProfitView,
 * passes its view into the WithdrawRecordAdapter, and then starts two independent requests.
 * getData pages through records with last_id and count and passes each page to the adapter's
 * addData. getBalance uses XHttpClient directly, parses the JSON reply and pushes the amount into
 * profitView on the UI thread.
 */
package com.velterex.xzt;

import android.os.Bundle;
import android.widget.ListView;

import com.lorredor.controller.BaseController;
import com.lorredor.controller.WithDrawRecordController;
import com.lorredor.model.WithDraw;
import com.lorredor.ui.ProfitView;
import com.lorredor.ui.WithdrawRecordAdapter;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfitActivity extends BaseActivity {

    private static final String BALANCE_URL =
            "http://api.example/index.php/Api/Withdraw/amount";

    private static final String RECORD_URL =
            "http://api.example/index.php/Api/Withdraw/userWithdrawList";

    /**
     * This is the page size, sent as the "count" parameter of each record request.
     */
    private static final int EVERY_PAGE_AMOUNT = 10;

    private WithdrawRecordAdapter mAdapter;
    private WithDrawRecordController mController;
    private ProfitView profitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit);

        init();
    }

    @Override
    protected void init() {
        super.init();

        // ProfitView is built before the adapter because the adapter takes its view.
        profitView = new ProfitView(this);
        ListView withDrawList = (ListView) findViewById(R.id.record_list);
        mAdapter = new WithdrawRecordAdapter(this, profitView.getView());
        withDrawList.setAdapter(mAdapter);
        mController = new WithDrawRecordController(RECORD_URL, this);
        // "0" is passed as last_id for the first page, and the balance is requested separately and
        // alongside it.
        getData("0");
        getBalance();
    }

    /**
     * For example, getData("0") sends last_id=0 and count=10.
     */
    private void getData(String lastId) {
        showProgress();

        Map<String, String> params = new HashMap<String, String>();
        params.put("last_id", lastId);
        params.put("count", Integer.toString(EVERY_PAGE_AMOUNT));

        mController.getAsynData(params,
                new BaseController.Callback<WithDraw>() {
                    @Override
                    public void onSuccess(final List<WithDraw> data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                // Each page is passed to addData rather than setData.
                                mAdapter.addData(data);
                            }
                        });

                    }

                    @Override
                    public void onFailed(String msg) {
                        dismissProgress();
                        showToast(msg);
                    }

                    // This overload is unused because the record request is handled through the
                    // list result.
                    @Override
                    public void onSuccess(WithDraw data) {

                    }
                });
    }

    /**
     * The balance call goes through XHttpClient instead of a controller and does not call
     * showProgress.
     */
    private void getBalance() {
        XHttpClient client = new XHttpClient(BALANCE_URL);
        client.requestTextWithJson(new TextCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply is expected to have the form {"message": ..., "data": {"amount":
                    // ...}}.
                    JSONObject dataJson = new JSONObject(result);
                    String msg = dataJson.getString("message");
                    // Any message other than "OK" is shown as a toast, and the amount is not read.
                    if (!msg.equals("OK")) {
                        showToast(msg);
                        return;
                    }

                    // The amount is kept as the server's string and made final so the Runnable can
                    // use it.
                    final String amount = dataJson.getJSONObject("data").getString("amount");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            profitView.update(amount);
                        }
                    });

                } catch (JSONException e) {
                    // When the JSON does not parse, the balance display is left unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // A network error shows a fixed message and leaves the displayed balance as it
                // was.
                showToast("获取余额失败");
            }
        });
    }
}
