// Stand-in for the WeChat open SDK (billing; not served by any registry): the api handle, with
// only the members the app calls. Written from the app's callers only.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(PayReq req);
}
