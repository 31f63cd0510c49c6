/*
 * Plain holder of a user's profile and token fields; it is not Serializable and sets no defaults,
 * so strings start null and ints start at zero.
 */
package com.cymevio.taida.entity.user;

public class User {
    public int cityid;
    public String unionuserid;
    public String portrait;
    public int provinceid;
    public String name;
    public String nickName;
    public String token;
    public String signature;
    public String phoneNumber;
    public String idnum;
    public int sex;
    public int id;
    public String birthday;
    public String authorizedtypeid;
}
