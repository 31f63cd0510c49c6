/*
 * Vote response wrapper: private status fields behind getter/setter pairs, with a UserVote payload
 * in tag. errCode and error_code are separate fields set independently, and neither accessor reads
 * the other.
 */
package com.cymevio.taida.entity.amusement;

import java.io.Serializable;

public class InfoVote implements Serializable
{

    /** 错误码 */
    private int errCode;
    /** 错误码 */
    private int error_code;
    /** 错误信息 */
    private String message;
    /** 操作码 */
    private int oper_code;
    /** 是否成功 */
    private boolean success;
    /** 标签 */
    public UserVote tag;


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

    /**
     * Boolean getter uses the is- prefix; success stays false until setSuccess is called.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * tag is public as well, so direct writes to the field skip setTag; both paths hold the same
     * reference.
     */
    public UserVote getTag() {
        return tag;
    }

    public void setTag(UserVote tag) {
        this.tag = tag;
    }


}
