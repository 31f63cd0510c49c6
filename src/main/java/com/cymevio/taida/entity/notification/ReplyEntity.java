/*
 * Models a response envelope of desc, message and oper_code whose data lists reply notifications;
 * each entry names its sender in from, the item acted on in target, and a related post or reply in
 * superObject. A field initializer builds every nested level, so a fresh object already has an
 * empty list and non-null target, superObject and from objects. The nested classes are non-static
 * inner classes, so each instance holds a reference to its enclosing one.
 */
package com.cymevio.taida.entity.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplyEntity implements Serializable {
    public String desc;
    public String message;
    public int oper_code;
    /**
     * The outer data object wraps the actual list in its own data field, so entries are read as
     * data.data.
     */
    public Data data = new Data();

    public class Data implements Serializable {
        public List<DataList> data = new ArrayList<>();

        public class DataList implements Serializable {
            public String content;
            public String createdAt;
            public String fromUserId;
            public String messageId;
            public String targetId;
            public String type;
            public String updatedAt;
            public String userId;
            public Target target = new Target();
            /**
             * Typed as SuperObject, unlike the AppointEntity notification model, where the same
             * field is a plain Object.
             */
            public SuperObject superObject = new SuperObject();
            public From from = new From();

            public class Target implements Serializable {
                public String authorId;
                public String authorName;
                public String comment;
                public String commentAt;
                public int commentCount;
                public String commentId;
                /**
                 * comments, imageList and user are untyped here, so their contents stay
                 * unconverted.
                 */
                public Object comments;
                public String content;
                public String createdAt;
                public Object deleteReason;
                public int floor;
                public Object imageList;
                public int isBest;
                public int isDeleted;
                public int isTop;
                public String postedAt;
                public int praiseCount;
                public int replyCount;
                public String replyId;
                public Object section;
                public String sectionId;
                /**
                 * Target keeps timestamp as a long while SuperObject keeps it as a String, so code
                 * comparing the two must convert one side.
                 */
                public long timestamp;
                public String title;
                public String topicId;
                public String updatedAt;
                public Object user;
                public Object userAnswerTag;
                public Object userAnswerTagString;
                public Object userAtTag;
                public Object userLevel;
            }

            public class SuperObject implements Serializable {
                public String authorId;
                public String comment;
                public String content;
                public String createdAt;
                public Object deleteReason;
                public Object imageList;
                public int isBest;
                public int isDeleted;
                /**
                 * Left as Object, so the praised state is stored in whatever form it arrives.
                 */
                public Object isPraised;
                public int isTop;
                public String postedAt;
                public int praiseCount;
                public int replyCount;
                public String replyId;
                public Object section;
                public String sectionId;
                public String timestamp;
                public String title;
                public String topicId;
                public String updatedAt;
                public Object user;
                public Object userAtTag;
                public Object userLevel;
            }

            public class From implements Serializable {
                public String account;
                public String avatar;
                public String birth;
                public String createdAt;
                public String nickName;
                public String sex;
                public String trueName;
                public String updatedAt;
                public String userId;
                /**
                 * Starts as an empty list; each TagList holds one icon URL.
                 */
                public List<TagList> tagList = new ArrayList<>();

                public class TagList implements Serializable {
                    public String iconUrl;
                }
            }
        }
    }
}
