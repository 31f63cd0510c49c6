/*
 * Generic serializable result holder: payload in data, status in message, errCode, success and
 * oper_code, and a typed extra in tag. toString renders every field, so unset strings print as
 * null and unset numbers as 0.
 */
package com.cymevio.taida.entity;

import java.io.Serializable;

public class BaseEntity<T> implements Serializable
{
    public Object data;
    public String message;
    public int errCode;
    public boolean success;
    public T tag;
    public int oper_code;

    @Override
    public String toString()
    {
        return "BaseEntity{" +
                "data=" + data +
                ", message='" + message + '\'' +
                ", errCode=" + errCode +
                ", success=" + success +
                ", tag=" + tag +
                ", oper_code=" + oper_code +
                '}';
    }
}
