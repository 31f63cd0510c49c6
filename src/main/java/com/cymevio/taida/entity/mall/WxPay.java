/*
 * Holds a code and the WeChat pay parameters: partner, nonce, timestamp, prepay id, sign and app
 * id.
 */
package com.cymevio.taida.entity.mall;

/**
 *  微信支付的实体类
 */
public class WxPay {

    public String partnerid;
    public int code;
    public String noncestr;
    public String timestamp;
    public String prepayid;
    public String sign;
    public String appid;

}
