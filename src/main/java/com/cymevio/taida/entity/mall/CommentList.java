/*
 * Response holding one page of goods comments: paging values, per-rating counters and the comment
 * list, where each comment carries its images and chosen spec values. Every nested class is static
 * and Serializable, so any part of the tree can be built or serialized on its own.
 */
package com.cymevio.taida.entity.mall;

import java.io.Serializable;
import java.util.List;

public class CommentList implements Serializable {

    public int code;
    public String desc;
    public String msg;
    public DataBean data;

    /**
     * Paging values are stored as received; nothing here checks that page_index, page_size and
     * total_count agree with the list size.
     */
    public static class DataBean implements Serializable {

        public int page_size;
        public int page_index;
        public int total_count;
        public boolean is_next;
        public CommentCountBean comment_count;
        public List<GoodsCommentBean> goods_comment;

        /**
         * The five counters are independent fields; count_all is not computed from the others
         * here.
         */
        public static class CommentCountBean implements Serializable{

            public int count_well;
            public int count_medium;
            public int count_poor;
            public int count_pic;
            public int count_all;
        }

        /**
         * Matches GoodsDetails.DataBean.GoodsCommentBean in shape, but nhid is a String here, so
         * copying between the two needs a conversion.
         */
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
            /**
             * Typed Object, so any value that fills it is kept without conversion.
             */
            public Object payment_time;
            public String nhid;
            public List<CommentImgBean> comment_img;
            public List<GoodsSpecBean> goods_spec;

            public static class CommentImgBean implements Serializable{
                public int img_id;
                public String img_title;
                public String img_intro;
                public String img_url;
            }

            public static class GoodsSpecBean implements Serializable {

                public int products_attr_id;
                public String attr_value;
                public String attr_name;
            }
        }
    }
}
