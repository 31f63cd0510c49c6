/*
 * Models a response envelope of desc, message and oper_code whose data wraps a list of
 * notification entries, each pairing a target post or comment with the sending user. All nested
 * classes are non-static inner classes, so every instance is tied to an enclosing instance. The
 * field initializers build each level eagerly, so a fresh object has non-null data, target, from
 * and list fields.
 */
package com.cymevio.taida.entity.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppointEntity implements Serializable {
    public String desc;
    public String message;
    public int oper_code;
    /**
     * Created eagerly, so reading data.data on a fresh object gives an empty list rather than a
     * null.
     */
    public Data data = new Data();

    public class Data implements Serializable {
        public List<DataList> data = new ArrayList<>();

        public class DataList implements Serializable {
            public String content;
            public String createdAt;
            public String fromUserId;
            public String messageId;
            /**
             * Typed as Object, so any nested structure held here stays untyped and the reader must
             * cast it.
             */
            public Object superObject;
            public String targetId;
            public String type;
            public String updatedAt;
            public String userId;
            public Target target = new Target();
            public From from = new From();

            public class Target implements Serializable {
                public String authorId;
                public String authorName;
                public String comment;
                public String commentAt;
                public int commentCount;
                public String commentId;
                public Object comments;
                public String content;
                public String createdAt;
                public String deleteReason;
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
                 * Kept as a long, while the other time fields of Target are strings.
                 */
                public long timestamp;
                public String title;
                public String topicId;
                public String updatedAt;
                public Object user;
                public Object userAnswerTag;
                public Object userAnswerTagString;
                public String userAtTag;
                public Object userLevel;
            }

            public class From implements Serializable {
                public String account;
                public String avatar;
                public String birth;
                public String createdAt;
                public String nickName;
                public String sex;
                public Object trueName;
                public String updatedAt;
                public String userId;
                /**
                 * Starts empty; each TagList entry carries only an icon URL.
                 */
                public List<TagList> tagList = new ArrayList<>();

                public class TagList implements Serializable {
                    public String iconUrl;
                }
            }
        }
    }
}
