package com.cymevio.taida.entity.mall;

public class AddCart {

    /**
     * "成功" on success.
     */
    public String msg;

    public String getMsg() {
        return msg;
    }
}
