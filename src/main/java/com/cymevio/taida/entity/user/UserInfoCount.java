/*
 * Holds one Tag with a user's counts, level, rank, score and profile text, plus message, error
 * code and success flag; tag and tagList are created eagerly.
 */
package com.cymevio.taida.entity.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息统计
 */
public class UserInfoCount implements Serializable {

    public Tag tag = new Tag();
    public String message;
    public int errCode;
    public boolean success;

    public class Tag implements Serializable {
        public int attentionCount;
        public int experience;
        public int fansCount;
        /**
         * lastTime is a String here, unlike the long used for the same name in SignRankEntity.
         */
        public String lastTime;
        public int level;
        public int maxDays;
        public String nickName;
        public String portrait;
        public int rank;
        public int score;
        public String title;
        public int topicCount;
        public String userId;
        public String vipinfo;
        public String signature;
        public int sex;
        public List<TagList> tagList = new ArrayList<>();

        public class TagList implements Serializable {
            public String iconUrl;
        }
    }
}
