/*
 * Sign-up response wrapper with package-private fields and public getter/setter pairs, carrying a
 * UserSignUpTag payload. Unlike InfoVote and Vote, success is held as a String, so callers compare
 * text rather than test a boolean.
 */
package com.cymevio.taida.entity.amusement;

import java.io.Serializable;

public class UserSignUp implements Serializable
{
    /**
     * Fields have no access modifier, so classes in the same package can read and write them
     * without the accessors.
     */
    int errCode;
    int error_code;
    String message;
    int oper_code;
    String success;
    UserSignUpTag tag;

    public int getErrCode()
    {
        return errCode;
    }

    public void setErrCode(int errCode)
    {
        this.errCode = errCode;
    }

    public int getError_code()
    {
        return error_code;
    }

    public void setError_code(int error_code)
    {
        this.error_code = error_code;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public int getOper_code()
    {
        return oper_code;
    }

    public void setOper_code(int oper_code)
    {
        this.oper_code = oper_code;
    }

    /**
     * Returns the stored text as is, or null when it was never set.
     */
    public String getSuccess()
    {
        return success;
    }

    public void setSuccess(String success)
    {
        this.success = success;
    }

    public UserSignUpTag getTag()
    {
        return tag;
    }

    public void setTag(UserSignUpTag tag)
    {
        this.tag = tag;
    }
}
