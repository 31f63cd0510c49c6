/*
 * Response envelope whose tag groups a list of LeagueCalendar entries with count, win, draw and
 * lost totals.
 */
package com.cymevio.taida.entity.data;

import com.cymevio.taida.entity.home.LeagueCalendar;

import java.util.List;

//联赛赛事 历史
public class LeagueCalendarHistory {

    public int errCode;
    public String message;
    public Tag tag;
    /**
     * Non-static inner class, so each Tag belongs to an enclosing LeagueCalendarHistory instance.
     */
    public class Tag{
        public int count;
        public int draw;
        public int lost;
        public int win;
        public List<LeagueCalendar> array;
    }
}
