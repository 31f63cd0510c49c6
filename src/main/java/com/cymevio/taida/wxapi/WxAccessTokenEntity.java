/*
 * Token-exchange response whose openid, unionid and both tokens WXEntryActivity passes on to the
 * third-party login.
 */
package com.cymevio.taida.wxapi;

import com.cymevio.taida.entity.BaseEntity;

public class WxAccessTokenEntity extends BaseEntity {
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String unionid;
}
