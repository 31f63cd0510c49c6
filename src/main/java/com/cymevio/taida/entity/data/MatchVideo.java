/*
 * Response envelope listing videos, each with club and match ids, a title, a url, a cover logo, a
 * play count and a publish time.
 */
package com.cymevio.taida.entity.data;

import java.util.List;

public class MatchVideo {
    public int errCode;
    public String message;
    public List<TagBean> tag;

    /**
     * Non-static inner class, so each TagBean needs an enclosing MatchVideo instance.
     */
    public class TagBean {
        public int id;
        public int clubId;
        public int matchId;
        public String title;
        public int playTimes; //播放次数
        public String url;
        public String logo;
        public String publicTime;
    }
}
