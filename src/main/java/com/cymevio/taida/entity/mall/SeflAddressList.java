/*
 * Serializable response holding a code and a list of self_pick entries, each with ids, nhid,
 * contact name, phone and an is_default flag.
 */
package com.cymevio.taida.entity.mall;

import java.io.Serializable;
import java.util.List;

public class SeflAddressList implements Serializable {

    public int code;
    public List<DataBean> data;

    public static class DataBean implements Serializable {

        public int self_pick_id;
        public int shop_id;
        public String nhid;
        public String contacts;
        public String phone_num;
        public boolean is_default;
    }
}
