/*
 * Models a response of desc, message and oper_code whose single Data record links a userId to a
 * fansId, with block and friend flags and one User profile.
 */
package com.cymevio.taida.entity.user;

import java.io.Serializable;

public class UserFollowEntity implements Serializable {

    public String desc;
    public String message;
    public int oper_code;
    public Data data = new Data();

    public class Data implements Serializable {
        public String createdAt;
        /**
         * fans is left as Object, while user below is a typed profile created eagerly, so
         * data.user is never null on a fresh object.
         */
        public Object fans;
        public String fansId;
        public int id;
        public int isBlock;
        public int isFriend;
        public String updatedAt;
        public String userId;
        public User user = new User();

        public class User implements Serializable {
            public int attentionCount;
            public String birth;
            public Object createdAt;
            public int fansCount;
            public int level;
            public String lvName;
            public String nickName;
            public String sex;
            public Object topicCount;
            public Object updatedAt;
            public String userId;
        }
    }
}
