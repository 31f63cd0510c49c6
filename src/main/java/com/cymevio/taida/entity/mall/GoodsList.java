/*
 * Response holding a code and one page of products. Each GoodsBean has names, string prices, image
 * and info URLs, stock and two int flags.
 */
package com.cymevio.taida.entity.mall;

import java.util.List;

/**
 * 获取产品列表的实体类
 */

public class GoodsList {

    public int code;
    public DataBean data;

    /**
     * No page size or next-page field is present; only total_count and page_index describe the
     * page.
     */
    public static class DataBean {

        public int total_count;
        public int page_index;
        public List<GoodsBean> goods;

        public static class GoodsBean {

            public int goods_id;
            public String goods_intro;
            public String goods_name;
            public int shop_id;
            public String info_url;
            public String show_price;
            public String sales_price;
            public String spec_url;
            public String main_pic_url;
            public int product_id;
            public int store_num;
            public int is_verify;
            public int is_virtual;
        }
    }
}
