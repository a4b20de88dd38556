/*
 * Lists the user's bank cards and lets the user pick, delete or add one. Tapping a card returns
 * its account number and id to the calling activity under KEY_ACCOUNT and KEY_ACCOUNT_ID, then
 * closes the screen. A long press asks for confirmation and then deletes the card on the server.
 * The add button opens AddBankActivity for a result, and any RESULT_OK that comes back reloads the
 * list through BankContoller.
 */
package com.velterex.xzt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorredor.controller.BankContoller;
import com.lorredor.controller.BaseController;
import com.lorredor.model.Bank;
import com.lorredor.ui.BankAdapter;
import com.lorredor.ui.ToastDialog;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankActivity extends BaseActivity implements View.OnClickListener {

  private static final int REQUEST_CODE_ADD = 1;
  private static final String DELETE_URL = "http://api.example/index.php/Api/BankCard/delete";
  /**
   * Intent extra keys under which the picked card is returned to the caller.
   */
  public static final String KEY_ACCOUNT = "account";
  public static final String KEY_ACCOUNT_ID = "account_id";

  private static final String BANK_URL = "http://api.example/index.php/Api/BankCard/bankCards";
  private BankAdapter mAdapter;
  private BankContoller mContoller;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bank);
    init();
  }

  protected void init() {
    super.init();
    TextView addBtn = (TextView) findViewById(R.id.add_btn);
    addBtn.setOnClickListener(this);
    mAdapter = new BankAdapter(this);
    mContoller = new BankContoller(BANK_URL, this);
    ListView bankList = (ListView) findViewById(R.id.bank_list);
    bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        Bank item = (Bank) mAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra(KEY_ACCOUNT, item.accountNo);
        intent.putExtra(KEY_ACCOUNT_ID, item.id);
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });
    bankList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view,
          int position, long id) {
        final Bank item = (Bank) mAdapter.getItem(position);
        showDeleteAlert(item);
        // Returning true consumes the long press, so the item click that would pick the card and
        // finish does not also fire.
        return true;
      }
    });
    bankList.setAdapter(mAdapter);
    getData();
  }

  private void showDeleteAlert(final Bank bank) {
    ToastDialog.showToast(this, "您确定要删除" + bank.bankName +"吗?",
        new ToastDialog.Callback() {

          @Override
          public void onConfirmed() {
            // Deletion happens only after the user confirms in the dialog.
            deleteBank(bank.id);
          }
        });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only resultCode is checked, so any child activity that returns RESULT_OK triggers a reload;
    // AddBankActivity sets it after a successful add.
    if (resultCode == Activity.RESULT_OK) {
      getData();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.add_btn:
      Intent intent = new Intent();
      intent.setClass(this, AddBankActivity.class);
      startActivityForResult(intent, REQUEST_CODE_ADD);
      break;
    }
  }

  /**
   * Posts the card id to the delete endpoint. The reply is parsed on the UI thread, and on "OK"
   * the list is fetched again so the removed card disappears.
   */
  private void deleteBank(String id) {
    XHttpClient client = new XHttpClient(DELETE_URL);
    client.putParam("id", id);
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
              String msgStr = dataJson.getString("message");
              if (msgStr.equals("OK")) {
                showToast("删除银行卡成功");
                getData();
              } else {
                showToast(msgStr);
              }
            } catch (JSONException e) {
              e.printStackTrace();
              showToast("删除银行卡失败");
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
            showToast("删除银行卡失败");
          }
        });
      }
    });
  }

  /**
   * Fetches the cards with no request parameters and swaps them into the adapter on the UI thread;
   * on failure it shows the controller's message.
   */
  private void getData() {
    Map<String, String> params = new HashMap<String, String>();
    mContoller.getAsynData(params, new BaseController.Callback<Bank>() {

      @Override
      public void onSuccess(List<Bank> data) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mAdapter.setData(data);
            dismissProgress();
          }
        });
      }

      // The single-item callback does nothing; only the list result updates the screen.
      @Override
      public void onSuccess(Bank data) {

      }

      @Override
      public void onFailed(final String msg) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showToast(msg);
            dismissProgress();
          }
        });
      }

    });
  }
}
