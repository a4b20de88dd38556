// Stand-in for the GalHttpRequest HTTP helper library (outside library, not shipped here).
// A real form POST on a background thread; the callback runs on the main thread.
package com.galhttprequest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class GalHttpRequest {

	public interface GalHttpLoadTextCallBack {
		void textLoaded(String text);

		void failed(String error);
	}

	private final String mUrl;
	private final Map<String, String> mPostValues = new LinkedHashMap<String, String>();

	private GalHttpRequest(String url) {
		mUrl = url;
	}

	public static GalHttpRequest requestWithURL(Context context, String url) {
		return new GalHttpRequest(url);
	}

	public void setPostValueForKey(String key, String value) {
		mPostValues.put(key, value);
	}

	public void startAsynRequestString(final GalHttpLoadTextCallBack callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String text = null;
				String error;
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> entry : mPostValues.entrySet()) {
						if (form.length() > 0) {
							form.append('&');
						}
						form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					int status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						text = new String(in.readAllBytes(), "UTF-8");
						in.close();
					}
					error = "HTTP " + status;
				} catch (Exception e) {
					error = e.toString();
				}
				final String result = text;
				final String reason = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							callBack.textLoaded(result);
						} else {
							callBack.failed(reason);
						}
					}
				});
			}
		}.start();
	}
}
