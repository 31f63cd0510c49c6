/*
 * Wraps a message and a list of addresses. Each DataBean is one address with its shop id, nhid and
 * an is_default flag.
 */
package com.cymevio.taida.entity.mall;

import java.io.Serializable;
import java.util.List;

/**
 * 获取地址列表
 */
public class AddressList implements Serializable {

    public String msg;
    public List<DataBean> data;

    /**
     * Static and serializable, so entries can be created and serialized without an enclosing
     * AddressList.
     */
    public static class DataBean implements Serializable{

        public boolean is_default;
        public int shop_id;
        public String nhid;
        public int address_id;
        public String province;
        public String city;
        public String area;
        public String addressee;
        public String phone_num;
        public String direction;
    }
}
