// Stand-in for the IM service SDK's callback of asynchronous calls (com.easemob.EMCallBack); used by login.
// Like every callback of this stand-in it is called directly on the calling thread, before the call returns.
package com.easemob;

public interface EMCallBack {

	public void onSuccess();

	public void onError(String message);
}
