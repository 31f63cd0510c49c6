/*
 * Serializable holder for one advert's fields; every value, including sort order and read count,
 * is kept as a String and nothing is parsed.
 */
package com.cymevio.taida.entity.home;

import java.io.Serializable;

/**
 * 轮播图的实体类
 */
public class Advert implements Serializable {

    public String id;
    public String title;
    public String logo;
    public String links;
    public String readTimes;
    public String advertTypeId;
    public String sort;
    public String advertTypeName;
    public String updateTime;
    public String createTime;
}
