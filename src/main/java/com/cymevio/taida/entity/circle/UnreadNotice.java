package com.cymevio.taida.entity.circle;

import java.io.Serializable;

/**
 * Unread counts: system notices, replies and @-mentions.
 */
public class UnreadNotice implements Serializable {
    public Data data;

    public class Data implements Serializable {
        public int notice;
        public int reply;
        public int At;
    }
}
