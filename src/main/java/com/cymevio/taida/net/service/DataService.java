/*
 * Declares the read-only requests for league and club statistics: standings, scorer and assist
 * rankings, fixture calendars by year, month or league type, and per-match detail (basics,
 * history, stats, formations, video, goal events). It also covers squad lineups, player and coach
 * lists with their histories, and display configuration. Every method is a GET that returns an
 * Observable, so a request goes out only when a subscriber attaches, and subscribing again repeats
 * it. The per-match methods all take the match id as a String in the path, so one id value can be
 * passed to each of them.
 */
package com.cymevio.taida.net.service;

import com.cymevio.taida.entity.ConfigEntity;
import com.cymevio.taida.entity.data.BaselLeagueCalendar;
import com.cymevio.taida.entity.data.ClubCoach;
import com.cymevio.taida.entity.data.CoachHistory;
import com.cymevio.taida.entity.data.DataWordConfig;
import com.cymevio.taida.entity.data.EventMatch;
import com.cymevio.taida.entity.data.LeagueCalendarHistory;
import com.cymevio.taida.entity.data.LeagueCalnder;
import com.cymevio.taida.entity.data.LeagueMatchRank;
import com.cymevio.taida.entity.data.LineupList;
import com.cymevio.taida.entity.data.MatchLine;
import com.cymevio.taida.entity.data.MatchShootRank;
import com.cymevio.taida.entity.data.MatchStat;
import com.cymevio.taida.entity.data.MatchVideo;
import com.cymevio.taida.entity.data.PlayHistory;
import com.cymevio.taida.entity.home.LeagueCalendar_new;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface DataService {
    /**
     * 获取成绩统计的数据 年份
     *
     * @param id
     * @return
     */
    @GET("/unionclub/data-league-rank-club/{league-type}")
    Observable<LeagueMatchRank> getClubRank(@Path("league-type") Integer id, @Query("year") int year);

    /**
     * Decodes into LeagueCalnder, the same type that getScheduleByYear returns. With a null year
     * and id 3 the request is just /unionclub/data-score/3, with no query string.
     */
    @GET("/unionclub/data-score/{leagueSubType_id}")
    Observable<LeagueCalnder> getClubRankSub(@Path("leagueSubType_id") int id, @Query("year") Integer year);

    /**
     * 获取射手榜的数据
     *
     * @param typeId
     * @param year
     * @return
     */
    @GET("/unionclub/shoot-rank")
    Observable<MatchShootRank> getShooterRank(@Query("league-type") String typeId, @Query("year") int year);

    /**
     * 获取助攻榜的数据
     *
     * @param typeId
     * @param year
     * @return
     */
    @GET("/unionclub/assist-rank")
    Observable<MatchShootRank> getAssistRank(@Query("league-type") String typeId, @Query("year") int year);

    /**
     * 获取赛程表的赛程日历
     *
     * @param year
     * @param typeId
     * @return
     */
    @GET("/unionclub/league-match/{league-type}")
    Observable<LeagueCalnder> getScheduleByYear(@Query("year") int year, @Path("league-type") int typeId);

    /**
     * 获取赛程表的赛程日历
     *
     * @param year
     * @param month
     * @return
     */
    @GET("/unionclub/league-match/")
    Observable<LeagueCalendar_new> getLeagueByYearAndMonth(@Query("year") Integer year, @Query("month") Integer month);

    /**
     * 获取赛程表下一场赛事
     *
     * @return
     */
    @GET("/unionclub/league-match-next")
    Observable<BaselLeagueCalendar> getLeagueCalendar();


    /**
     * 获取赛程表当前赛事
     *
     * @return
     */
    @GET("/unionclub/league-match-current")
    Observable<BaselLeagueCalendar> getNextLeagueCalendar();


    /**
     * 获取赛程表的数据 基础赛事
     *
     * @param id
     * @return
     */
    @GET("/unionclub/league-match-data/{match-id}")
    Observable<BaselLeagueCalendar> getLeagueCalendarById(@Path("match-id") String id);

    /**
     * 获取赛程表的数据 历史赛事
     *
     * @param id
     * @return
     */
    @GET("/unionclub/league-match-history/{match-id}")
    Observable<LeagueCalendarHistory> getLeagueCalendarHistory(@Path("match-id") String id);

    /**
     * 获取赛程表的数据 比分统计
     *
     * @param id
     * @return
     */
    @GET("/unionclub/data-match-stat/{id}")
    Observable<MatchStat> getLeagueStat(@Path("id") String id);

    /**
     * 获取赛程表的数据 阵型对比
     *
     * @param id
     * @return
     */
    @GET("/unionclub/data-match-line/{id}")
    Observable<MatchLine> getMatchLine(@Path("id") String id);

    /**
     * 获取赛程表的数据 视频录像
     *
     * @param id
     * @return
     */
    @GET("/unionclub/match-video/{match-id}")
    Observable<MatchVideo> getLeagueVideo(@Path("match-id") String id);

    /**
     * 获取赛程表的数据 赛事进球
     *
     * @param id
     * @return
     */
    @GET("/unionclub/data-match-event/{id}")
    Observable<EventMatch> getLeagueEvent(@Path("id") String id);

    /**
     * 获取阵容的数据
     *
     * @param id
     * @return
     */
    @GET("/club/lineup/{id}")
    Observable<LineupList> getLineup(@Path("id") String id);

    /**
     * 获取球员名单
     *
     * @param year
     * @return
     */
    @GET("/unionclub/player-history")
    Observable<PlayHistory> getPlayerList(@Query("year") Integer year);

    /**
     * 教练名单
     *
     * @param year
     * @return
     */
    @GET("/unionclub/coach")
    Observable<ClubCoach> getCoachList(@Query("year") int year);

    /**
     * 获取球员历史资料
     *
     * @param id
     * @return
     */
    @GET("/unionclub/player-history/{id}")
    Observable<PlayHistory> getPlayerResume(@Path("id") Integer id);

    /**
     * 获取教练历史资料
     *
     * @param id
     * @return
     */
    @GET("/unionclub/coach-history/{id}")
    Observable<CoachHistory> getCoachResume(@Path("id") String id);

    /**
     * 成绩统计配置信息
     *
     * @return
     */
    @GET("/club/config")
    Observable<List<ConfigEntity>> getConfig();

    /**
     * The appId argument travels as the appid request header rather than in the query, so it
     * applies to this call only; year is added as a query parameter when it is not null.
     */
    @GET("/unionclub/dataWordConfig")
    Observable<DataWordConfig> getDataWordConfig(@Query("year") Integer year, @Header("appid") String appId);




}
