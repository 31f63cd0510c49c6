/*
 * Generic response shape: code, desc, msg and an untyped data payload.
 */
package com.cymevio.taida.entity.mall;

public class BaseData {

    public int code;
    public String desc;
    public String msg;
    public Object data;
}
