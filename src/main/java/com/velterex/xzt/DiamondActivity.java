/*
 * Shows the user's diamond balance and a list of recharge packages, and buys a package through
 * WeChat Pay or Alipay. onCreate builds the list, fetches the packages and the balance, then
 * registers a receiver for WeChat results. Tapping a package posts an order for its amount to the
 * order server of the pay way picked in DiamondView. The server's pay_info is either parsed from
 * XML into a WeChat PayReq or handed to the Alipay PayTask on a background thread. Both paths end
 * in onPaySuccess, whose dialog fetches the balance again once confirmed.
 */
package com.velterex.xzt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorredor.model.DiamondPay;
import com.lorredor.pay.PayResult;
import com.lorredor.ui.DiamondAdapter;
import com.lorredor.ui.DiamondView;
import com.lorredor.ui.ToastDialog;
import com.lorredor.util.LogUtility;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DiamondActivity extends BaseActivity {

    private static final String DIAMON_URL = "http://api.app.example/index.php/Api/Withdraw/coin";
    private static final String PAY_LIST_URL = "http://api.app.example/index.php/Api/Recharge/amounts";
    /**
     * Values that DiamondView.getPayway is compared against in submitOrder; any other value sends
     * no order at all.
     */
    public static final int PAY_WAY_WECHAT = 1;
    public static final int PAY_WAY_ZHIFUBAO = 2;

    private static final String WX_ORDER_URL = "http://dev-pay-api.app.example/v1.0/weixin/app/orders";
    private static final String ZHIFUBAO_ORDER_URL = "http://dev-pay-api.app.example/v1.0/alipay/mobile/orders";

    // wechat
    private static final String TAG_PREPAY_ID = "prepayid";
    /**
     * Element names that parseRequest looks for in the WeChat pay_info XML, together with
     * TAG_PREPAY_ID above; each one fills exactly one PayReq field.
     */
    private static final String TAG_PARTERNER_ID = "partnerid";
    private static final String TAG_TIMESTAMP = "timestamp";
    private static final String TAG_NONCESTR = "noncestr";
    private static final String TAG_SIGN = "sign";

    private DiamondView diamondView;
    private DiamondAdapter mAdapter;
    private PayResultReceiver payResultReceiver;

    /**
     * The what codes for messages posted to mHandler; within this class only SDK_PAY_FLAG is ever
     * sent, from the Alipay payment thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Carries Alipay results from the payment thread back to the thread this Handler was created
     * on, the one that built the activity, where toasts and dialogs may be shown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SDK_PAY_FLAG: {
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.getResult();
                // Only the status code decides the branch below; the value returned by getResult()
                // is not used.
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    onPaySuccess();
                } else {
                    // “8000”代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(DiamondActivity.this, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(DiamondActivity.this, "支付失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            // Shows the text carried in msg.obj; nothing in this class posts this message.
            case SDK_CHECK_FLAG: {
                Toast.makeText(DiamondActivity.this, "检查结果为：" + msg.obj,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond);
        // init must run before getCoin because it creates diamondView and mAdapter, which the
        // getPayList and getCoin callbacks write to.
        init();
        getCoin();
        initReceiver();
    }

    /**
     * Registered once in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * since unregisterReceiver throws for a receiver that was never registered.
     */
    private void initReceiver() {
        payResultReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorredor.xzt.wxpay");
        registerReceiver(payResultReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payResultReceiver);
    }

    protected void init() {
        super.init();
        diamondView = new DiamondView(this);
        ListView diamondList = (ListView) findViewById(R.id.diamond_list);
        mAdapter = new DiamondAdapter(this, diamondView.getView());
        diamondList.setAdapter(mAdapter);
        diamondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // the first row is the header view
                if (position != 0) {
                    // List positions run one ahead of adapter indices, so position 3 reads item 2.
                    // The package's payAmount goes out as a decimal string, e.g. 30 becomes "30".
                    DiamondPay pay = (DiamondPay) mAdapter.getItem(position - 1);
                    submitOrder(Integer.toString(pay.payAmount));
                }
            }
        });
        // The packages are fetched only after the adapter is attached, so setData always has a
        // list to fill.
        getPayList();
    }

    /**
     * Expects {"data":[{"diamond":n,"amount":m},...]}. Parsing runs inside the callback and only
     * the finished list is handed to the adapter on the UI thread. A missing key or a non-integer
     * value throws JSONException, which discards the whole list. A network error leaves the list
     * as it was.
     */
    private void getPayList() {
        XHttpClient client = new XHttpClient(PAY_LIST_URL);
        client.requestTextWithJson(new TextCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    JSONArray dataArr = resultJson.getJSONArray("data");
                    int size = dataArr.length();
                    // Declared final so the Runnable can capture it; it is filled completely
                    // before being passed on.
                    final ArrayList<DiamondPay> pays = new ArrayList<DiamondPay>();
                    for (int index = 0; index < size; index++) {
                        JSONObject dataJson = dataArr.getJSONObject(index);
                        DiamondPay pay = new DiamondPay();
                        pay.diamondAmount = dataJson.getInt("diamond");
                        pay.payAmount = dataJson.getInt("amount");
                        pays.add(pay);
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mAdapter.setData(pays);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Routes on whichever pay way is selected in DiamondView at the moment of the tap.
     */
    private void submitOrder(String amount) {
        int payWay = diamondView.getPayway();
        switch (payWay) {
        case PAY_WAY_WECHAT:
            submitWXOrder(amount);
            break;
        case PAY_WAY_ZHIFUBAO:
            submitAliOrder(amount);
            break;
        }
    }

    /**
     * Fetches the diamond balance, stores it in the user data held by mUserManager and shows it.
     * The progress shown here is dismissed in both callbacks. Only a message of "OK" updates
     * anything; any other message, or malformed JSON, leaves the old balance in place without a
     * toast.
     */
    private void getCoin() {
        XHttpClient client = new XHttpClient(DIAMON_URL);
        showProgress();
        client.requestTextWithJson(new TextCallback() {

            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                        try {
                            JSONObject dataJson = new JSONObject(result);
                            String message = dataJson.getString("message");
                            if (message.equals("OK")) {
                                JSONObject contentJson = dataJson
                                        .getJSONObject("data");
                                final int diamond = contentJson.getInt("diamond");
                                // Kept in the shared user data as well as displayed, so the cached
                                // balance matches the number on screen.
                                mUserManager.getUserData().balance = diamond;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        diamondView.setDiamondNum(diamond);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                        showToast("获取钻石失败");
                    }
                });
            }
        });
    }

    /**
     * Creates a WeChat order for amount (a whole number as text) and the current user id. On msg
     * "success", data.pay_info is parsed into a PayReq and sent to WeChat, and a null result shows
     * the order-failed toast. Any other msg, malformed JSON or a network error only dismisses the
     * progress.
     */
    private void submitWXOrder(String amount) {
        XHttpClient client = new XHttpClient(WX_ORDER_URL);
        client.putParam("amount", amount);
        client.putParam("user_id", mUserManager.getUserData().uid);
        showProgress();
        client.requestTextWithJson(new TextCallback() {

            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                        try {
                            JSONObject dataJson = new JSONObject(result);
                            // The order servers report status under "msg" with "success", unlike
                            // the balance endpoint, which uses "message" and "OK".
                            String message = dataJson.getString("msg");
                            if (message.equals("success")) {
                                JSONObject contentJson = dataJson
                                        .getJSONObject("data");
                                String payInfo = contentJson
                                        .getString("pay_info");
                                PayReq request = parseRequest(payInfo);
                                if (request == null) {
                                    showToast("下订单失败");
                                } else {
                                    wxPay(request);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }
        });
    }

    /**
     * Builds the PayReq that WeChat needs from the XML in pay_info. appId and packageValue are
     * fixed here and are not read from the XML. The five elements named by the TAG_ constants fill
     * the remaining fields, matched at any depth. An absent element leaves its field unset, and a
     * parse or read error returns null so the caller can report failure.
     */
    private PayReq parseRequest(String requestStr) {
        PayReq request = new PayReq();
        request.appId = "YOUR_WX_APP_ID";
        request.packageValue = "Sign=WXPay";
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser xmlParser = pullParserFactory.newPullParser();
            InputStream is = new ByteArrayInputStream(requestStr.getBytes());
            xmlParser.setInput(is, "utf-8");
            int eventType = xmlParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Tags are compared by name only. nextText reads the element's text and leaves
                    // the parser on its END_TAG, so the next() below continues after that element.
                    String tag = xmlParser.getName();
                    if (tag.equals(TAG_PARTERNER_ID)) {
                        request.partnerId = xmlParser.nextText();
                    }
                    if (tag.equals(TAG_TIMESTAMP)) {
                        request.timeStamp = xmlParser.nextText();
                    }
                    if (tag.equals(TAG_NONCESTR)) {
                        request.nonceStr = xmlParser.nextText();
                    }
                    if (tag.equals(TAG_SIGN)) {
                        request.sign = xmlParser.nextText();
                    }
                    if (tag.equals(TAG_PREPAY_ID)) {
                        request.prepayId = xmlParser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                // The loop stops at END_DOCUMENT; every other event type is skipped.
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            request = null;
        } catch (IOException e) {
            e.printStackTrace();
            request = null;
        }
        return request;
    }

    /**
     * Same flow as submitWXOrder against the Alipay order server, except that pay_info is passed
     * unchanged to aliPay as the order string.
     */
    private void submitAliOrder(String amount) {
        XHttpClient client = new XHttpClient(ZHIFUBAO_ORDER_URL);
        client.putParam("amount", amount);
        client.putParam("user_id", mUserManager.getUserData().uid);
        showProgress();
        client.requestTextWithJson(new TextCallback() {

            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                        try {
                            JSONObject dataJson = new JSONObject(result);
                            String message = dataJson.getString("msg");
                            if (message.equals("success")) {
                                JSONObject contentJson = dataJson
                                        .getJSONObject("data");
                                String payInfo = contentJson
                                        .getString("pay_info");
                                aliPay(payInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }
        });
    }

    /**
     * The boolean from sendReq is only logged; the payment outcome arrives later as a broadcast
     * handled by PayResultReceiver.
     */
    private void wxPay(PayReq request) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        boolean result = wxApi.sendReq(request);
        LogUtility.LOGI("DiamondActivity", "the result is " + result);
    }

    /**
     * PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread. Its result
     * string reaches mHandler as SDK_PAY_FLAG and is handled on the UI thread.
     */
    private void aliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(DiamondActivity.this);
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Confirming the dialog reloads the balance from the server rather than adding the package's
     * diamonds locally.
     */
    private void onPaySuccess() {
        ToastDialog.showToast(this, "购买钻石成功", new ToastDialog.Callback() {

            @Override
            public void onConfirmed() {
                getCoin();
            }
        });
    }

    /**
     * Reads the int extra pay_result: 0 counts as success, and any other value, including -1 when
     * the extra is missing, shows a failure dialog.
     */
    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int errorCode = intent.getIntExtra("pay_result", -1);
            if (errorCode == 0) {
                onPaySuccess();
            } else {
                ToastDialog.showToast(DiamondActivity.this, "支付失败");
            }
        }

    }
}
