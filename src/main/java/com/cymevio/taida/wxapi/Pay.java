/*
 * Holds payment parameters as public string fields with no behavior; prepay-style fields (appid,
 * partnerid, prepayid, noncestr, timestamp, sign) and order-style fields (out_trade_no, subject,
 * total_fee, notify_url) sit side by side.
 */
package com.cymevio.taida.wxapi;

public class Pay {
    public String appid;
    public String partnerid;
    public String sign;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String partner;
    public String seller_id;
    public String out_trade_no;
    public String subject;
    public String body;
    public String total_fee;
    public String notify_url;
    public String it_b_pay;
    public String payment_type;
    public String sign_type;
}
