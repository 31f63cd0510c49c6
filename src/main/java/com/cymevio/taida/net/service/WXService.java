/*
 * Declares two OAuth2 requests: exchanging an authorization code for an access token, then
 * fetching user info with an access token and openid, so the exchange must run first.
 */
package com.cymevio.taida.net.service;

import com.cymevio.taida.wxapi.WXUserInfoEntity;
import com.cymevio.taida.wxapi.WxAccessTokenEntity;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface WXService {
    @GET("/oauth2/access_token?&grant_type=authorization_code")
    Observable<WxAccessTokenEntity> getWXAccessToken(
            @Query("appid") String appid,
            @Query("secret") String secret,
            @Query("code") String code
    );

    @GET("/userinfo")
    Observable<WXUserInfoEntity> getWXUserInfo(
            @Query("access_token") String access_token,
            @Query("openid") String openid
    );
}
