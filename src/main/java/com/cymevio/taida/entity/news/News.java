package com.cymevio.taida.entity.news;

import java.io.Serializable;

/**
 * Public fields and a public no-argument constructor let an instance start empty and be filled
 * field by field.
 */
public class News implements Serializable {

    public String abstracts;// 摘要
    public String contents;// 内容
    public String createTime;// 创建时间
    public int id;// Id
    public String links;// 链接
    public String logo;// 图标
    public int newsTypeId;// 新闻类型Id
    public String newsTypeName;// 新闻类型名称
    public String readTimes;// 阅读量
    public String sourceId;// 新闻来源Id
    public String sourceName;// 新闻来源名称
    public String title;// 标题
    public String updateTime;// 更新时间

    public News() {
    }

}
