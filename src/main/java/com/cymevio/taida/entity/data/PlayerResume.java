/*
 * Serializable record of one player's profile and season figures with a club, whose equality
 * depends only on playerId.
 */
package com.cymevio.taida.entity.data;

import java.io.Serializable;

//球员信息（现在  历史）
public class PlayerResume implements  Serializable{

    public int id;
    public int playerId;
    public String playerName;
    public int clubId;
    public String clubName;
    public int playerYear;
    public String serialNumber;
    public String avatar;
    public String playerEnglishName;
    public String position;
    public int leagueType;
    public int height;
    public int weight;
    public String country;
    public String nativePlace;
    public int playerNumber;  //球员号码
    public int onfield;       //出场
    public int onfieldLast;
    public String playerAvaterMini;
    public String playerAvaterHalf;
    public String playerAvaterPC;
    public String clubLogo;
    public int redTimes;
    public int yellowTimes;
    public String birth;
    public String playerResume;

    public String playerAvater;
    public int clubHistoryId;
    public int goals;
    public int assistTimes;
    public int shootTimes;
    public int year;

    /**
     * Equality looks only at playerId: two entries for player 7 with different clubs or years are
     * equal, so list lookups such as contains, indexOf or remove match the first entry with that
     * id. A null argument or any other type fails the instanceof check and yields false.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof PlayerResume){
            return ((PlayerResume) o).playerId == this.playerId;
        }
        return false;
    }
}
