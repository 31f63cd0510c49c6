/*
 * Response envelope with an error code, a success flag and a message, holding ranked PlayerData
 * rows.
 */
package com.cymevio.taida.entity.data;

import java.util.List;

//联赛射手榜（射手 助攻）
public class MatchShootRank {
    public int errCode;
    public boolean success;
    public String message;
    public List<PlayerData> tag;


}
