package com.cymevio.taida.alipay;

import android.app.Activity;

import com.cymevio.taida.entity.mall.APay;

/**
 * Stand-in for the Alipay SDK behind the app's Alipay wrapper: the Alipay client is not served by
 * any registry and pays nothing here. pay() starts no payment and reports it as not made through
 * onPayFailed, on the main thread, where the SDK's result would arrive.
 */
public class Alipay {

    private final Activity activity;
    private OnAlipayListener onAlipayListener;

    public Alipay(Activity activity) {
        this.activity = activity;
    }

    public void setOnAlipayListener(OnAlipayListener onAlipayListener) {
        this.onAlipayListener = onAlipayListener;
    }

    /**
     * The order's signed parameters would go to the Alipay client; the stand-in has none, so the
     * payment is reported as not made.
     */
    public void pay(final APay aPay) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onAlipayListener != null) {
                    onAlipayListener.onPayFailed("Alipay is not available: order " + (aPay == null ? null : aPay.out_trade_no) + " not paid");
                }
            }
        });
    }

    public interface OnAlipayListener {
        void onPaySuccess();

        void onResultConfirming();

        void onPayFailed(String cause);
    }
}
