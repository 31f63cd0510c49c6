/*
 * Plain record of one ranked player: player and club identity, year range, goals, assists, and
 * current and previous ranking.
 */
package com.cymevio.taida.entity.data;

public class PlayerData {

    public int id;
    public int playerId;
    public String playerName;
    public int clubId;
    public String clubName;
    public int year;
    public int endYear;
    public int goals;
    public int assistants;
    public int preRanking;
    public int ranking;
    public String clubFullName;
    public String clubEnglishName;
    public String clubLogo;
    public String clubEnglishFullName;
    public String playerEnglishName;
    public String country;
    /**
     * Typed Object, unlike the String nativePlace in PlayerResume, so it needs a type check before
     * use.
     */
    public Object nativePlace;
    public String birth;
}
