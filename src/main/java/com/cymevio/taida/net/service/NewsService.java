/*
 * Declares the club news and home-screen requests, plus one POST that reports a news item's read
 * count, all as Observables sent on subscription.
 */
package com.cymevio.taida.net.service;

import com.cymevio.taida.entity.home.Advert;
import com.cymevio.taida.entity.home.HomeInfo;
import com.cymevio.taida.entity.news.HomeInfoBg;
import com.cymevio.taida.entity.news.News;
import com.cymevio.taida.entity.news.NewsList;
import com.cymevio.taida.entity.news.StartAdvert;

import java.util.List;
import java.util.Map;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface NewsService {
    /**
     * pageSize, pageNo and canPage are primitives, so all three always appear in the query string.
     */
    @GET("/club/news/{newsType}")
    Observable<NewsList> getNews(@Path ("newsType") int newsType, @Query("pageSize") int pageSize, @Query("pageNo") int pageNo, @Query("canPage") boolean canPage);

    @GET("/club/all-config-map")
    Observable<List<HomeInfoBg>> getHomeInfoBg();

    @GET("/club/advert")
    Observable<List<Advert>> getAdvert();

    @GET("/club/home")
    Observable<HomeInfo> getHomeInfo();

    @GET("/club/newsbyid/{id}")
    Observable<News> getNewsById(@Path("id") int id);

    /**
     * The map is sent as the request body, and the response is decoded only as a plain Object.
     */
    @POST("/club/news/times/{id}")
    Observable<Object> postNewsReadTimes(@Path("id") int id, @Body Map<String, String>times);

    @GET("/club/start-picture")
    Observable<StartAdvert> getStartAdvert();
}
