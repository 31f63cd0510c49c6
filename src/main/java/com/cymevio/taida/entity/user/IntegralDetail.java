package com.cymevio.taida.entity.user;

import java.util.List;

/**
 * One page of the user's integral records.
 */
public class IntegralDetail {
    private int errCode;
    private int error_code;
    private String message;
    private int oper_code;
    private boolean success;
    private List<TagBean> tag;

    public List<TagBean> getTag() {
        return tag;
    }

    public static class TagBean {
        private String taskName;
        private String createTime;
        private String coins;

        public String getTaskName() {
            return taskName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCoins() {
            return coins;
        }
    }
}
