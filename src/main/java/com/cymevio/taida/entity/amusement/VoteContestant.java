package com.cymevio.taida.entity.amusement;

import java.io.Serializable;
import java.util.List;

public class VoteContestant implements Serializable
{
    private int errCode;
    private int error_code;
    private String message;
    private int oper_code;
    private boolean success;
    private TagBean tag;

    public int getErrCode() {
        return errCode;
    }

    public TagBean getTag() {
        return tag;
    }

    public static class TagBean implements Serializable
    {
        private List<UserVote> dataList;
        /** "true" when the current user has already used today's vote in this activity */
        private String json;

        public List<UserVote> getDataList() {
            return dataList;
        }

        public String getJson() {
            return json;
        }
    }
}
