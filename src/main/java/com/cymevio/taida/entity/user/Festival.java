/*
 * Holds a success flag, message and error code plus one TagBean with score, count and experience
 * totals for a user.
 */
package com.cymevio.taida.entity.user;

public class Festival {

    public TagBean tag;
    public boolean success;
    public String message;
    public int errCode;

    public static class TagBean {

        public int id;
        public int type;
        public String userId;
        public int score;
        public int count;
        public int experience;
        public Object createdAt;
        public Object updatedAt;
    }
}
