/*
 * Detail of a single reply: status text and oper_code, then under data the reply itself with its
 * author, level and images, and the list of comments under it. The reply and comment types repeat
 * shapes from CircleDetailEntity's reply branch but are separate classes, so values from one
 * cannot be assigned to the other without copying. Nested types are non-static Serializable inner
 * classes, and every sub-object and list starts empty.
 */
package com.cymevio.taida.entity.circle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplyDetailEntity implements Serializable {
    public String message;
    public int oper_code;
    /**
     * Payload; reply and comments are independent objects created when Data is built.
     */
    public class Data implements Serializable{
        public Comments comments = new Comments();
        public RepliesData reply = new RepliesData();
        /**
         * The reply row; isDeleted is an int flag, and timestamp is the only numeric time field, a
         * long, while the others stay as strings.
         */
        public class RepliesData implements Serializable{
            public String authorId;
            public long timestamp;
            public String userAtTag;
            public String createdAt;
            public String deleteReason;
            public int floor;
            public String updatedAt;
            public int isDeleted;
            public User user = new User();
            public UserLevel userLevel = new UserLevel();
            public List<ImageList> imageList = new ArrayList<ImageList>();
            public String postedAt;
            public String content;
            public String replyId;
            public String topicId;
            public int commentCount;
            public class ImageList implements Serializable{
                public int fileId;
                public String authorId;
                public String title;
                public String thumbUrl;
                public String fileUrl;
                public String type;
                public String updatedAt;
                public String topicId;
                public int isDeleted;
                public String createdAt;

            }
            /**
             * Author of the reply; it has no tagList, unlike CircleDetailEntity's reply author.
             */
            public class User implements Serializable{
                public String sex;
                public String account;
                public String avatar;
                public String birth;
                public String userId;
                public String updatedAt;
                public String trueName;
                public int level;
                public String createdAt;
                public String nickName;
            }
            /**
             * percent is typed Object, so its runtime type must be checked before arithmetic.
             */
            public class UserLevel implements Serializable {
                    public String name;
                    public int level;
                    public Object percent;
                    public String userId;
                    public int points;
            }
        }
        /**
         * Comment page; data holds rows in insertion order and starts empty.
         */
        public class Comments implements Serializable{
            public List<CommentData> data = new ArrayList<CommentData>();
            public class CommentData implements Serializable{
                public String authorId;
                public String deleteReason;
                public String authorNick;
                /**
                 * Typed Object, while the structured userAnswerTag starts as an empty object with
                 * null fields.
                 */
                public Object userAnswerTagAsString;
                public String commentId;
                public String comment;
                public String topicId;
                public long timestamp;
                public String updatedAt;
                public String replyId;
                public String userAtTag;
                public String commentAt;
                public String createdAt;
                public UserAnswerTag userAnswerTag = new UserAnswerTag();
                public int isDeleted;
                public class UserAnswerTag implements Serializable{
                    public String authorId;
                    public String authorNick;
                    public Object targetId;
                }

            }
        }
    }

    public Data data =  new Data();





}
