/*
 * Response envelope with an error code, a message and a list of CoachResume entries.
 */
package com.cymevio.taida.entity.data;

import java.util.List;

//球队教练履历
public class CoachHistory {

    public int errCode;
    public String message;
    public List<CoachResume> tag;
}
