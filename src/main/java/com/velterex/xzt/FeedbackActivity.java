/*
 * Reads the feedback text and refuses empty input with a toast; otherwise it posts the text as the
 * content parameter through XHttpClient, with the loading dialog shown until the reply arrives. A
 * reply whose message field is OK closes the screen, and any other message is shown as a toast.
 */
package com.velterex.xzt;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorredor.util.TextUtil;
import com.lorredor.xhttp.TextCallback;
import com.lorredor.xhttp.XHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's feedback text to the server.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private static final String FEEDBACK_URL = "http://api.example/index.php/Api/Feedback/add";

	private EditText contentEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init("意见反馈");
		contentEdt = (EditText) findViewById(R.id.description_edt);
		TextView submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			String content = contentEdt.getText().toString().trim();
			if (TextUtil.isEmpty(content)) {
				showToast("请输入反馈内容");
			} else {
				submit(content);
			}
			break;
		}
	}

	private void submit(String content) {
		XHttpClient client = new XHttpClient(FEEDBACK_URL);
		client.putParam("content", content);
		showProgress();
		client.requestTextWithJson(new TextCallback() {

			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed before parsing, so a malformed reply, or one
						// without a message field, only prints a stack trace and leaves the screen
						// open with no toast.
						dismissProgress();
						try {
							JSONObject json = new JSONObject(result);
							String msg = json.getString("message");
							if (msg.equals("OK")) {
								showToast("提交成功");
								finish();
							} else {
								showToast(msg);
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
						// Network and server errors share one toast; the error text from
						// XHttpClient is not shown.
						dismissProgress();
						showToast("提交失败");
					}
				});
			}
		});
	}
}
