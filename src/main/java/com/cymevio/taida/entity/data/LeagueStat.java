/*
 * Plain record of one team's statistics for a match or round, keyed by team, league type and
 * calendar id. Every count and rate is a String, so any sum, comparison or chart must first parse
 * the value and handle null or non-numeric text.
 */
package com.cymevio.taida.entity.data;

//联赛数据统计
public class LeagueStat {

    public String id;
    public String teamId;
    public String teamLogo;
    public String colorValue;
    public String leagueTeamTypeId;
    public String leagueTypeId;
    public String leagueTypeName;
    public String leagueCalendarId;
    public String shootTimes;
    public String hitTimes;     //射门
    public String controllRate; //控球
    public String passRate;     //传球成功率
    public String redTimes;     //红牌
    public String yellowTimes;  //黄牌
    public String foulTimes;    //犯规
    public String offsideTimes;  //越位
    public String freeKickTimes; //任意球
    public String hurtTimes;     //受伤
    public String penaltyTimes;  //点球
    public String straightTimes; // 直接
    public String cornerTimes;   //角球
    public String throwInTimes;
    public String passTimes;     //传球
    public String stealTimes;    //抢断
    public String stealRate;     //抢断成功率
    public String passCenterRate;
    public String shootInTimes;
    public String shootOutTimes;

    /**
     * The fields from here on place the statistic within a round, a secondary league type, a
     * season and a team history entry.
     */
    public String roundsId;
    public String roundsName;
    public String leagueTypeId2;
    public String leagueTypeName2;
    public String years;
    public String teamHistoryId;
    public String teamName;
    public String updateTime;
    public String createTime;
}
