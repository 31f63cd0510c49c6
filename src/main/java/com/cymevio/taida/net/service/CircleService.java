package com.cymevio.taida.net.service;

import com.google.gson.JsonObject;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.circle.CircleDetailEntity;
import com.cymevio.taida.entity.circle.CircleHomeEntity;
import com.cymevio.taida.entity.circle.CircleHomeLoadEntity;
import com.cymevio.taida.entity.circle.UnreadNotice;
import com.cymevio.taida.entity.circle.UsersEntity;
import com.cymevio.taida.entity.circle.VersionEntity;
import com.cymevio.taida.entity.user.AttentionEntity;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

/**
 * Paged feeds send the page value under the query key "method", alongside a "timestamp". The
 * getCircleHome and getCircleDetail overloads share URLs and differ only in which queries they
 * send. getMessageCount and getUnreadNotice hit the same URL: one yields a raw JsonObject and the
 * other an UnreadNotice. Replies and topics are deleted with a POST to a "/delete" sub-path that
 * carries a JSON body. Praises are removed with an HTTP DELETE instead. Every path value must be
 * non-null, because Retrofit 1 cannot fill a placeholder with null.
 */
public interface CircleService {

    /**
     * 获取登录热点圈子列表 (未登录)
     *
     * @param section_id
     * @param callback
     */
    @GET("/v1/group/gateway/sections/{section_id}")
    void getCircleHome(@Path("section_id") String section_id, Callback<CircleHomeEntity> callback);

    /**
     * 获取登录热点圈子列表 (已登录)
     *
     * @param section_id
     * @param page_num
     * @param timestamp
     * @param callback
     */
    @GET("/v1/group/gateway/sections/{section_id}/topics")
    void getCircleHome(@Path("section_id") String section_id, @Query("method") String page_num, @Query("timestamp") String timestamp, Callback<CircleHomeLoadEntity> callback);

    /**
     * 获取圈子帖子详情 (未登录)
     *
     * @param section_id
     * @param topic_id
     * @param orderType
     * @param callback
     */
    @GET("/v1/group/gateway/sections/{section_id}/topics/{topic_id}")
    void getCircleDetail(@Path("section_id") String section_id, @Path("topic_id") String topic_id, @Query("orderType") String orderType, Callback<CircleDetailEntity> callback);

    /**
     * 获取圈子帖子详情 (已登录)
     *
     * @param section_id
     * @param topic_id
     * @param user_id
     * @param orderType
     * @param callback
     */
    @GET("/v1/group/gateway/sections/{section_id}/topics/{topic_id}")
    void getCircleDetailForUser(@Path("section_id") String section_id, @Path("topic_id") String topic_id, @Query("user_id") String user_id, @Query("orderType") String orderType, Callback<CircleDetailEntity> callback);

    /**
     * 未登录已登录下一页
     *
     * @param section_id
     * @param topic_id
     * @param page_num
     * @param timestamp
     * @param callback
     */
    @GET("/v1/group/gateway/sections/{section_id}/topics/{topic_id}")
    void getCircleDetail(@Path("section_id") String section_id, @Path("topic_id") String topic_id, @Query("method") String page_num, @Query("timestamp") String timestamp, Callback<CircleDetailEntity> callback);

    /**
     * 点赞
     *
     * @param topic_id
     * @param data
     * @param callback
     */
    @POST("/v1/group/gateway/topics/{topic_id}/praises")
    void postCircleMainPraises(@Path("topic_id") String topic_id, @Body JsonObject data, Callback<JsonObject> callback);

    /**
     * 举报
     *
     * @param topic_id
     * @param data
     * @param callback
     */
    @POST("/v1/group/gateway/topics/{topic_id}/reports")
    void postCircleMainReports(@Path("topic_id") String topic_id, @Body JsonObject data, Callback<BaseEntity> callback);

    /**
     * 回复楼主
     *
     * @param topic_id
     * @param data
     * @param callback
     */
    @POST("/v1/group/gateway/topics/{topic_id}/replys")
    void postCircleReplyLandlord(@Path("topic_id") String topic_id, @Body JsonObject data, Callback<JsonObject> callback);

