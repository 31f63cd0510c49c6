/*
 * Plain record placing one player in a match lineup, with lineup type, position type, X and Y
 * position, jersey number, team and round; every field is a String.
 */
package com.cymevio.taida.entity.data;

//主力 替补 伤停
public class Lineup {

    public String id;
    public String leagueTypeId;
    public String leagueTypeName;
    public String leagueTypeId2;
    public String leagueTypeName2;
    public String leagueCalendarId;
    public String lineupTypeId;
    public String lineupTypeName; //阵型名称：主力，替补，换人，伤停
    public String leaguePlayerTypeId;
    public String leaguePlayerTypeName; //阵位名称
    /**
     * Both coordinates are text, so drawing the player on a pitch needs each parsed to a number
     * first.
     */
    public String positionX;
    public String positionY;
    public String playerId;     //球员ID
    public String playerHistoryId;
    public String playerName;
    public String jerseyNum;    //球号
    public String roundsId;
    public String roundsName;
    public String teamId;
    public String teamHistoryId;
    public String playerLogo;
    public String playerHalfLogo;
    public String teamName;
    public String teamLogo;
    public String createTime;
    public String updateTime;
    public String years;
}
