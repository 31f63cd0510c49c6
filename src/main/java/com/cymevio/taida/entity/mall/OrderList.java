/*
 * Response listing orders one page at a time: a code, then total_count, page_index and order
 * entries, each with its own item lines.
 */
package com.cymevio.taida.entity.mall;

import java.util.List;

public class OrderList {

    public int code;
    public DataBean data;

    /**
     * The only accessor in this class; every other field is read directly.
     */
    public int getCode() {
        return code;
    }

    public static class DataBean {

        public int total_count;
        public int page_index;
        public List<OrderBean> order;

        public static class OrderBean {

            public int order_id;
            public int shop_id;
            public String type;
            /**
             * total_price and sales_price are ints here, while Order uses a double and the cart
             * uses strings, so amounts need converting between these classes.
             */
            public int total_price;
            public String order_sn;
            public int delivery_type;
            public List<OrderItemBean> order_item;

            public static class OrderItemBean {

                public int order_item_id;
                public int goods_id;
                public String goods_name;
                public int sub_order_id;
                public int buy_num;
                public int sku_id;
                public int sales_price;
                public String main_pic_url;
            }
        }
    }
}
