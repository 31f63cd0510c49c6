/*
 * Response envelope with an error code, a message and a list of Coach records.
 */
package com.cymevio.taida.entity.data;

import java.util.List;

//球会主教练（现在 历史）
public class ClubCoach {

    public int errCode;
    public String message;
    public List<Coach> tag;
}
