/*
 * Response envelope with an error code, a message and a list of LeagueCalendar entries.
 */
package com.cymevio.taida.entity.data;

import com.cymevio.taida.entity.home.LeagueCalendar;

import java.util.List;

//联赛赛事
public class LeagueCalnder {

    public int errCode;
    public String message;
    public List<LeagueCalendar> tag;
}
