/*
 * Has no fields, so only the type of an instance carries meaning.
 */
package com.cymevio.taida.entity.mall;

/**
 * 用于通知支付成功
 */
public class WechatPaySuccessEvent {
     public WechatPaySuccessEvent() {

    }
}
