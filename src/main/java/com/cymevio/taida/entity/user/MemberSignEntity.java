/*
 * Holds a list of Tag records with id, score, type, user id, param and a long time, alongside
 * message, error code and success flag.
 */
package com.cymevio.taida.entity.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemberSignEntity implements Serializable {
    public List<Tag> tag = new ArrayList<>();
    public String message;
    public int errCode;
    public boolean success;

    public class Tag implements Serializable {
        public String id;
        public int score;
        public long time;
        public int type;
        public String userid;
        public String param;
    }
}
