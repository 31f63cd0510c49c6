package com.cymevio.taida.entity.amusement;

import java.io.Serializable;

/**
 * Same reply as InfoVote (same URL); here the tag is read as the user's own sign-up form.
 */
public class Info implements Serializable
{
    private int errCode;
    private int error_code;
    private String message;
    private int oper_code;
    private boolean success;
    private UserVote tag;

    public UserVote getTag() {
        return tag;
    }
}
