/*
 * Response envelope with an error code, a message and a list of PlayerResume entries.
 */
package com.cymevio.taida.entity.data;

import java.util.List;

//球员替补历史
public class PlayHistory {

    public int errCode;
    public String message;
    public List<PlayerResume> tag;
}
