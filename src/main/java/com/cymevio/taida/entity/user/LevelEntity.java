/*
 * Holds a success flag, message and error code plus a list of Tag entries, each pairing an id and
 * a title with an experience value.
 */
package com.cymevio.taida.entity.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LevelEntity implements Serializable {

    public String message;
    public int errCode;
    public boolean success;
    public List<Tag> tag = new ArrayList<>();

    public class Tag implements Serializable {
        public int experience;
        public int id;
        public String title;
    }
}
