// Stand-in for the WeChat SDK's request base type (outside SDK, not shipped here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
