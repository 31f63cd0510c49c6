/*
 * Plain serializable record of one coach entry that pairs coach details with club details and a
 * year; it has no logic, so fields are filled and read directly.
 */
package com.cymevio.taida.entity.data;

import java.io.Serializable;

//教练信息（现在  历史）
public class Coach implements Serializable {

    public int id;
    public int type;
    public String typeName;
    public int coachId;
    public String coachName;
    public String coachAvater;
    public String coachAvaterHalf;
    public String coachAvaterMini;
    /**
     * Typed Object, unlike the three String avatar fields above, so code reading it must check or
     * cast its type.
     */
    public Object coachAvaterPC;
    public String coachResume;
    public String nativePlace;
    public String birth;
    public String country;
    public String coachEnglishName;
    public int coachYear;
    public int clubId;
    public String clubName;
    public String clubLogo;
    public String clubEnglishName;
    public String clubFullName;
    public String clubEnglishFullName;
    public int clubHistoryId;
    /**
     * honors and endYear below are typed Object, so their values need a type check before use.
     */
    public Object honors;
    public Object endYear;
    public int year;
}
