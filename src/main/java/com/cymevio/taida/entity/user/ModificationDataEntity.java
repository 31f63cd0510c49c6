/*
 * Carries message, error code and success flag; the nested Tag pairs a mobile number with a union
 * user id.
 */
package com.cymevio.taida.entity.user;

import java.io.Serializable;

/**
 * 修改资料返回的数据实体
 */
public class ModificationDataEntity implements Serializable {
    public String message;
    public int errCode;
    public boolean success;

    public class Tag implements Serializable {
        public String mobilenum;
        public String unionuserid;
    }
}
