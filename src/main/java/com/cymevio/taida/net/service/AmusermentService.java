/*
 * Declares the HTTP calls for voting activities: paged lists of all activities or the user's own,
 * contestant lists and details, sign-up, profile edits, voting and contestant search. Retrofit
 * turns each method into a request. Methods that return an Observable send nothing until something
 * subscribes. Void methods ending in a Callback run asynchronously and hand the parsed body or the
 * error to that callback. The path /activity/{id}/contestant/{user_id} is shared by a GET check, a
 * POST sign-up and a PUT edit, so only the HTTP verb decides the action. Paging uses the query key
 * page-num, written with a hyphen.
 */
package com.cymevio.taida.net.service;

import com.google.gson.JsonObject;
import com.cymevio.taida.entity.amusement.Activity;
import com.cymevio.taida.entity.amusement.AmusementInfo;
import com.cymevio.taida.entity.amusement.Contestants;
import com.cymevio.taida.entity.amusement.Info;
import com.cymevio.taida.entity.amusement.InfoVote;
import com.cymevio.taida.entity.amusement.SearchReslut;
import com.cymevio.taida.entity.amusement.UserSignUp;
import com.cymevio.taida.entity.amusement.UserVoted;
import com.cymevio.taida.entity.amusement.Vote;
import com.cymevio.taida.entity.amusement.VoteContestant;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

/**
 * Has no implementation of its own; Retrofit generates one when the interface is passed to a
 * RestAdapter, and each relative path here is resolved against that adapter's endpoint.
 */
public interface AmusermentService {

    /**
     * 获取全部活动列表
     *
     * @param userId
     * @param pageNum
     * @return
     */
    @GET("/activity/all_activity")
    Observable<AmusementInfo> getAll_activity(@Query("user_id") String userId, @Query("page-num") int pageNum);

    /**
     * 获取个人活动列表
     *
     * @param userId
     * @param pageNum
     * @return
     */
    @GET("/activity/my_activity")
    Observable<AmusementInfo> getMyActivity(@Query("user_id") String userId, @Query("page-num") int pageNum);

    /**
     * 获取投票参赛着列表
     *
     * @param activityId
     * @param userId
     * @param page_num
     * @return
     */
    @GET("/activity/{activity_id}/contestants")
    Observable<VoteContestant> getVoteContestant(@Path("activity_id") Integer activityId,
                                                 @Query("user_id") String userId, @Query("page-num") int page_num);

    /**
     * 查看参赛者详情
     *
     * @param activity_id
     * @param user_id
     * @param contestant_id
     * @param callback
     */
    @GET("/activity/{activity_id}/get_contestant_detail")
    void get_contestant_detail(@Path("activity_id") Integer activity_id, @Query("user_id") String user_id,
                               @Query("contestant_id") String contestant_id, Callback<InfoVote> callback);


    /**
     * The {id} placeholder is filled from activity_id; unlike getVoteContestant, this request
     * carries no user id or page number, only the activity id in the path.
     */
    @GET("/activity/{id}/get_contestants")
    Observable<Contestants> get_contestants(@Path("id") Integer activity_id);

    /**
     * Fetches one activity by its id; because the path value is a boxed Integer, a null id fails
     * the call in Retrofit instead of being sent as part of the URL.
     */
    @GET("/activity/{activity_id}")
    Observable<Activity> getActivityById(@Path("activity_id") Integer activity_id);


    /**
     * 获取投票页面的基本信息
     *
     * @param id
     * @param user_id
     * @return
     */
    @GET("/activity/{activity_id}/get_contestant/{user_id}")
    Observable<InfoVote> getOneActivity(@Path("activity_id") Integer id, @Path("user_id") String user_id);

    /**
     * 判断用户是否参与该活动
     *
     * @param id
     * @param user_id
     * @param callback
     */
    @GET("/activity/{id}/contestant/{user_id}")
    void getUserVoted(@Path("id") String id, @Path("user_id") String user_id, Callback<UserVoted> callback);

    /**
     * 获取个人信息
     *
     * @param id
     * @param user_id
     * @param callback
     */
    @GET("/activity/{id}/get_contestant/{user_id}")
    void getInfo(@Path("id") Integer id, @Path("user_id") String user_id, Callback<Info> callback);

    /**
     * 个人报名
     *
     * @param id
     * @param user_id
     * @param jsonObject
     * @param callback
     */
    @POST("/activity/{id}/contestant/{user_id}")
    void userSingUp(@Path("id") String id, @Path("user_id") String user_id, @Body JsonObject jsonObject,
                    Callback<UserSignUp> callback);

    /**
     * 个人信息修改
     *
     * @param id
     * @param user_id
     * @param jsonObject
     * @param callback
     */
    @PUT("/activity/{id}/contestant/{user_id}")
    void amendUser(@Path("id") String id, @Path("user_id") String user_id, @Body JsonObject jsonObject,
                   Callback<UserSignUp> callback);

    /**
     * 用户投票
     *
     * @param id
     * @param user_id
     * @param contestant_id
     * @param jsonObject
     * @param callback
     */
    @PUT("/activity/{id}/user/{user_id}")
    void userVote(@Path("id") String id, @Path("user_id") String user_id, @Query("contestant_id") String
            contestant_id, @Body JsonObject jsonObject, Callback<Vote> callback);


    /**
     * 查询编号
     */
    @GET("/activity/{id}/get_contestant")
    Observable<SearchReslut> getContestantNum(@Path("id") String id, @Query("number") int number);

    /**
     * 查询用户名
     */
    @GET("/activity/{id}/get_contestant")
    Observable<SearchReslut> getContestantName(@Path("id") Integer id, @Query("name") String name);
}
