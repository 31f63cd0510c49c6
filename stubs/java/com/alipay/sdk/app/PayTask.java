// Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk.app, not served by any registry). No payment is
// made: pay() reaches no Alipay app or server and answers the SDK's result string for a payment that failed
// (resultStatus 4000), after checking that it got an order string.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** The SDK's call: blocks while the payment runs (so never on the main thread) and answers its result string. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (orderInfo == null || orderInfo.isEmpty()) {
            return "resultStatus={4001};memo={参数错误};result={}";
        }
        return "resultStatus={4000};memo={支付宝客户端不可用，订单未支付};result={}";
    }

    public String getVersion() {
        return "stand-in";
    }
}
