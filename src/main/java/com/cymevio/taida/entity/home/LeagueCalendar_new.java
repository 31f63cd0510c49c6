package com.cymevio.taida.entity.home;

import java.io.Serializable;
import java.util.List;

/**
 * A month of matches: the same LeagueCalendar entries as BaselLeagueCalendar carries one of.
 */
public class LeagueCalendar_new implements Serializable {

    public int errCode;
    public int error_code;
    public String message;
    public int oper_code;
    public boolean success;
    public List<LeagueCalendar> tag;

    public List<LeagueCalendar> getTag() {
        return tag;
    }
}
