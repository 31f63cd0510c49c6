/*
 * Holds a list of TagBean records with score, count and experience; unlike the single tag in
 * Festival, this list has no initializer and may be null.
 */
package com.cymevio.taida.entity.user;

import java.util.List;

public class FestivalRecord {

    public boolean success;
    public String message;
    public int errCode;
    public List<TagBean> tag;

    public static class TagBean {

        public int id;
        public int type;
        public String userId;
        public int score;
        public int count;
        public int experience;
        public long createdAt;
        public long updatedAt;
    }
}
