/*
 * Notification about a reply: one DataList record that names the sender in from, the item replied
 * to in target, and the topic above it in superObject, alongside message ids and text. Unlike the
 * other circle responses, it has no status fields, and several nested members are typed Object, so
 * this class does not shape their contents. Nested types are non-static Serializable inner
 * classes, and each sub-object starts as an empty instance.
 */
package com.cymevio.taida.entity.circle;

import java.io.Serializable;

public class NotificationReplyEntity implements Serializable {

    public DataList data = new DataList();

    public class DataList implements Serializable {

        public String content;
        public String fromUserId;
        public String createdAt;
        /**
         * messageId and targetId are ints, while userId and fromUserId are strings.
         */
        public int messageId;
        public int targetId;
        public String userId;
        public String type;
        public String updatedAt;
        public Target target = new Target();
        public SuperObject superObject = new SuperObject();
        public From from = new From();

        /**
         * section, imageList, user and userLevel are plain Object here, whereas the topic types in
         * the other circle responses give them concrete classes.
         */
        public class SuperObject implements Serializable{
            public int replyCount;
            public String title;
            public String updatedAt;
            public int isDeleted;
            public String authorId;
            public int isTop;
            public Object isPraised;
            public Object deleteReason;
            public int sectionId;
            public String createdAt;
            public String topicId;
            public String content;
            public String postedAt;
            public Object section;
            public Object imageList;
            public Object userAtTag;
            public int praiseCount;
            /**
             * timestamp is a String here, though Target.timestamp is a long.
             */
            public String timestamp;
            public Object user;
            public Object userLevel;
            public int isBest;
        }

        /**
         * Target holds reply fields such as floor, replyId and commentCount beside comment fields
         * such as commentId, comment and commentAt, so one type can carry either kind; fields that
         * are not set stay null or 0.
         */
        public class Target implements Serializable{
            public Object comments;
            public String authorId;
            public int sectionId;
            public Object section;
            public String updatedAt;
            public Object deleteReason;
            public String title;
            public int praiseCount;
            public int replyCount;
            public long timestamp;
            public String createdAt;
            public int isDeleted;
            public Object userAtTag;
            public Object userAnswerTagString;
            public Object userAnswerTag;
            public int floor;
            public Object userLevel;
            public String commentId;
            public Object imageList;
            public String authorName;
            public String content;
            public String comment;
            public String topicId;
            public int isTop;
            public Object user;
            public String commentAt;
            public int commentCount;
            public int isBest;
            public String postedAt;
            public String replyId;
        }

        /**
         * Sender profile, flat with string fields only.
         */
        public class From implements Serializable{
            public String sex;
            public String account;
            public String avatar;
            public String nickName;
            public String birth;
            public String userId;
            public String updatedAt;
            public String trueName;
            public String createdAt;
        }

    }
}
