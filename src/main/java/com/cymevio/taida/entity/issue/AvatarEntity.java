/*
 * Plain holder of three strings: oper_code, avatarUrl and key.
 */
package com.cymevio.taida.entity.issue;

public class AvatarEntity {
    public String oper_code;
    public String avatarUrl;
    public String key;
}
