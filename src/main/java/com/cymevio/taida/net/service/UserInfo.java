/*
 * Declares, as a Retrofit interface, the user-account, check-in, follow, festival and
 * league-calendar requests under the /users, /unionclub and /v1 paths; the adapter builds the
 * implementation and each method maps to one HTTP request. Methods with a trailing Callback run
 * asynchronously and hand the parsed entity to that callback. Methods returning an Observable send
 * nothing until subscribed. No state is kept here: every identifier travels as a path segment, a
 * query parameter or a JSON body built by the caller.
 */
package com.cymevio.taida.net.service;

import com.google.gson.JsonObject;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.entity.data.PlayHistory;
import com.cymevio.taida.entity.home.LeagueCalendar_new;
import com.cymevio.taida.entity.user.Festival;
import com.cymevio.taida.entity.user.FestivalRecord;
import com.cymevio.taida.entity.user.LevelEntity;
import com.cymevio.taida.entity.user.MemberCardIntro;
import com.cymevio.taida.entity.user.MemberSignEntity;
import com.cymevio.taida.entity.user.ModificationDataEntity;
import com.cymevio.taida.entity.user.SignRankEntity;
import com.cymevio.taida.entity.user.SignRule;
import com.cymevio.taida.entity.user.SignSuccessEntity;
import com.cymevio.taida.entity.user.UserFollowEntity;
import com.cymevio.taida.entity.user.UserInfoCount;
import com.cymevio.taida.entity.user.UserInfoPhone;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface UserInfo {

    /**
     * The userId replaces the {userId} placeholder URL-encoded, and a null value makes Retrofit
     * reject the call before anything is sent.
     */
    @GET("/users/statistics/{userId}")
    void getUserInfo(@Path("userId") String userId, Callback<UserInfoCount> callback);

    @PUT("/users/completeinfo")
    void putUserInfo(@Body JsonObject map, Callback<ModificationDataEntity> callback);

    /**
     * Reaches a different path from getUserInfo and carries a caller-built body, yet decodes into
     * the same UserInfoCount type.
     */
    @POST("/users/getuserbyid/{userId}")
    void postOtherInfo(@Path("userId") String userId, @Body JsonObject map, Callback<UserInfoCount> callback);

    @POST("/users/getuserbytoken")
    void postUserInfo(@Body JsonObject map, Callback<UserInfoPhone> callback);

    /**
     * Same path as UserService.login; this form takes a JsonObject body and reports through a
     * Callback instead of an Observable.
     */
    @POST("/users/login/{phone}/{password}")
    void postLogin(@Path("phone") String phone,
                   @Path("password") String password,
                   @Body JsonObject map,
                   Callback<BaseEntity<User>> callback);

    /**
     * The returned Observable is cold, so each subscription issues its own GET and resubscribing
     * repeats the request.
     */
    @GET("/users/getFestival/{user_id}")
    Observable<Festival> getFestival(@Path("user_id") String userId);

    /**
     * Both arguments go into the query string, and a null argument is left out of the URL rather
     * than sent empty.
     */
    @GET("/users/getFestivalRecord")
    Observable<FestivalRecord> getFestivalRecord(@Query("user_id")String userId, @Query("getTime")String getTime);

    /**
     * Takes a Map body where most methods here take a JsonObject; the adapter's converter
     * serializes either form into the request body.
     */
    @POST("/users/validatecode/{phone}/{code}")
    void checkVerifyCode(
            @Path("phone") String phone,
            @Path("code") String code,
            @Body Map<String, String> map,
            Callback<BaseEntity> callback);

    @POST("/users/binduser/{mobilenum}/{password}/{smscode}")
    void bindPhone(
            @Path("mobilenum") String mobileNum,
            @Path("password") String password,
            @Path("smscode") String smscode,
            @Body JsonObject map,
            Callback<BaseEntity> callback);

    /**
     * Has the same three path segments as bindPhone but posts to a different endpoint; each
     * segment must be non-null.
     */
    @POST("/users/resetmobile/{mobilenum}/{password}/{smscode}")
    void postRestmonblie(
            @Path("mobilenum") String mobileNum,
            @Path("password") String password,
            @Path("smscode") String smscode,
            @Body JsonObject map,
            Callback<BaseEntity> callback);


    /**
     * Same endpoint as UserService.getVerifyCode, offered here in callback form.
     */
    @POST("/users/sendcode/{phone}")
    void getVerifyCode(
            @Path("phone") String phone,
            @Body Map<String, String> map,
            Callback<BaseEntity> callback);

    /**
     * A null year or month is dropped from the query, so the server receives only the values
     * given.
     */
    @GET("/unionclub/league-match/")
    void getLeagueCalender(@Query("year") Integer year, @Query("month") Integer month,
                           Callback<LeagueCalendar_new> callback);

    //签到
    @POST("/users/signin/{userId}")
    void postSignin(
            @Path("userId") String userId,
            @Body JsonObject map,
            Callback<SignSuccessEntity> callback);

    /**
     * Shares the /users/config/{key} path with getSignRule; this form returns raw JSON, so the
     * caller reads whatever fields that key yields.
     */
    @GET("/users/config/{key}")
    Observable<JsonObject> getUserConfig(@Path("key")String key);


    //关注
    @POST("/v1/group/gateway/user-follows/{user_id}")
    void postUserFollows(
            @Path("user_id") String userId,
            @Body JsonObject map,
            Callback<UserFollowEntity> followEntityCallback);

    //取消关注
    @DELETE("/v1/group/gateway/user-follows/{fans_id}/{user_id}")
    void deleteUserFollows(@Path("fans_id") String fansId,
                           @Path("user_id") String userId,
                           Callback<BaseEntity> baseEntityCallback);


    //获取签到信息
    @GET("/users/getsignins/{userId}/{year}/{mouth}")
    void getSignins(
            @Path("userId") String userId,
            @Path("year") String year,
            @Path("mouth") String mouth,
            Callback<MemberSignEntity> callback);

    //获取签到排行
    @GET("/users/statisticslist/{count}")
    void getStatistics(
            @Path("count") String count,
            Callback<SignRankEntity> callback);

    //获取所有等级
    @GET("/users/levels")
    void getLevels(
            Callback<LevelEntity> callback);

    //获取会员卡介绍
    @GET("/users/club_card")
    void getMemberCardIntro(
            Callback<MemberCardIntro> callback);

    //获取会员数据
    @GET("/users/club_card/{user_id}/{mobileNumber}")
    void getMemberCard(
            @Path("user_id") String userId,
            @Path("mobileNumber") String mobileNumber,
            Callback<UserInfoPhone> callback);

    //获取用户与球员的关系
    @GET("/unionclub/getuserplayerrelation/{user_id}")
    void getPlaysList(
            @Path("user_id") String userId,
            @Query("year") Integer year,
            Callback<PlayHistory> callback);

    //获取签到规则
    @GET("/users/config/{SignRuleText}")
    void getSignRule(@Path("SignRuleText") String SignRuleText,
                     Callback<SignRule> callback);

    /**
     * Overloads the callback getSignins: without the year and mouth segments it targets a shorter
     * path and returns raw JSON through an Observable.
     */
    @GET("/users/getsignins/{userId}")
    Observable<JsonObject> getSignins(@Path("userId") String userId);
}
