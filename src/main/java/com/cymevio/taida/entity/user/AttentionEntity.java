/*
 * Models a follow-list response of desc, message and oper_code with a list of relations; each Data
 * entry links a userId to a fansId and carries full User profiles for both sides.
 */
package com.cymevio.taida.entity.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttentionEntity implements Serializable {

    public String desc;
    public String message;
    public int oper_code;
    /**
     * Starts as an empty list, so a fresh object reports no entries instead of null.
     */
    public List<Data> data = new ArrayList<>();

    public class Data implements Serializable {
        public String createdAt;
        public String fansId;
        public int id;
        public int isBlock;
        public int isFriend;
        public String updatedAt;
        public String userId;
        public boolean isAttented = false; //是否已关注该用户
        public boolean isFansed = false; //是否为该用户的粉丝

        /**
         * Both profile objects are built eagerly, so fans and user are never null on a fresh
         * entry.
         */
        public User fans = new User();
        public User user = new User();
        /**
         * isEq and isSelect default to false and are plain flags with no logic attached in this
         * class.
         */
        public boolean isEq = false;
        public boolean isSelect = false;

        public class User implements Serializable {
            public int attentionCount;
            public String avatar;
            public String birth;
            public Object createdAt;
            public int fansCount;
            public int level;
            public String lvName;
            public String nickName;
            public Object sex;
            public String signature;
            public Object topicCount;
            public String trueName;
            public Object updatedAt;
            public String userId;
            public String vipinfo;
            public List<TagList> tagList = new ArrayList<>();

            public class TagList implements Serializable {
                public String iconUrl;
            }
        }
    }
}
