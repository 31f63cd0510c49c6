package com.cymevio.taida.entity.wallpaper;

import java.io.Serializable;
import java.util.List;

/**
 * The wallpapers of one month: years and mouth are the display labels ("2016年", "5月"), year the
 * pictures. Built by hand in JsonObjectUtill.
 */
public class TagBean {
    String years;
    String mouth;
    List<YearBean> year;

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }

    public String getMouth() {
        return mouth;
    }

    public void setMouth(String mouth) {
        this.mouth = mouth;
    }

    public List<YearBean> getYear() {
        return year;
    }

    public void setYear(List<YearBean> year) {
        this.year = year;
    }

    /**
     * One wallpaper; lists of these are passed between activities as Serializable extras.
     */
    public static class YearBean implements Serializable {
        Integer id;
        Integer year;
        Integer month;
        String bigPictureSrc;
        String smallPictureSrc;
        String mark;
        Integer downloadCount;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setYear(Integer year) {
            this.year = year;
        }

        public void setMonth(Integer month) {
            this.month = month;
        }

        public String getBigPictureSrc() {
            return bigPictureSrc;
        }

        public void setBigPictureSrc(String bigPictureSrc) {
            this.bigPictureSrc = bigPictureSrc;
        }

        public String getSmallPictureSrc() {
            return smallPictureSrc;
        }

        public void setSmallPictureSrc(String smallPictureSrc) {
            this.smallPictureSrc = smallPictureSrc;
        }

        public String getMark() {
            return mark;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }

        public Integer getDownloadCount() {
            return downloadCount;
        }

        public void setDownloadCount(Integer downloadCount) {
            this.downloadCount = downloadCount;
        }
    }
}
