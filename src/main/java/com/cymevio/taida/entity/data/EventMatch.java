package com.cymevio.taida.entity.data;

import java.util.List;

//详情 --比赛事件
public class EventMatch {

    public int errCode;
    public int error_code;
    public String message;
    public int oper_code;
    public boolean success;
    public List<TagBean> tag;

    public List<TagBean> getTag() {
        return tag;
    }

    /**
     * clubType 1 is the home side. eventPoint is the minute as text. playerSecondaryName is the
     * second player of the event (assist, player coming on).
     */
    public static class TagBean {
        public int eventType;
        public String eventPoint;
        public int clubType;
        public String playerName;
        public String playerSecondaryName;

        public String getPlayerName() {
            return playerName;
        }
    }
}
