/*
 * Screen for adding a bank card. On start it fetches the banks the server accepts and builds a
 * picker dialog from them. Choosing an entry stores it as currentBank and shows its name. The add
 * button validates the name, account and bank, then posts them, and when the server answers "OK"
 * it returns RESULT_OK to the caller and closes. Replies are JSON whose "message" field is "OK" on
 * success and otherwise holds the text shown to the user.
 */
package com.velterex.xzt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorredor.ui.Item;
import com.lorredor.ui.ItemDialog;
import com.lorredor.util.TextUtil;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankActivity extends BaseActivity implements View.OnClickListener {

  private static final String ADD_BANK_URL = "http://api.example/index.php/Api/BankCard/add";
  private static final String AVLIABLE_BANK_URL = "http://api.example/index.php/Api/BankCard/banks";

  private EditText accountTxt;
  private EditText nameTxt;
  private TextView bankTxt;
  /**
   * Null until the bank list has loaded, so the picker button does nothing before then.
   */
  private ItemDialog bankDialog;
  /**
   * Bank picked in the dialog; its tag is sent as the bank parameter, and while it is null
   * submission is blocked.
   */
  private Item currentBank;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_bank);
    init();
  }

  /**
   * Must run after setContentView, since both this and the base init look up views from the
   * layout.
   */
  protected void init() {
    super.init();
    accountTxt = (EditText) findViewById(R.id.account_txt);
    nameTxt = (EditText) findViewById(R.id.name_txt);
    bankTxt = (TextView) findViewById(R.id.bank_txt);
    LinearLayout bankBtn = (LinearLayout) findViewById(R.id.bank_btn);
    Button addBtn = (Button) findViewById(R.id.add_btn);
    addBtn.setOnClickListener(this);
    bankBtn.setOnClickListener(this);
    getAvaliableBank();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.bank_btn:
      if (bankDialog != null) {
        bankDialog.show();
      }
      break;
    case R.id.add_btn:
      if (validateData()) {
        addBank();
      }
      break;
    }
  }

  /**
   * Checks the name, then the account, then the bank, and shows a toast for the first one missing;
   * returns true only when all three are present.
   */
  private boolean validateData() {
    boolean status = false;
    String name = nameTxt.getText().toString();
    String account = accountTxt.getText().toString();
    if (TextUtil.isEmpty(name)) {
      Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
    } else if (TextUtil.isEmpty(account)) {
      Toast.makeText(this, "请输入账户", Toast.LENGTH_SHORT).show();
    } else if (currentBank == null) {
      Toast.makeText(this, "请选择银行", Toast.LENGTH_SHORT).show();
    } else {
      status = true;
    }
    return status;
  }

  /**
   * Sends realname, bank (the picked item's tag) and card_number in one request and shows the
   * progress dialog until a reply arrives.
   */
  private void addBank() {
    String name = nameTxt.getText().toString().trim();
    String account = accountTxt.getText().toString().trim();
    XHttpClient client = new XHttpClient(ADD_BANK_URL);
    Map<String, String> params = new HashMap<String, String>();
    params.put("realname", name);
    params.put("bank", currentBank.tag);
    params.put("card_number", account);
    client.putParam(params);
    showProgress();
    client.requestTextWithJson(new TextCallback() {
      public void onSuccess(String result) {
        try {
          JSONObject dataJson = new JSONObject(result);
          String msgStr = dataJson.getString("message");
          // The success steps are posted to the UI thread because they dismiss the dialog, show a
          // toast and finish the activity; RESULT_OK lets the caller reload its list.
          if (msgStr.equals("OK")) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                dismissProgress();
                showToast("添加银行卡成功");
                setResult(Activity.RESULT_OK);
                finish();
              }
            });
          } else {
            dismissProgress();
            showToast(msgStr);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          dismissProgress();
          showToast("添加银行卡失败");
        }
      }

      @Override
      public void onError(String error) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissProgress();
            showToast("添加银行卡失败");
          }
        });
      }
    });
  }

  /**
   * Requests the banks and turns the "data" object into Items: each key becomes the tag and its
   * value the name, so {"A":"Bank A"} yields one Item with tag A and name Bank A.
   */
  private void getAvaliableBank() {
    XHttpClient client = new XHttpClient(AVLIABLE_BANK_URL);
    showProgress();
    client.requestTextWithJson(new TextCallback() {
      public void onSuccess(String result) {
        try {
          JSONObject dataJson = new JSONObject(result);
          String msgStr = dataJson.getString("message");
          if (msgStr.equals("OK")) {
            dataJson = dataJson.getJSONObject("data");
            final ArrayList<Item> banks = new ArrayList<Item>();
            Iterator<String> keys = dataJson.keys();
            while (keys.hasNext()) {
              String key = keys.next();
              Item item = new Item();
              item.tag = key;
              item.name = dataJson.getString(key);
              banks.add(item);
            }
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // The dialog is created only here, on the UI thread, after a successful reply.
                initBankList(banks);
                dismissProgress();
              }
            });
          } else {
            dismissProgress();
            showToast(msgStr);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          dismissProgress();
        }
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
   * Builds a new dialog on each call; picking an item updates both currentBank and the visible
   * bank label.
   */
  private void initBankList(ArrayList<Item> banks) {
    bankDialog = new ItemDialog(this);
    bankDialog.setData(banks);
    bankDialog.setOnDataClickListener(new ItemDialog.OnDataClickListener() {

      @Override
      public void onDataClick(Item data) {
        currentBank = data;
        bankTxt.setText(data.name);
      }
    });
  }

}
