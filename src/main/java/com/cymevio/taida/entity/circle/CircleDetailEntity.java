/*
 * Topic detail response: status text and oper_code at the top, and under data the topic itself,
 * the users who praised it, and a page of replies, each reply carrying its author, level, images
 * and nested comments. Every nested type is a non-static inner class, so each instance holds a
 * reference to its enclosing instance and can only be created through one; since every level is
 * Serializable, that reference is serialized along with it. Lists and sub-objects are created
 * eagerly, so a fresh instance exposes empty lists and blank objects rather than nulls.
 */
package com.cymevio.taida.entity.circle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CircleDetailEntity implements Serializable {

    public String desc;

    public int oper_code;

    public String message;

    /**
     * Payload type; its three members start as an empty topic, an empty praise list and an empty
     * reply page.
     */
    public class Data implements Serializable {
        public TopicsData topic = new TopicsData();
        public List<PraisedUsers> praisedUsers = new ArrayList<PraisedUsers>();
        public Replies replies = new Replies();

        /**
         * Reply page wrapper; data holds the reply rows in the order they are added and starts
         * empty.
         */
        public class Replies implements Serializable {
            public List<RepliesData> data = new ArrayList<RepliesData>();

            /**
             * One reply row; isDeleted is an int flag rather than a boolean, so callers compare it
             * against a number.
             */
            public class RepliesData implements Serializable {
                public String authorId;
                /**
                 * timestamp is a long, while createdAt, updatedAt and postedAt stay as strings, so
                 * no date parsing happens here.
                 */
                public long timestamp;
                public String userAtTag;
                public String updatedAt;
                public String deleteReason;
                public int floor;
                public String createdAt;
                public int isDeleted;
                public User user = new User();
                public UserLevel userLevel = new UserLevel();
                /**
                 * The ImageList, UserLevel and User types here are declared inside RepliesData and
                 * are distinct from the same-named types under TopicsData, so values cannot be
                 * assigned across the two.
                 */
                public List<ImageList> imageList = new ArrayList<ImageList>();
                public String postedAt;
                public String replyId;
                public List<Comments> comments =new ArrayList<Comments>();
                public int commentCount;
                public String content;
                public String topicId;
                public String sectionId;

                public class ImageList implements Serializable {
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

                public class UserLevel implements Serializable {
                    public String userId;
                    public int points;
                    public int level;
                    public String name;
                    /**
                     * percent is typed Object, so its runtime type must be checked before any
                     * arithmetic.
                     */
                    public Object percent;
                }

                /**
                 * Reply author; it has no attentionCount, fansCount, topicCount or lvName fields,
                 * unlike the topic author.
                 */
                public class User implements Serializable {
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
                    public List<TagList> tagList = new ArrayList<TagList>();

                    /**
                     * Holds one icon URL per entry; tagList starts empty.
                     */
                    public class TagList implements Serializable {
                        public String iconUrl;
                    }
                }



                /**
                 * One comment under a reply; replyId and topicId are plain strings and are not
                 * checked against the enclosing reply.
                 */
                public class Comments implements Serializable{

                    public String commentId;
                    public String replyId;
                    public String authorId;

                    public String authorNick;
                    public String comment;
                    public String commentAt;
                    public long timestamp;
                    public String userAtTag;
                    /**
                     * Typed Object, while the structured form sits in userAnswerTag, which starts
                     * as an empty object with null fields.
                     */
                    public Object userAnswerTagAsString;
                    public UserAnswerTag userAnswerTag =new UserAnswerTag();
                    public int isDeleted;
                    public String deleteReason;
                    public String createdAt;
                    public String topicId;
                    public String updatedAt;
                    public class UserAnswerTagAsString implements Serializable {
                        public String authorId;
                        public String authorNick;
                    }

                    public class UserAnswerTag implements Serializable {
                        public String authorId;
                        public String authorNick;
                        /**
                         * targetId is typed Object, so its concrete type depends on what is
                         * stored.
                         */
                        public Object targetId;
                    }

                }
            }
        }

        /**
         * Topic body; isLock, isTop and isBest are int flags, while isPraised is a String.
         */
        public class TopicsData implements Serializable {
            public String authorId;
            /**
             * Named timestmp here but timestamp in RepliesData, so code that reads both must use
             * each name as declared.
             */
            public long timestmp;
            public String userAtTag;
            public String updatedAt;
            public String deleteReason;
            public int isDeleted;
            public List<ImageList> imageList = new ArrayList<ImageList>();
            public String createdAt;
            public User user = new User();
            public int isLock;
            public int praiseCount;
            public String title;
            public int replyCount;
            public int isTop;
            public String postedAt;
            public String section;
            public   UserLevel userLevel = new UserLevel();
            public int isBest;
            public String content;
            public String topicId;
            /**
             * sectionId is an int here but a String in RepliesData.
             */
            public int sectionId;
            public String isPraised;

            public class ImageList implements Serializable  {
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
             * Topic author with attentionCount, fansCount, topicCount and lvName, which the reply
             * author type lacks.
             */
            public class User implements Serializable {
                public String sex;
                public String account;
                public String avatar;
                public String birth;
                public String userId;
                public String updatedAt;
                public String trueName;
                public String createdAt;
                public String nickName;
                public int attentionCount;
                public int level;
                public int fansCount;
                public int topicCount;
                public String lvName;
                public List<TagList> tagList = new ArrayList<TagList>();

                public class TagList implements Serializable {
                    public String iconUrl;
                }
            }

            public class UserLevel implements Serializable{
                public String name;
                public int level;
                public Object percent;
                public String userId;
                public int points;
            }
        }


        /**
         * Flat user record for each praise entry, with no nested level or tags.
         */
        public class PraisedUsers implements Serializable {
            public String sex;
            public String account;
            public String avatar;
            public String birth;
            public String userId;
            public String updatedAt;
            public String trueName;
            public String createdAt;
            public String nickName;
        }
    }

    /**
     * Created eagerly, so data is non-null on a fresh instance unless reassigned.
     */
    public  Data data = new Data();


}
