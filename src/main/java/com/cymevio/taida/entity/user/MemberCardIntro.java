package com.cymevio.taida.entity.user;

import java.io.Serializable;

/**
 * The member card intro page; errCode is read directly, the page address through getTag.
 */
public class MemberCardIntro implements Serializable {
    public int errCode;
    public int error_code;
    public String message;
    public int oper_code;
    public boolean success;
    public MembrCardHtm5 tag;

    public MembrCardHtm5 getTag() {
        return tag;
    }
}
