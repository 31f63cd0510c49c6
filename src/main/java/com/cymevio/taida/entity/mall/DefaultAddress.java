/*
 * Response with a code, a message and one address DataBean. Its fields match AddressList.DataBean,
 * but the two are separate types, so one cannot stand in for the other without copying.
 */
package com.cymevio.taida.entity.mall;

public class DefaultAddress {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean {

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
