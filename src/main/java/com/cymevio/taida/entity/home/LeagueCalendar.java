/*
 * Serializable record of one match: ids, scores, type and subtype names, date and time parts, and
 * club names, logos and courts for both sides. Several fields are typed Object, so their shape is
 * set by whatever fills them.
 */
package com.cymevio.taida.entity.home;

import java.io.Serializable;

/**
 * 比赛日历的实体类
 */
public class LeagueCalendar implements Serializable {

    public int id;
    public int leagueId;
    public int leagueSubId;
    public int homeClubId;
    public int guestClubId;
    public int homeScore;
    public int guestScore;
    public String type;
    public String typeName;
    public String typeEnglishName;
    public String typeFullName;
    public String typeEnglishFullName;
    public String typeRegionName;
    public String subType;
    public String subTypeName;
    /**
     * These subtype fields, like the other Object fields below, accept any value, so readers must
     * check or cast before use.
     */
    public Object subTypeFullName;
    public Object subTypeEnglishName;
    public Object subTypeEnglishFullName;
    public String subTypeRegion;
    public int round;
    public String roundName;
    /**
     * Date, hours and minutes are separate strings and are neither parsed nor validated here.
     */
    public String date;
    public String hours;
    public String minutes;
    /**
     * Boxed Integer, unlike the other int fields, so it can be null when no status is present.
     */
    public Integer matchStatus;
    public String kickAt;
    public String homeClubName;
    public String guestClubName;
    public String homeClubFullName;
    public String guestClubFullName;
    public String homeClubEnglishName;
    public String guestClubEnglishFullName;
    public String homeClubEnglishFullName;
    public String guestClubEnglishName;
    public Object homeClubCourt;
    public Object guestClubCourt;
    public String homeClubLogo;
    public String guestClubLogo;
    public String stadium;
    public String videoUrl;
    public String lineupLogo;
    public Object knockout;
    /**
     * The only time value stored as a long rather than as text.
     */
    public long leagueTime;
    public String year;
    public String month;
    public String weekday;
    public String seconds;
    public Object relativeTag;
    public Object audiences;
    public String result;
}
