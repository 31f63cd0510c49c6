/*
 * Declares registration, login, token, integral, system-message, feedback and player-follow
 * requests for Retrofit. Every method returns an rx Observable, so no request goes out until a
 * subscriber attaches. Several paths match callback methods in UserInfo, so the same server call
 * is available in reactive or callback style. Credentials, codes and ids go into path segments,
 * four integral calls add an appId header, and other data travels in a Map or JsonObject body.
 */
package com.cymevio.taida.net.service;

import com.google.gson.JsonObject;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.LoginEntity;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.entity.circle.Notice;
import com.cymevio.taida.entity.circle.SystemInfo;
import com.cymevio.taida.entity.user.Integral;
import com.cymevio.taida.entity.user.IntegralDetail;
import com.cymevio.taida.entity.user.IntegralNotices;
import com.cymevio.taida.entity.user.IntegralReward;
import com.cymevio.taida.entity.user.IntegralRule;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface UserService {

    /**
     * The response is typed BaseEntity<LoginEntity>, whereas login yields BaseEntity<User>.
     */
    @POST("/users/register/{phone}/{password}/{code}")
    Observable<BaseEntity<LoginEntity>> register(
            @Path("phone") String phone,
            @Path("password") String password,
            @Path("code") String code,
            @Body Map<String, String> map);

    @POST("/users/resetpassword/{phone}/{password}/{code}")
    Observable<BaseEntity> resetPassword(
            @Path("phone") String phone,
            @Path("password") String password,
            @Path("code") String code,
            @Body Map<String, String> map);

    /**
     * Posts to the same path as UserInfo.postLogin, but with a Map body and an Observable result.
     */
    @POST("/users/login/{phone}/{password}")
    Observable<BaseEntity<User>> login(
            @Path("phone") String phone,
            @Path("password") String password,
            @Body Map<String, String> map);

    @POST("/users/sendcode/{phone}")
    Observable<BaseEntity> getVerifyCode(
            @Path("phone") String phone,
            @Body Map<String, String> map);

    /**
     * All five values are path segments, so each must be non-null; Retrofit URL-encodes them, so a
     * '/' inside a token becomes %2F instead of splitting the path.
     */
    @POST("/users/authorizedlogin/v2/{authorizedtypeid}/{openid}/{unionid}/{accesstoken}/{refreshtoken}")
    Observable<BaseEntity<User>> loginByThirdParty(
            @Path("authorizedtypeid") String authorizedtypeid,
            @Path("openid") String openid,
            @Path("unionid") String unionid,
            @Path("accesstoken") String accesstoken,
            @Path("refreshtoken") String refreshtoken,
            @Body Map<String, String> map);

    @POST("/users/validatemobile/{phone}")
    Observable<BaseEntity> validateMobile(
            @Path("phone") String phone,
            @Body Map<String, String> map);

    @POST("/users/validatecode/{phone}/{code}")
    Observable<BaseEntity> checkVerifyCode(@Path("phone") String phone,
                                           @Path("code") String code,
                                           @Body Map<String, String> map);

    /**
     * checkToken, logout and tokenLogin have no path placeholders, so the Map body carries all of
     * their data.
     */
    @POST("/users/validatetoken")
    Observable<BaseEntity> checkToken(
            @Body Map<String, String> map);

    @POST("/users/logout")
    Observable<BaseEntity> logout(
            @Body Map<String, String> map);

    @POST("/users/tokenlogin")
    Observable<BaseEntity> tokenLogin(
            @Body Map<String, String> map);

    /**
     * appId is sent as an HTTP header and userId as a query parameter; appId is a String here but
     * an Integer in getIntegralDetail and getReward, and both are sent as their text form.
     */
    @GET("/users/integral/get")
    Observable<Integral> getInteral(
            @Header("appId") String appId,
            @Query("userId") String userId
    );

    @GET("/users/integral/notice")
    Observable<IntegralNotices> getIntegralNotice(
            @Header("appId") String appId,
            @Query("userId") String userId
    );

    /**
     * Query parameters are appended in declaration order, so userId u1, pageIndex 2 and pageSize
     * 20 give ?userId=u1&pageIndex=2&pageSize=20.
     */
    @GET("/users/integral/getDetail")
    Observable<IntegralDetail> getIntegralDetail(
            @Header("appId") Integer appId,
            @Query("userId") String userId,
            @Query("pageIndex") String pageIndex,
            @Query("pageSize") String pageSize
    );

    /**
     * TaskId is an Integer query value, and a null TaskId leaves it out of the URL.
     */
    @GET("/users/integral/getReward")
    Observable<IntegralReward> getReward(
            @Header("appId") Integer appId,
            @Query("userId") String userId,
            @Query("TaskId") Integer TaskId
    );

    @GET("/users/integral/rule")
    Observable<IntegralRule> getIntegralRule();

    @GET("/users/user-swap-id/{user_id}")
    Observable<JsonObject> changeUserId(@Path("user_id") String id);

    /**
     * method and timestamp are optional in practice, because a null for either one is omitted from
     * the query string.
     */
    @GET("/users/message/system/{user_id}")
    Observable<SystemInfo> getUserSyetemInfo(@Path("user_id") String userId,
                                             @Query("method") String method,
                                             @Query("timestamp") Long timestamp);

    @PUT("/users/message/system/{user_id}")
    Observable<Notice> putSyetemInfo(@Path("user_id") String userId,
                                     @Body JsonObject map);

    /**
     * The path puts notice_id before user_id while the parameters come in the opposite order;
     * Retrofit matches by name, so notice 7 for user u1 yields /users/message/system/7/u1.
     */
    @POST("/users/message/system/{notice_id}/{user_id}")
    Observable<Notice> postSystemInfo(@Path("user_id") String userId,
                                      @Path("notice_id") long notice_id,
                                      @Query("action") String action);

    //反馈意见
    @POST("/users/sendfeedback/")
    Observable<BaseEntity> sendFeedBack(@Body Map<String, String> map);

    /**
     * 关注球员
     */
    @POST("/unionclub/attentionplayer/{user_id}/{playerID}")
    Observable<BaseEntity> followPlayer(@Path("user_id") String user_id,
                                        @Path("playerID") Integer playerID, @Body Map<String,Object> map);

    /**
     * 取消关注球员
     */
    @POST("/unionclub/cancelattentionplayer/{user_id}/{playerID}")
    Observable<BaseEntity> cancelFollowPlayer(@Path("user_id") String user_id,
                                              @Path("playerID") Integer playerID, @Body Map<String,Object> map);
}
