package com.cymevio.taida.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cymevio.taida.entity.mall.APay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app's wrapper around the Alipay client: the order string is built from the server's APay
 * (its signed parameters), PayTask.pay runs off the main thread, and its resultStatus comes back
 * to the listener on the main thread: 9000 paid, 8000 being confirmed, anything else failed.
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

    public void pay(final APay aPay) {
        final String orderInfo = orderInfo(aPay);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay client answers.
                final String result = new PayTask(activity).pay(orderInfo, true);
                final String status = value(result, "resultStatus");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onAlipayListener == null) {
                            return;
                        }
                        if ("9000".equals(status)) {
                            onAlipayListener.onPaySuccess();
                        } else if ("8000".equals(status)) {
                            onAlipayListener.onResultConfirming();
                        } else {
                            onAlipayListener.onPayFailed(value(result, "memo"));
                        }
                    }
                });
            }
        }).start();
    }

    /** key="value" pairs joined with "&", the signature (URL-encoded) and its type last. */
    static String orderInfo(APay aPay) {
        StringBuilder sb = new StringBuilder();
        append(sb, "partner", aPay.partner);
        append(sb, "seller_id", aPay.seller_id);
        append(sb, "out_trade_no", aPay.out_trade_no);
        append(sb, "subject", aPay.subject);
        append(sb, "body", aPay.body);
        append(sb, "total_fee", String.valueOf(aPay.total_fee));
        append(sb, "notify_url", aPay.notify_url);
        append(sb, "service", aPay.service);
        append(sb, "payment_type", aPay.payment_type);
        append(sb, "_input_charset", aPay._input_charset);
        append(sb, "it_b_pay", aPay.it_b_pay);
        if (!TextUtils.isEmpty(aPay.sign)) {
            try {
                append(sb, "sign", URLEncoder.encode(aPay.sign, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            append(sb, "sign_type", aPay.sign_type);
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(key).append("=\"").append(value).append('"');
    }

    /** The value of key={value} in the client's result string, or null. */
    private static String value(String result, String key) {
        if (result == null) {
            return null;
        }
        for (String part : result.split(";")) {
            if (part.startsWith(key + "={")) {
                return part.substring(key.length() + 2, part.lastIndexOf('}'));
            }
        }
        return null;
    }

    public interface OnAlipayListener {
        void onPaySuccess();

        void onResultConfirming();

        void onPayFailed(String cause);
    }
}
