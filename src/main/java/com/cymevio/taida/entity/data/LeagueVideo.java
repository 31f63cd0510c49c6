/*
 * Plain record of one highlight video for a league round and season, with its title, links, cover
 * logo and play count.
 */
package com.cymevio.taida.entity.data;

//联赛视频集锦
public class LeagueVideo {

    public String id;
    public String leagueTypeId;
    public String leagueTypeName;
    public String leagueTypeId2;
    public String leagueTypeName2;
    public String leagueCalendarId;
    public String roundsId;
    public String roundsName;
    public String title;
    public String years;
    public String links;
    public String logo;
    /**
     * Held as a String, so parse it before sorting or summing.
     */
    public String readTimes; //播放次数
    public String createTime;
    public String updateTime;
}
