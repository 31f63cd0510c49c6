/*
 * Process-wide constants and state: a static list of selected image entries shared by every user
 * of this class, a photo limit of 9, and news type codes stored as strings.
 */
package com.cymevio.taida.ui.util.utils;

import java.util.ArrayList;
import java.util.List;

public class Global {
    public static List<String> mSelectedImage = new ArrayList<String>();
    public static final int MAX_PHOTO_COUNT = 9;

    /**
     * 1：通知  2：俱乐部   3:赛事  4： 视频
     */
    public static final String NEWS_TYPE_NOTICE = "1";
    public static final String NEWS_TYPE_CLUB = "2";
    public static final String NEWS_TYPE_MATCH = "3";
    public static final String NEWS_TYPE_VIDEO = "4";


}
