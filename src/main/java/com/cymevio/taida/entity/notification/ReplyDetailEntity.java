/*
 * Models a single reply in a response envelope of desc, message and oper_code: data holds the
 * reply text, floor and times, its comment list, attached images, author and author level. Field
 * initializers create the lists and the user and level objects, so they start empty or blank
 * rather than null. The classes are non-static inner classes, each bound to an enclosing instance.
 */
package com.cymevio.taida.entity.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplyDetailEntity implements Serializable {
    public String desc;
    public String message;
    public int oper_code;
    public Data data = new Data();

    public class Data implements Serializable {
        public String authorId;
        public int commentCount;
        /**
         * Empty list by default; each Comments entry records one comment under this reply, keyed
         * by commentId and carrying its own replyId and topicId.
         */
        public List<Comments> comments = new ArrayList<>();
        public String content;
        public String createdAt;
        public Object deleteReason;
        public int floor;
        /**
         * Each ImageList entry gives a full fileUrl and a thumbUrl for one attached file.
         */
        public List<ImageList> imageList = new ArrayList<>();
        public int isDeleted;
        public String postedAt;
        public String replyId;
        public long timestamp;
        public String topicId;
        public String updatedAt;
        public Object userAtTag;
        public User user = new User();
        public UserLevel userLevel = new UserLevel();

        public class Comments implements Serializable {
            public String authorId;
            public String authorNick;
            public String comment;
            public String commentAt;
            public String commentId;
            public String createdAt;
            public String deleteReason;
            public int isDeleted;
            public String replyId;
            public long timestamp;
            public String topicId;
            public String updatedAt;
            public String userAtTag;
            /**
             * Unlike the other nested objects, this one has no initializer, so it stays null
             * unless filled in.
             */
            public UserAnswerTag userAnswerTag;

            public class UserAnswerTag implements Serializable {
                public String authorId;
                public String authorNick;
                public Object targetId;
            }
        }

        public class ImageList implements Serializable {
            public String authorId;
            public String createdAt;
            public String fileId;
            public String fileUrl;
            public String replyId;
            public String thumbUrl;
            public String title;
            public String topicId;
            public String type;
            public String updatedAt;
        }

        public class User implements Serializable {
            public String account;
            public String avatar;
            public String birth;
            public String createdAt;
            public String nickName;
            public String sex;
            public String trueName;
            public String updatedAt;
            public String userId;
        }

        public class UserLevel implements Serializable {
            public int level;
            public String name;
            /**
             * Typed as Object, so the kind of value it holds is left open.
             */
            public Object percent;
            public int points;
            public String userId;
        }
    }
}
