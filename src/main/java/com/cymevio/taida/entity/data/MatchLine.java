package com.cymevio.taida.entity.data;

import java.util.List;

//详情 --比赛阵容
public class MatchLine {

    public int errCode;
    public int error_code;
    public String message;
    public int oper_code;
    public boolean success;
    public TagBean tag;

    public int getErrCode() {
        return errCode;
    }

    public TagBean getTag() {
        return tag;
    }

    /**
     * lineUrl is the line-up picture; substitutes and injury list players.
     */
    public static class TagBean {
        public String lineUrl;
        public List<SubstitutesBean> substitutes;
        public List<SubstitutesBean> injury;

        public List<SubstitutesBean> getSubstitutes() {
            return substitutes;
        }

        public List<SubstitutesBean> getInjury() {
            return injury;
        }

        public static class SubstitutesBean {
            public String playerName;
            public String playerNumber;
            public String playerAvater;
            public String avaterMini;

            public String getPlayerName() {
                return playerName;
            }

            public String getPlayerNumber() {
                return playerNumber;
            }

            public String getAvaterMini() {
                return avaterMini;
            }
        }
    }
}
