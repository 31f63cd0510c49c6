package com.cymevio.taida.entity.mall;

public class DeleteCart {

    /**
     * "成功" on success.
     */
    public String msg;

    public String getMsg() {
        return msg;
    }
}
