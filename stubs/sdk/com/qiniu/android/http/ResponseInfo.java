// Stand-in for the storage client's upload result (outside SDK, not shipped here).
package com.qiniu.android.http;

import java.net.HttpURLConnection;

public class ResponseInfo {
	/** The HTTP status, or -1 when the request did not get through. */
	public final int statusCode;

	public ResponseInfo(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isOK() {
		return statusCode == HttpURLConnection.HTTP_OK;
	}
}
