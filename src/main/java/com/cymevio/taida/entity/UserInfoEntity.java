/*
 * User profile record that extends raw BaseEntity, so it inherits the status fields and its tag is
 * typed Object.
 */
package com.cymevio.taida.entity;

public class UserInfoEntity extends BaseEntity
{
    public int id;

    public String name;

    public String signature;

    public String nickName;

    public int sex;

    public String phoneNumber;

    public String idnum;

    public String portrait;

    public String birthday;

    public int provinceid;

    public int cityid;
}
