/*
 * Response carrying code, desc, msg and one DataBean holding cart line ids, buy and stock counts
 * and cart_item_count.
 */
package com.cymevio.taida.entity.mall;

public class CartStore {

    public int code;
    public String desc;
    public String msg;
    public DataBean data;

    public static class DataBean {

        public int products_attr_id;
        public int goods_id;
        public int product_sku_id;
        public int buy_num;
        public int store_num;
        public int cart_item_count;
    }
}
