package com.cymevio.taida.entity.amusement;

import java.io.Serializable;

public class AmusementInfo implements Serializable
{
    private int errCode;
    private int error_code;
    private String message;
    private int oper_code;
    private boolean success;
    private AmusementTag tag;

    public int getErrCode() {
        return errCode;
    }

    public AmusementTag getTag() {
        return tag;
    }
}
