/*
 * Serializable holder grouping roll images, a NewsList, one LeagueCalendar entry and a marquee
 * string.
 */
package com.cymevio.taida.entity.home;

import com.cymevio.taida.entity.news.NewsList;

import java.io.Serializable;
import java.util.List;

public class HomeInfo implements Serializable {

    public List<RollImage> rollimage;
    public NewsList news;
    public LeagueCalendar league;
    public String marquee;
}
