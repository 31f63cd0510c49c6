/*
 * Uploads a file as the multipart part named file, in Observable or Callback form, and posts a new
 * topic's JSON body to a section.
 */
package com.cymevio.taida.net.service;

import com.google.gson.JsonObject;
import com.cymevio.taida.entity.issue.AvatarEntity;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

import rx.Observable;

public interface IssueService {

    @Multipart
    @POST("/filebase/upload")
    Observable<AvatarEntity> uploadAvatar(@Part("file") TypedFile file);

    /**
     * Same upload as above; the trailing Callback makes Retrofit send it at once and
     * asynchronously.
     */
    @Multipart
    @POST("/filebase/upload")
    void uploadAvatar(@Part("file") TypedFile file,Callback<AvatarEntity> callback);

    @POST("/v1/group/gateway/sections/{section_id}/topics")
    void getIssue(@Path("section_id") String section_id, @Body JsonObject data, Callback<JsonObject> callback);


}
