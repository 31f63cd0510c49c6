/*
 * Declares one asynchronous GET that loads a single reply of a topic by topic and reply ids, and
 * passes the parsed ReplyDetailEntity or the error to the supplied Callback.
 */
package com.cymevio.taida.net.service;

import com.cymevio.taida.entity.circle.ReplyDetailEntity;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface FloorService {

    /**
     * 楼层详情
     *
     * @param topic_id
     * @param reply_id
     * @param callback
     */
    @GET("/v1/group/gateway/topics/{topic_id}/replies/{reply_id}")
    void getFloor(@Path("topic_id") String topic_id, @Path("reply_id") String reply_id, Callback<ReplyDetailEntity>
            callback);

}
