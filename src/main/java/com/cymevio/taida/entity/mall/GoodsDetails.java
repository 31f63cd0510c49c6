/*
 * Serializable response describing one product: prices as strings, stock, comment count, a double
 * favorite_rate, and lists of images, specs and comments. The product's spec list and each
 * comment's spec list use two separate classes, GoodsSpecBean and GoodsSpecBeanX, with the same
 * three fields.
 */
package com.cymevio.taida.entity.mall;

import java.io.Serializable;
import java.util.List;

public class GoodsDetails implements Serializable {

    public int code;
    public String desc;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public int goods_id;
        public String goods_name;
        /**
         * Both prices are strings, so any arithmetic on them needs parsing first.
         */
        public String sales_price;
        public String show_price;
        public String goods_intro;
        public int store_num;
        public int comment_count;
        public double favorite_rate;
        public List<GoodsImgBean> goods_img;
        public List<GoodsSpecBean> goods_spec;
        public List<GoodsCommentBean> goods_comment;

        public static class GoodsImgBean implements Serializable{

            public int img_id;
            /**
             * Title and intro are Object here but String in CommentImgBean below, so readers must
             * not assume a type.
             */
            public Object img_title;
            public Object img_intro;
            public String img_url;
        }

        /**
         * The only class here with getters; they return the fields unchanged for code that reads
         * through accessors.
         */
        public static class GoodsSpecBean implements Serializable {

            public int products_attr_id;
            public String attr_value;
            public String attr_name;

            public int getProducts_attr_id() {
                return products_attr_id;
            }

            public String getAttr_value() {
                return attr_value;
            }

            public String getAttr_name() {
                return attr_name;
            }
        }

        public static class GoodsCommentBean implements Serializable{

            public int comment_id;
            public int order_id;
            public String content;
            public int rate;
            public String comment_time;
            public int goods_id;
            public int sku_id;
            public String user_nick_name;
            public String user_image_url;
            public Object payment_time;
            /**
             * nhid is Object here while CommentList uses String, so moving values between the two
             * responses needs a conversion.
             */
            public Object nhid;
            public List<CommentImgBean> comment_img;
            public List<GoodsSpecBeanX> goods_spec;

            public static class CommentImgBean implements Serializable{
                public int img_id;
                public String img_title;
                public String img_intro;
                public String img_url;
            }

            /**
             * Distinct from DataBean.GoodsSpecBean despite matching fields; an instance of one
             * cannot be used where the other is expected.
             */
            public static class GoodsSpecBeanX implements Serializable {

                public int products_attr_id;
                public String attr_value;
                public String attr_name;
            }
        }
    }
}
