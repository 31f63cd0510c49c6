/*
 * Supplies sample reply entries for display, built from fixed text and a drawable resource id.
 */
package com.cymevio.taida.entity.test;

import com.cymevio.taida.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplyEntity implements Serializable {

    public String replyContent;
    public String replyMineContent;
    public String time;
    public String userName;
    public int userIcon;

    public static List<ReplyEntity> getEntityList() {
        List<ReplyEntity> list = new ArrayList<>();

        for (int i = 0; i < 6; i++) {
            ReplyEntity replyEntity = new ReplyEntity();
            replyEntity.userIcon = R.drawable.test_circle_user_icon;
            // The index i runs from 0 to 5, giving names 用户0000 to 用户0005 and times 11:40 to
            // 11:45; at i = 10 the suffix would become two digits, for example 11:410.
            replyEntity.userName = "用户000" + i;
            replyEntity.time = "11:4" + i;
            replyEntity.replyContent = "很有味道！";
            replyEntity.replyMineContent = "谁说青春不能错！";
            list.add(replyEntity);
        }
        return list;
    }
}
