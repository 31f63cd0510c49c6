package com.cymevio.taida.entity.user;

public class IntegralReward {
    private int errCode;
    private int error_code;
    private String message;
    private int oper_code;
    private boolean success;

    public int getErrCode() {
        return errCode;
    }
}
