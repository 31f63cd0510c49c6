package com.cymevio.taida.entity.news;

import java.io.Serializable;

/**
 * The splash picture and the page it links to.
 */
public class StartAdvert implements Serializable {

    private int errCode;
    private int error_code;
    private String message;
    private int oper_code;
    private boolean success;
    private TagBean tag;

    public int getErrCode() {
        return errCode;
    }

    public TagBean getTag() {
        return tag;
    }

    public static class TagBean implements Serializable {
        private String startPictureUrl;
        private String pictureActionUrl;

        public String getStartPictureUrl() {
            return startPictureUrl;
        }

        public String getPictureActionUrl() {
            return pictureActionUrl;
        }
    }
}
