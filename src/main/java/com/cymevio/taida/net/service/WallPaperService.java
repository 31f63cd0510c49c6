/*
 * Declares the wallpaper requests: an Observable that lists wallpapers, plus callback calls that
 * load one wallpaper by id and reach its downCount path, whose response is decoded as a bare
 * Object with no typed fields.
 */
package com.cymevio.taida.net.service;

import com.cymevio.taida.entity.wallpaper.SingerWallPaper;
import com.cymevio.taida.entity.wallpaper.WallPaperInfo;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

import rx.Observable;

public interface WallPaperService {

    @GET("/wallpaperinfo/picture-mark")
    Observable<WallPaperInfo> getwallpaperinfo();

    @GET("/wallpaperinfo/picture-mark/{id}")
    void getSingWallPaper(
            @Path("id") String id,
            Callback<SingerWallPaper> callback);

    @GET("/wallpaperinfo/picture-mark/downCount/{id}")
    void getUpdateCount(
            @Path("id") String id,
            Callback<Object> callback);
}
