package com.cymevio.taida.config;

import android.os.Environment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * App-wide constants (preference keys, H5 page addresses, the video cache folder) and the static
 * state screens hand to each other. Fields that screens assign are not final.
 */
public class ClubConfig {

    /**
     * H5 pages served by the club backend (same host as RestClient.BASE_URL).
     */
    private static final String H5_URL = "https://club-backend.example/h5/";

    public static final String URL_ABOUT_US = H5_URL + "about-us.html";
    public static final String URL_RECOMMEND = H5_URL + "recommend.html";
    public static final String URL_CLUB_INTRODUCTION = H5_URL + "club/introduction.html";
    public static final String URL_CLUB_HOMECOURT = H5_URL + "club/homecourt.html";
    public static final String URL_CLUB_HISTORY = H5_URL + "club/history.html";
    public static final String URL_CLUB_BADGE = H5_URL + "club/badge.html";
    public static final String URL_CLUB_JERSEY = H5_URL + "club/jersey.html";
    public static final String URL_CLUB_MASCOT = H5_URL + "club/mascot.html";
    public static final String URL_CLUB_HONOR = H5_URL + "club/honor.html";

    /**
     * Downloaded topic videos; ends with a slash, callers append the file name.
     */
    public static final String VIDEO_CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/clubapp/cacheVideo/";

    // 偏好设置的键
    public static final String DEVICE_TOKEN = "device_token";
    /**
     * Stored as an int: which screen opened the reply detail (1003, 2001, ...).
     */
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String NOTIFICATION_TOPICID = "notification_topicid";
    public static final String NOTIFICATION_SELECTIONID = "notification_selectionid";
    public static final String INVITATIONDETAIL_SECTIONID = "invitationdetail_sectionid";
    public static final String INVITATIONDETAIL_USERID = "invitationdetail_userid";
    public static final String INVITATIONDETAIL_TOPICID = "invitationdetail_topicid";

    // 回复楼层
    public static String INVITATIONDETAIL_FLOOR = "";
    public static String INVITATIONDETAIL_USERNAME = "";

    /**
     * Section (board) of the topic being viewed or posted to.
     */
    public static String selectionId = "";
    /**
     * "1" once a like, reply or post changed the circle data, "0" otherwise.
     */
    public static String Change = "0";

    // 草稿：回复内容、发帖标题、@的用户
    public static String InvitationContent = "";
    public static String issTitle = "";
    public static String IssuePaint = "";
    public static List<String> TopicPaintId = new ArrayList<>();
    public static List<String> TopicPaintName = new ArrayList<>();
    public static List<String> IssuePaintId = new ArrayList<>();
    public static List<String> IssuePaintName = new ArrayList<>();
    /**
     * Images handed between the editors and the image picker.
     */
    public static final List<String> IMAGE = new ArrayList<>();

    /**
     * Current season; SplashActivity sets it from the server's CurrentYear.
     */
    public static int year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Season chosen in the history year picker, whose first entry is the current year.
     */
    public static int history_year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Selected data tab, position + 1.
     */
    public static int data_type = 1;
    // 数据页是否已选过标签
    public static int INDICATE = 0;
    public static int INDICATE_CHILDER = 0;
    /**
     * The club's own team id; SplashActivity sets it from the server's TeamId.
     */
    public static int HomeClubID = 0;
    /**
     * Last index chosen in the history year picker.
     */
    public static int ChooseCurrentItem = 0;
}
