/*
 * Links a user id to a section and embeds that section's metadata; the User member is typed
 * Object, and the section starts as an empty instance.
 */
package com.cymevio.taida.entity.circle;

import java.io.Serializable;

public class UsersEntity implements Serializable {
    public String userId;
    public Object User;
    public Section section = new Section();
    public int id;
    public int sectionId;

    public class Section implements Serializable{
        public String updatedAt;
        public long timestamp;
        public int isDeleted;
        public String logo;
        public Object clubId;
        public int sectionId;
        /**
         * leagueId is an int here but a String in CircleHomeEntity's Section.
         */
        public int leagueId;
        public String title;
        public int orderNum;
        public String createdAt;
        public int isHidden;
        public int topicCount;
        public String bgImage;
    }

}
