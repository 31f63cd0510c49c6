/*
 * Circle home page response: under data it bundles the section being shown, a list of pinned
 * topics and a list of regular topics. The pinned and regular topic types repeat much of the same
 * shape but are separate classes, so rows cannot be moved between the lists without copying
 * fields. All nested types are non-static Serializable inner classes, and every list and
 * sub-object starts empty, so a fresh instance has no null branches.
 */
package com.cymevio.taida.entity.circle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CircleHomeEntity implements Serializable {
    public String desc;

    public int oper_code;

    public String message;

    /**
     * Payload; its three parts are independent objects built when CircleData is constructed.
     */
    public class CircleData implements Serializable {
        public Topics topics = new Topics();
        public Section section = new Section();
        public TopedTopics topTopics = new TopedTopics();

        /**
         * Pinned topics; unlike Topics.TopicsData, its rows have no isLock field and name their
         * time field timestmp rather than timestamp.
         */
        public class TopedTopics implements Serializable {
            public List<TopedTopicsData> data = new ArrayList<TopedTopicsData>();

            public class TopedTopicsData implements Serializable {
                public String authorId;
                public long timestmp;
                public String userAtTag;
                public String updatedAt;
                public String deleteReason;
                public int isDeleted;
                public List<ImageList> imageList = new ArrayList<ImageList>();
                public String createdAt;
                public User user = new User();
                public int praiseCount;
                public String title;
                public int replyCount;
                public int isTop;
                public String postedAt;
                public String section;
                public UserLevel userLevel = new UserLevel();
                public int isBest;
                public String content;
                public String topicId;
                public int sectionId;
                public String isPraised;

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

                /**
                 * Author of a pinned topic; it has no tagList, unlike the regular topic author.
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
                }

                public class UserLevel implements Serializable {
                    public String name;
                    public int level;
                    /**
                     * percent is a double here, while the regular topic's UserLevel keeps it as
                     * Object, so code shared by the two cannot read it the same way.
                     */
                    public double percent;
                    public String userId;
                    public int points;
                }
            }
        }


        /**
         * Regular topics; rows keep insertion order and the list starts empty.
         */
        public class Topics implements Serializable {
            public List<TopicsData> data = new ArrayList<TopicsData>();

            public class TopicsData implements Serializable {
                public String authorId;
                public long timestamp;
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
                public UserLevel userLevel = new UserLevel();
                public int isBest;
                public String content;
                public String topicId;
                public int sectionId;
                public String isPraised;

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
                    /**
                     * The list is typed with CircleHomeLoadEntity's TagList rather than the
                     * TagList declared just below, so each entry must be built through a
                     * CircleHomeLoadEntity.Data.TopicsData.User instance.
                     */
                    public List<CircleHomeLoadEntity.Data.TopicsData.User.TagList> tagList = new ArrayList<CircleHomeLoadEntity.Data.TopicsData.User.TagList>();

                    public class TagList implements Serializable {
                        public String iconUrl;
                    }
                }

                public class UserLevel implements Serializable {
                    public String name;
                    public int level;
                    /**
                     * percent is typed Object here, so its runtime type must be checked before
                     * arithmetic.
                     */
                    public Object percent;
                    public String userId;
                    public int points;
                }
            }
        }


        /**
         * Section metadata for the page head; isHidden and isDeleted are int flags, and leagueId
         * is a String here while UsersEntity.Section holds it as an int.
         */
        public class Section implements Serializable {
            public int orderNum;
            public String updatedAt;
            public long timestamp;
            public String logo;
            public int isDeleted;
            public String bgImage;
            public String leagueId;
            public String title;

            public int sectionId;
            public String createdAt;
            public int isHidden;
            public int clubId;
            public int topicCount;
        }
    }

    /**
     * Created eagerly, so data is non-null unless reassigned.
     */
    public CircleData data = new CircleData();
}
