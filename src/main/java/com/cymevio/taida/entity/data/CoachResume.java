/*
 * Plain record of one stint in a coach's career: club, league, start year, end year and honors.
 */
package com.cymevio.taida.entity.data;

public class CoachResume {

    public int id;
    public int coachId;
    public String coachName;
    public String leagueName;
    public String clubName;
    public int year;
    public int endYear;
    public String honors;
}
