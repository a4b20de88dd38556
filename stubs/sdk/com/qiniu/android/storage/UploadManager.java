// Stand-in for the storage client's uploader (outside SDK; its service cannot be reached from here).
// A real multipart/form-data POST (fields token, key, file) to the storage's upload host, on a
// background thread.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
	private static final String UPLOAD_URL = "http://upload.storage.example/";
	private static final String BOUNDARY = "----upload" + Long.toHexString(System.nanoTime());

	public void put(final File file, final String key, final String token,
			final UpCompletionHandler handler, UploadOptions options) {
		new Thread() {
			@Override
			public void run() {
				int status = -1;
				JSONObject response = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					OutputStream out = conn.getOutputStream();
					writeField(out, "token", token);
					if (key != null) {
						writeField(out, "key", key);
					}
					writePart(out, "form-data; name=\"file\"; filename=\"" + file.getName() + "\"",
							"Content-Type: application/octet-stream\r\n");
					InputStream in = new FileInputStream(file);
					in.transferTo(out);
					in.close();
					out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
					out.close();
					status = conn.getResponseCode();
					InputStream body = status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
					if (body != null) {
						String text = new String(body.readAllBytes(), "UTF-8");
						body.close();
						try {
							response = new JSONObject(text);
						} catch (JSONException e) {
							response = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.complete(key, new ResponseInfo(status), response);
			}
		}.start();
	}

	private static void writeField(OutputStream out, String name, String value) throws Exception {
		writePart(out, "form-data; name=\"" + name + "\"", "");
		out.write(value.getBytes("UTF-8"));
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static void writePart(OutputStream out, String disposition, String headers) throws Exception {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: " + disposition + "\r\n" + headers + "\r\n")
				.getBytes("UTF-8"));
	}
}
