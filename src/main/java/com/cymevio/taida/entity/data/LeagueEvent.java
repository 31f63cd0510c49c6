/*
 * Plain record of one event in a match, tying an event type and time to a team, a player, a round
 * and a season; almost every identifier is held as a string.
 */
package com.cymevio.taida.entity.data;

//比赛事件
public class LeagueEvent {

    public String id;
    /**
     * This is the only numeric identifier in the record, so it cannot be compared directly with
     * the string ids beside it.
     */
    public int leagueTeamTypeId;
    public String leagueTypeId;
    public String leagueTypeName;
    public String leagueTypeId2;
    public String leagueTypeName2;
    public String leagueCalendarId;
    public String leagueEventTime; //比赛事件时间
    public int leagueEventTypeId;
    public String leagueEventTypeName;
    public String teamId;
    public String teamHistoryId;
    public String teamName;
    public String teamLogo;
    public String playerId;
    public String playerHistoryId;
    public String playerName;
    public String playerName2;
    public String jerseyNum; //球衣号码
    public String roundsId;
    public String roundsName; //轮次名称
    public String playerLogo; //球员头像
    public String playerHalfLogo;
    public String createTime;
    public String updateTime;
    public String years;

}
