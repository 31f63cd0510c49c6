/*
 * Serializable response envelope for singer wallpaper requests: two separate integer error-code
 * fields, a message, an operation code, a success flag and a tag payload. The fields are
 * package-private, with a getter and setter pair for each, so a reflective JSON mapper can fill
 * them.
 */
package com.cymevio.taida.entity.wallpaper;

import java.io.Serializable;

public class SingerWallPaper implements Serializable{
    int errCode;
    int error_code;
    String message;
    int oper_code;
    boolean success;
    /**
     * Holds the response body; it stays null unless a value is set or mapped.
     */
    SingerWallPaperTag tag;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getOper_code() {
        return oper_code;
    }

    public void setOper_code(int oper_code) {
        this.oper_code = oper_code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public SingerWallPaperTag getTag() {
        return tag;
    }

    public void setTag(SingerWallPaperTag tag) {
        this.tag = tag;
    }
}
