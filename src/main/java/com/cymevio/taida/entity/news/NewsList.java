/*
 * Holds one page of News items with its paging data; most counters arrive as strings, and only the
 * next-page flag and next page number are typed.
 */
package com.cymevio.taida.entity.news;

import java.io.Serializable;
import java.util.List;

public class NewsList implements Serializable {

    public List<News> list;// 新闻列表
    public String hasPrev;// 是否具有上一页码
    public boolean hasNext;
    public int next;
    public String pageSize;// 每页条数
    public String pageNo;// 当前页
    public String totalItemNumber;// 总记录数
    public String totalPageNumber;// 总页数
    public String prev;// 上一页
    public String needPage;

    public NewsList() {
    }

}
