/*
 * Holds the values returned for an Alipay signature request. Every order parameter is a String
 * except code, an int, and total_fee, a double amount.
 */
package com.cymevio.taida.entity.mall;

/**
 * 获取支付宝支付签名的实体类
 */
public class APay {
    public int code;
    public String sign;
    public String body;
    public String out_trade_no;
    public String subject;
    public String payment_type;
    public String seller_id;
    public String notify_url;
    public String service;
    public String _input_charset;
    public String partner;
    public String sign_type;
    public String it_b_pay;
    public double total_fee;
}
