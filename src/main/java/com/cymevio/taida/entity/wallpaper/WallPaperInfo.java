package com.cymevio.taida.entity.wallpaper;

import java.util.List;

/**
 * Filled by hand in JsonObjectUtill: dateList holds one TagBean per month.
 */
public class WallPaperInfo {
    int errCode;
    int error_code;
    String message;
    int oper_code;
    boolean success;
    TagBean tag;

    public void setErrCode(Integer errCode) {
        this.errCode = errCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public TagBean getTag() {
        return tag;
    }

    public void setTag(TagBean tag) {
        this.tag = tag;
    }

    public static class TagBean {
        List<com.cymevio.taida.entity.wallpaper.TagBean> dateList;

        public List<com.cymevio.taida.entity.wallpaper.TagBean> getDateList() {
            return dateList;
        }

        public void setDateList(List<com.cymevio.taida.entity.wallpaper.TagBean> dateList) {
            this.dateList = dateList;
        }
    }
}
