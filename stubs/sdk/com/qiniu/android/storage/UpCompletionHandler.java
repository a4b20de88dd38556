// Stand-in for the storage client's upload callback (outside SDK, not shipped here).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
	/** Called on a background thread; response is null when the reply is not JSON. */
	void complete(String key, ResponseInfo info, JSONObject response);
}
