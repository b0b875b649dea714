// Stand-in for the Alipay payment SDK (billing; not served by any registry): PayTask as the app
// calls it. No payment is ever made: pay answers "user cancelled". Written from the app's callers only.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Always answers unpaid, in the resultStatus={..};memo={..};result={..} form:
     * status 6001 (user cancelled), never 9000 (paid) or 8000 (being confirmed).
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
