/*
 * Holds one response envelope: an error code, a message and a single LeagueCalendar under tag.
 */
package com.cymevio.taida.entity.data;

import com.cymevio.taida.entity.home.LeagueCalendar;

import java.io.Serializable;

/**
 * 赛程目录信息
 *
 */
public class BaselLeagueCalendar implements Serializable {

    public int errCode;
    public String message;
    public LeagueCalendar tag;
}
