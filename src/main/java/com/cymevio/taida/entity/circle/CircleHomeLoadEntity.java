/*
 * Response for loading more home topics: status text, oper_code and a single list of topic rows
 * under data. Its nested User.TagList type is also used by CircleHomeEntity's regular topic
 * author, so changing or moving it affects both responses. Every nested type is a non-static
 * Serializable inner class, and the list and sub-objects start empty.
 */
package com.cymevio.taida.entity.circle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CircleHomeLoadEntity implements Serializable{
    public String desc;
    public int oper_code;
    public String message;
    /**
     * Wrapper whose data list starts empty; rows keep insertion order.
     */
    public class Data implements Serializable{
        public List<TopicsData> data = new ArrayList<TopicsData>();
        public class TopicsData implements Serializable{
            public String authorId;
            /**
             * timestamp is a long, while createdAt, updatedAt and postedAt stay as strings.
             */
            public long timestamp;
            public String userAtTag;
            public String createdAt;
            public String deleteReason;
            public int isDeleted;
            public List<ImageList> imageList = new ArrayList<ImageList>();
            public String updatedAt;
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
            public class ImageList implements Serializable{
                public int fileId;
                public String authorId;
                public String title;
                public String thumbUrl;
                public String fileUrl;
                public String type;
                public String createdAt;
                public String topicId;
                public int isDeleted;
                public String updatedAt;
            }
            public class User implements Serializable{
                public String sex;
                public String account;
                public String avatar;
                public String birth;
                public String userId;
                public String createdAt;
                public String trueName;
                public String updatedAt;
                public String nickName;
                public List<TagList> tagList = new ArrayList<TagList>();
                /**
                 * CircleHomeEntity's topic author also stores these; creating one needs an
                 * enclosing User instance, as in user.new TagList().
                 */
                public class TagList implements Serializable{
                    public String iconUrl;
                }
            }
            public class UserLevel implements Serializable{
                public String name;
                public int level;
                /**
                 * percent is typed Object, so callers must check its runtime type before
                 * arithmetic.
                 */
                public Object percent;
                public String userId;
                public int points;
            }
        }
    }
    public  Data data = new Data();
}
