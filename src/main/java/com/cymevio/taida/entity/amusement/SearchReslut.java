package com.cymevio.taida.entity.amusement;

import java.io.Serializable;
import java.util.List;

public class SearchReslut implements Serializable
{
    private int errCode;
    private int error_code;
    private String message;
    private int oper_code;
    private boolean success;
    private List<UserVote> tag;

    public int getErrCode() {
        return errCode;
    }

    public List<UserVote> getTag() {
        return tag;
    }
}
