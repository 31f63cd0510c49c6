package com.cymevio.taida.entity.circle;

import java.io.Serializable;
import java.util.List;

public class SystemInfo implements Serializable {
    public TagBean tag;

    public TagBean getTag() {
        return tag;
    }

    public static class TagBean implements Serializable {
        public List<ListBean> list;

        /**
         * One system message. isAppH5 0 opens action as a web page, 1 is handled in the app.
         * createdAt is in milliseconds and is also the paging cursor.
         */
        public static class ListBean implements Serializable {
            public int id;
            public String content;
            public String action;
            public int isAppH5;
            public Long createdAt;

            public int getId() {
                return id;
            }
        }
    }
}
