/*
 * Declares the message inbox calls for one user: paged lists of posts that mention the user and of
 * comments on the user's posts, and a POST for each list that marks all its messages read. Every
 * method is void with a trailing Callback, so Retrofit sends it asynchronously and reports the
 * result there.
 */
package com.cymevio.taida.net.service;

import com.google.gson.JsonObject;
import com.cymevio.taida.entity.notification.AppointEntity;
import com.cymevio.taida.entity.notification.ReplyEntity;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * page_num is a String here, unlike the int page numbers in the other services; a null value drops
 * page-num from the query.
 */
public interface NotificationService {

    /**
     * 获取@我列表
     *
     * @param uid
     * @param callback
     */
    @GET("/v1/group/gateway/message/at-me/{user_id}")
    void getAppoint(@Path("user_id") String uid, @Query("page-num") String page_num, Callback<AppointEntity> callback);

    /**
     * 获取评论我列表
     *
     * @param uid
     * @param callback
     */
    @GET("/v1/group/gateway/message/comment-me/{user_id}")
    void getReply(@Path("user_id") String uid, @Query("page-num") String page_num, Callback<ReplyEntity> callback);

    /**
     * 全部已读 (@对我)
     *
     * @param uid
     * @param callback
     */
    @POST("/v1/group/gateway/message/set-at-me-all-read/{user_id}")
    void postAppoint(@Path("user_id") String uid, @Body JsonObject data, Callback<JsonObject> callback);

    /**
     * 全部已读 (评论我)
     *
     * @param uid
     * @param callback
     */
    @POST("/v1/group/gateway/message/set-comment-me-all-read/{user_id}")
    void postReply(@Path("user_id") String uid, @Body JsonObject data, Callback<JsonObject> callback);
}
