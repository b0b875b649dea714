// Stand-in for the WeChat open SDK (billing; not served by any registry): the pay request the app
// fills. Written from the app's callers only.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
