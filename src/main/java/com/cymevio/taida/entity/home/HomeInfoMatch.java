/*
 * Holds a next-match id alongside a list of LeagueCalendar entries.
 */
package com.cymevio.taida.entity.home;

import java.io.Serializable;
import java.util.List;

public class HomeInfoMatch implements Serializable{
    public  int  nextMatchId;
    public List<LeagueCalendar> tag;
}
