// Stand-in for the WeChat SDK's pay response (outside SDK, not shipped here).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
