package com.cymevio.taida.entity.user;

/**
 * count is the number of unread integral notices.
 */
public class IntegralNotices {
    private int errCode;
    private int error_code;
    private String message;
    private int oper_code;
    private boolean success;
    private TagBean tag;

    public TagBean getTag() {
        return tag;
    }

    public static class TagBean {
        private int count;

        public int getCount() {
            return count;
        }
    }
}
