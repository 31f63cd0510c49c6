/*
 * Same entry fields as SeflAddressList.DataBean, but a single entry that is not Serializable, so
 * Java serialization rejects it.
 */
package com.cymevio.taida.entity.mall;

public class SelfAddress {

    public int code;
    public DataBean data;

    public static class DataBean {

        public int self_pick_id;
        public int shop_id;
        public String nhid;
        public String contacts;
        public String phone_num;
        public boolean is_default;
    }
}
