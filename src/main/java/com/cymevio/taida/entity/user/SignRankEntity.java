/*
 * Holds a list of Tag entries, each giving a user's rank, score, level, experience, counts and
 * maxDays, plus message, error code and success flag.
 */
package com.cymevio.taida.entity.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员签到排行返回的数据实体
 */
public class SignRankEntity {

    public String message;
    public int errCode;
    public boolean success;
    public List<Tag> tag = new ArrayList<>();

    public class Tag implements Serializable {
        public int attentionCount;
        public int experience;
        public int fansCount;
        /**
         * lastTime is a long here, while UserInfoCount keeps the same field as a String.
         */
        public long lastTime;
        public int level;
        public int maxDays;
        public String nickName;
        public String portrait;
        public int rank;
        public int score;
        public String title;
        public String userId;
    }
}
