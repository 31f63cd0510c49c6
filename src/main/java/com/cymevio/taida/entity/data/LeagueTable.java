/*
 * One row of a league standings table for a club in a given year and round, with goals, points,
 * win, loss and tie counts, and ranking.
 */
package com.cymevio.taida.entity.data;

//排名表实体
public class LeagueTable {

    public int id;
    public int leagueId;
    public int leagueSubId;
    public int clubId;
    public int year;
    public int round;
    /**
     * Typed Object, as are court, color, grouping and displayOrder below, so callers must check
     * the runtime type before use.
     */
    public Object endYear;
    public int goals;      //进球
    public int goalsA;     //失球
    public int goalsD;     //净胜球
    public int points;     //得分
    public int preRanking; //前期排名
    public int wins;       //胜
    public int loses;      //负
    public int ties;       //平
    public Object court;   //主客
    public String logo;
    public String name;
    public String en_name;
    public String full_name;
    public String en_full_name;
    public int rankingStatus;
    public Object color;
    public Object grouping;
    public Object displayOrder;
    public int ranking;          //排名

}