    /**
     * 修改帖子
     *
     * @param topic_id
     * @param data
     * @param callback
     */
    @PUT("/v1/group/gateway/topics/{topic_id}")
    void putTopic(@Path("topic_id") String topic_id, @Body JsonObject data, Callback<BaseEntity> callback);

    /**
     * 获取我关注的用户主页的帖子流列表
     *
     * @param user_id
     * @param page_num
     * @param timestamp
     * @param callback
     */
    @GET("/v1/group/gateway/topics")
    void getUserTopic(@Query("user_id") String user_id, @Query("method") String page_num, @Query("timestamp") String timestamp, Callback<CircleHomeLoadEntity> callback);

    /**
     * 获取我关注的用户主页的帖子流列表
     *
     * @param user_id
     * @param callback
     */
    @GET("/v1/group/gateway/topics")
    void getUserTopic(@Query("user_id") String user_id, Callback<CircleHomeLoadEntity> callback);

    /**
     * 批量获取用户信息列表
     *
     * @param uid
     * @param callback
     */
    @GET("/v1/group/gateway/sections/admin-users")
    void getUsers(@Query("section_id") String uid, Callback<List<UsersEntity>> callback);

    /**
     * 回复楼层
     *
     * @param topic_id
     * @param reply_id
     * @param data
     * @param callback
     */
    @POST("/v1/group/gateway/topics/{topic_id}/replys/{reply_id}/comments")
    void postCircleCommentReply(@Path("topic_id") String topic_id, @Path("reply_id") String reply_id, @Body JsonObject data, Callback<BaseEntity> callback);

    /**
     * 获取我关注的帖子列表
     *
     * @param uid
     * @param callback
     */
    @GET("/v1/group/gateway/user-follows/{user_id}")
    void getAttention(@Path("user_id") String uid, Callback<AttentionEntity> callback);

    /**
     * 获取我的粉丝列表
     *
     * @param uid
     * @param callback
     */
    @GET("/v1/group/gateway/user-follow-bys/{user_id}")
    void getFans(@Path("user_id") String uid, Callback<AttentionEntity> callback);

    /**
     * 添加版本更新
     *
     * @param data
     * @param callback
     */
    @POST("/users/validateversion")
    void getVersion(@Body JsonObject data, Callback<VersionEntity> callback);

    /**
     * 获取消息数量统计
     */
    @GET("/v1/group/gateway/message/unread-count/{user_id}")
    void getMessageCount(@Path("user_id") String user_id, Callback<JsonObject> callback);

    /**
     * 获取新闻详情
     *
     * @param topicId
     * @return
     */
    @GET("/v1/group/topics/{topic_id}")
    Observable<CircleHomeEntity.CircleData.Topics.TopicsData> getTopicsData(@Path("topic_id") long topicId);

    /**
     * 删除回复
     */
    @POST("/v1/group/gateway/topics/{topic_id}/replys/{reply_id}/delete")
    void deleteReply(@Path("topic_id") String topic_id, @Path("reply_id") String reply_id, @Body JsonObject data, Callback<JsonObject> callback);

    /**
     * 删除帖子
     */
    @POST("/v1/group/gateway/topics/{topic_id}/delete")
    void deleteTopic(@Path("topic_id") String topic_id, @Body JsonObject data,
                     Callback<BaseEntity> callback);


    /**
     * 获取消息未读数量
     *
     * @param userId
     * @return
     */
    @GET("/v1/group/gateway/message/unread-count/{user_id}")
    Observable<UnreadNotice> getUnreadNotice(@Path("user_id") String userId);

    /**
     * The result is a raw JsonObject, so callers pick fields by name. Keep the "authorId" key in
     * camel case, unlike the snake-case keys used elsewhere.
     */
    @GET("/v1/group/gateway/topics/{topic_id}/praises")
    Observable<JsonObject> getPraises(@Path("topic_id") String id, @Query("authorId") String authorId);

    /**
     * Removes one praise with HTTP DELETE and no body. Both the topic id and the praise id are
     * required path segments.
     */
    @DELETE("/v1/group/gateway/topics/{topic_id}/praises/{praise_id}")
    Observable<BaseEntity> getDelete(@Path("topic_id") String id, @Path("praise_id") String id1);
}
