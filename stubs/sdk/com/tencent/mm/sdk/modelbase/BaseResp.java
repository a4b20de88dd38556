// Stand-in for the WeChat SDK's response base type (outside SDK, not shipped here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/** 0 means done; -2 means the user cancelled. */
	public int errCode;
}
