/*
 * Serializable holder for a list of goods comments, each with image and spec lists. Unlike
 * CommentList, the nested classes here are inner classes, not static ones, so each instance keeps
 * a hidden reference to the object that encloses it.
 */
package com.cymevio.taida.entity.mall;

import java.io.Serializable;
import java.util.List;

public class CommentData implements Serializable{

    public List<GoodsCommentBean> goods_comment;

    /**
     * Creating one outside CommentData needs an enclosing instance, as in data.new
     * GoodsCommentBean(), and serializing it also writes that enclosing CommentData.
     */
    public class GoodsCommentBean implements Serializable {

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
        public String nhid;
        public List<CommentImgBean> comment_img;
        public List<GoodsSpecBean> goods_spec;

        /**
         * This class and GoodsSpecBean likewise need a GoodsCommentBean instance to be created.
         */
        public class CommentImgBean implements Serializable{

            public int img_id;
            public String img_title;
            public String img_intro;
            public String img_url;
        }

        public class GoodsSpecBean implements Serializable {

            public int products_attr_id;
            public String attr_value;
            public String attr_name;
        }
    }
}
