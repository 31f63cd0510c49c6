/*
 * Response envelope that adds a success flag to the error code and message, with LeagueTable rows
 * under tag.
 */
package com.cymevio.taida.entity.data;

import java.util.List;

//联赛排名（积分赛程）
public class LeagueMatchRank {
    public int errCode;
    public String message;
    public boolean success;
    public List<LeagueTable> tag;
}
