/*
 * Holds one Tag with a user's profile, including phone number, region ids, club card and role id,
 * plus message, error code and success flag.
 */
package com.cymevio.taida.entity.user;

import java.io.Serializable;

public class UserInfoPhone implements Serializable {

    public Tag tag = new Tag();
    public String message;
    public int errCode;
    public boolean success;

    public class Tag implements Serializable {
       public String clubCard;
       public  String extra;
       public   int  districtid;
        public String id;
        public String idnum;
        public String name;
        public String nickName;
        public String phoneNumber;
        public String portrait;
        public int cityid;
        public int provinceid;
        public int sex;
        /**
         * birthday is a long here, while the User class keeps birthday as a String.
         */
        public long birthday;
        public String signature;
        public int changeNickNameTimes;
        public int roleId;

    }
}
