package com.cymevio.taida.entity.mall;

import java.util.List;

/**
 * The spec list of one goods item; its entries are the same GoodsSpecBean as in GoodsDetails.
 */
public class SpecData {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        public List<GoodsDetails.DataBean.GoodsSpecBean> goods_spec;

        public List<GoodsDetails.DataBean.GoodsSpecBean> getGoods_spec() {
            return goods_spec;
        }
    }
}
