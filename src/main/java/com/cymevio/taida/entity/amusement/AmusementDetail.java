package com.cymevio.taida.entity.amusement;

import java.io.Serializable;

/**
 * One activity. activityStateType is also public because the list adapter reads it directly;
 * start and end times are "yyyy-MM-dd" text.
 */
public class AmusementDetail implements Serializable
{
    private int id;
    private String activityName;
    private String activityAbstract;
    /** 活动详情页地址 */
    private String activityContent;
    private String activityPicture;
    private String activityStartTime;
    private String activityEndTime;
    public int activityStateType;
    private String activityStateTitle;
    /** 当前用户的报名审核状态 */
    private int checkStatus;
    /** 当前用户是否已报名 */
    private boolean join;

    public int getId() {
        return id;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivityAbstract() {
        return activityAbstract;
    }

    public String getActivityContent() {
        return activityContent;
    }

    public String getActivityPicture() {
        return activityPicture;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public int getActivityStateType() {
        return activityStateType;
    }

    public String getActivityStateTitle() {
        return activityStateTitle;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }
}
