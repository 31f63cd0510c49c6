package com.cymevio.taida.entity.amusement;

import java.io.Serializable;

/**
 * One contestant of an activity. checkStatus, number and showPoll arrive as text; birthday is
 * "yyyy-MM-dd". phoneNumber, idCard and reason are only filled for the user's own entry.
 */
public class UserVote implements Serializable
{
    private String userId;
    private String activityId;
    private String name;
    /** 选手编号 */
    private String number;
    /** 票数 */
    private String showPoll;
    private String checkStatus;
    /** 当前用户是否已投票 */
    private boolean join;
    private int sex;
    private String birthday;
    private String content;
    private String lifePhoto;
    private String thumbnail;
    private String shareLink;
    private String phoneNumber;
    private String idCard;
    /** 审核未通过的原因 */
    private String reason;

    public String getUserId() {
        return userId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getShowPoll() {
        return showPoll;
    }

    public void setShowPoll(String showPoll) {
        this.showPoll = showPoll;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public boolean isJoin() {
        return join;
    }

    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getContent() {
        return content;
    }

    public String getLifePhoto() {
        return lifePhoto;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getReason() {
        return reason;
    }
}
