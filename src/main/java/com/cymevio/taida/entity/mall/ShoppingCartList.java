/*
 * Serializable response holding one page of cart items with paging values. Each CartItemBean
 * carries goods, price and stock data plus a local isChoosed flag. Only isChoosed and buy_num have
 * setters, which let those two values change in place after loading.
 */
package com.cymevio.taida.entity.mall;

import java.io.Serializable;
import java.util.List;

public class ShoppingCartList implements Serializable {

    public int code;
    public String desc;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public int total_count;
        public int page_index;
        public int page_size;
        public boolean is_next;
        public List<CartItemBean> cart_item;

        public static class CartItemBean implements Serializable {

            /**
             * A plain boolean defaults to false, so each item starts unselected unless the
             * incoming data or setChoosed sets it.
             */
            public boolean isChoosed;
            public int cart_item_id;
            public int cart_id;
            public int goods_id;
            public int sku_id;
            public String goods_name;
            public int buy_num;
            /**
             * Prices are strings; computing a total needs parsing.
             */
            public String sales_price;
            public String show_price;
            public String goods_intro;
            public int goods_state;
            public int store_num;
            public int is_verify;
            public int is_virtual;
            public String main_pic_url;
            public List<GoodsSpecBean> goods_spec;

            /**
             * A method and a field both named isChoosed are allowed because Java keeps field and
             * method names apart.
             */
            public boolean isChoosed() {
                return isChoosed;
            }

            public int getBuy_num() {
                return buy_num;
            }

            /**
             * No check is made: zero, negative values or amounts above store_num are stored as
             * given.
             */
            public void setBuy_num(int buy_num) {
                this.buy_num = buy_num;
            }

            public void setChoosed(boolean choosed) {
                isChoosed = choosed;
            }

            public static class GoodsSpecBean implements Serializable {

                public int products_attr_id;
                public String attr_value;
                public String attr_name;
            }
        }
    }
}
