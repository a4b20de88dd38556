/*
 * Collects form parameters in insertion order; requestTextWithJson then posts them on a new thread
 * and passes the result to the callback on the main thread through a Handler. A non-200 status or
 * an I/O failure becomes an error message instead of a body, and the callback gets either
 * onSuccess with the body or onError with that message.
 */
package com.lorredor.xhttp;

import android.os.Handler;
import android.os.Looper;

import com.lorredor.util.Constant;
import com.lorredor.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单POST请求：在后台线程发送参数(登录后带上session_key)，结果回到主线程交给TextCallback
 */
public class XHttpClient {
	private String url;
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public XHttpClient(String url) {
		this.url = url;
	}

	public void putParam(String key, String value) {
		// Null values are stored as empty strings, so encodeParams never passes null to
		// URLEncoder.
		params.put(key, value == null ? "" : value);
	}

	public void putParam(Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			putParam(entry.getKey(), entry.getValue());
		}
	}

	public void requestTextWithJson(final TextCallback callback) {
		// The session key is read when the request starts, not when the client is built, and a
		// second call simply overwrites the same entry.
		if (!TextUtil.isEmpty(Constant.SESSION_KEY)) {
			params.put("session_key", Constant.SESSION_KEY);
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				String body = null;
				String error;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream output = conn.getOutputStream();
					output.write(encodeParams().getBytes("UTF-8"));
					output.close();
					int code = conn.getResponseCode();
					// Any other status, such as 500, yields an error text that holds the code and
					// leaves the body null.
					if (code == HttpURLConnection.HTTP_OK) {
						body = readText(conn.getInputStream());
						error = null;
					} else {
						error = "服务器错误(" + code + ")";
					}
					conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
					error = "网络连接失败";
				}
				final String result = body;
				final String errorMsg = error;
				// Posting to the main looper lets the callback touch views without switching
				// threads itself.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (errorMsg == null) {
							callback.onSuccess(result);
						} else {
							callback.onError(errorMsg);
						}
					}
				});
			}
		}).start();
	}

	private String encodeParams() throws IOException {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			// For example, a="x y" and b="1&2" encode to a=x+y&b=1%262.
			builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return builder.toString();
	}

	private static String readText(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4 * 1024];
		int length;
		while ((length = input.read(buffer)) != -1) {
			bytes.write(buffer, 0, length);
		}
		input.close();
		// The bytes are gathered before decoding, so a UTF-8 character split across two reads
		// still decodes correctly.
		return bytes.toString("UTF-8");
	}
}
