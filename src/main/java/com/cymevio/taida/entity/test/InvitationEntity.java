/*
 * Supplies sample post entries for display, filled with fixed text and drawable resource ids.
 */
package com.cymevio.taida.entity.test;

import com.cymevio.taida.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InvitationEntity implements Serializable {

    public String floor;
    public String like;
    public String invitationContent;
    public int invitationImage;    //图片
    public String invitationTitle;
    public String reply;
    public String test;
    public String time;
    public String userMame;
    public int userIcon;

    /**
     * Builds a new list of five entries on each call; the loop index is not used, so all five
     * carry the same values.
     */
    public static List<InvitationEntity> getEntityList() {
        List<InvitationEntity> list = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            InvitationEntity invitation = new InvitationEntity();
            // The icon and image fields hold R.drawable resource ids, not image data or URLs.
            invitation.userIcon = R.drawable.test_circle_user_icon;
            invitation.userMame = "用户0001";
            invitation.time = "11:45";
            invitation.invitationTitle = "帖子标题，帖子标题\n帖子标题\n帖子标题";
            invitation.invitationContent = "帖子内容，帖子内容";
            invitation.test = "青春无悔，就是用来浪费，和过去说拜拜！珍惜曾经牵过的手！";
            invitation.invitationImage = R.drawable.test_circle_invitation_image;
            invitation.like = "99";
            invitation.reply = "99";
            // Counts are kept as strings such as "99" and "3".
            invitation.floor = "3";
            list.add(invitation);
        }
        return list;
    }
}
