/*
 * Response with a code, a description and a list of rolling entries, each with shop id, title,
 * logo, link URL, an int type and a goodsid.
 */
package com.cymevio.taida.entity.mall;

import java.util.List;

public class Roll {

    public int code;
    public String desc;
    public List<DataBean> data;

    public static class DataBean {

        public int id;
        public int shop_id;
        public String title;
        public String logo;
        public String link_url;
        public int type;
        public int goodsid;
    }
}
