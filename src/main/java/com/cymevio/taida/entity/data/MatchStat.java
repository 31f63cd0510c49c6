/*
 * Response envelope for match statistics: an error code, a message, a success flag, an untyped
 * data slot and a list of TagBean rows, each holding one club's figures for one match. The fields
 * are public and also exposed through getters and setters, so both access paths read and write the
 * same state. Nearly every statistic in TagBean is a String, so arithmetic or comparisons between
 * the two clubs require parsing. Several getters return Object even though the backing field is a
 * String, so callers of those getters must cast back to String themselves.
 */
package com.cymevio.taida.entity.data;

import java.util.List;

//详情 --赛事技战术统计
public class MatchStat {

    public int errCode;
    public String message;
    /**
     * Untyped payload; nothing in this class reads or narrows it.
     */
    public Object data;
    public boolean success;
    /**
     * Nothing here limits the count or order of rows, so code comparing two clubs must find each
     * row by clubId or clubType rather than assume a position.
     */
    public List<TagBean> tag;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns the raw data object, so a caller must check its runtime type before casting.
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this object.
     */
    public List<TagBean> getTag() {
        return tag;
    }

    /**
     * Stores the given reference as is; passing null is accepted, and getTag then returns null.
     */
    public void setTag(List<TagBean> tag) {
        this.tag = tag;
    }

    /**
     * Static nested class, so rows can be built without an enclosing MatchStat, unlike the inner
     * TagBean in MatchVideo.
     */
    public static class TagBean {
        public int id;
        public int matchId;
        public int clubId;
        public String clubType;
        public String toShoot; //总射门
        public String inTarget;//射正
        public String missGoals; //射偏
        public String hitWoodwork;
        public String spotKick;  //点球
        public String passTimes; //传球
        public String throughPass;
        public String offside;   //越位
        public String steal;     //抢断
        public String freeKick;  //任意球
        public String corner;    //角球
        public String outOfBounds;  //界外球
        /**
         * passCompl and passMiddle have no label here; like the other figures, they are strings
         * that must be parsed before use.
         */
        public String passCompl;
        public String passMiddle;
        public String stealRate;    //抢断率
        /**
         * Possession is stored as text, so splitting a bar between two clubs needs both rows'
         * values parsed to numbers first.
         */
        public String possession;   //控球率
        public String fouls;        //犯规
        public String redCards;     //红牌
        public String yellowCards;  //黄牌
        public String injury;
        public String year;
        public String createdAt;
        public String updatedAt;
        public String pauses;
        public String realMatchAt;
        public String runningDis;
        public String doubleYCards;
        public String dataColor;
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMatchId() {
            return matchId;
        }

        public void setMatchId(int matchId) {
            this.matchId = matchId;
        }

        public int getClubId() {
            return clubId;
        }

        public void setClubId(int clubId) {
            this.clubId = clubId;
        }

        public String getClubType() {
            return clubType;
        }

        public void setClubType(String clubType) {
            this.clubType = clubType;
        }

        public String getToShoot() {
            return toShoot;
        }

        public void setToShoot(String toShoot) {
            this.toShoot = toShoot;
        }

        public String getInTarget() {
            return inTarget;
        }

        public void setInTarget(String inTarget) {
            this.inTarget = inTarget;
        }

        /**
         * Declared to return Object although missGoals is a String, so callers lose the String
         * type and must cast.
         */
        public Object getMissGoals() {
            return missGoals;
        }

        /**
         * Takes a String that matches the field; only the paired getter widens the type.
         */
        public void setMissGoals(String missGoals) {
            this.missGoals = missGoals;
        }

        /**
         * Returns Object over a String field, so a cast is needed to use it as text.
         */
        public Object getHitWoodwork() {
            return hitWoodwork;
        }

        public void setHitWoodwork(String hitWoodwork) {
            this.hitWoodwork = hitWoodwork;
        }

        public String getSpotKick() {
            return spotKick;
        }

        public void setSpotKick(String spotKick) {
            this.spotKick = spotKick;
        }

        public String getPassTimes() {
            return passTimes;
        }

        public void setPassTimes(String passTimes) {
            this.passTimes = passTimes;
        }

        /**
         * Returns Object over a String field, so a cast is needed.
         */
        public Object getThroughPass() {
            return throughPass;
        }

        public void setThroughPass(String throughPass) {
            this.throughPass = throughPass;
        }

        public String getOffside() {
            return offside;
        }

        public void setOffside(String offside) {
            this.offside = offside;
        }

        public String getSteal() {
            return steal;
        }

        public void setSteal(String steal) {
            this.steal = steal;
        }

        public String getFreeKick() {
            return freeKick;
        }

        public void setFreeKick(String freeKick) {
            this.freeKick = freeKick;
        }

        public String getCorner() {
            return corner;
        }

        public void setCorner(String corner) {
            this.corner = corner;
        }

        public String getOutOfBounds() {
            return outOfBounds;
        }

        public void setOutOfBounds(String outOfBounds) {
            this.outOfBounds = outOfBounds;
        }

        public String getPassCompl() {
            return passCompl;
        }

        public void setPassCompl(String passCompl) {
            this.passCompl = passCompl;
        }

        /**
         * Returns Object over a String field, so a cast is needed.
         */
        public Object getPassMiddle() {
            return passMiddle;
        }

        public void setPassMiddle(String passMiddle) {
            this.passMiddle = passMiddle;
        }

        public String getStealRate() {
            return stealRate;
        }

        public void setStealRate(String stealRate) {
            this.stealRate = stealRate;
        }

        public String getPossession() {
            return possession;
        }

        public void setPossession(String possession) {
            this.possession = possession;
        }

        public String getFouls() {
            return fouls;
        }

        public void setFouls(String fouls) {
            this.fouls = fouls;
        }

        public String getRedCards() {
            return redCards;
        }

        public void setRedCards(String redCards) {
            this.redCards = redCards;
        }

        public String getYellowCards() {
            return yellowCards;
        }

        public void setYellowCards(String yellowCards) {
            this.yellowCards = yellowCards;
        }

        /**
         * Returns Object over a String field, so a cast is needed.
         */
        public Object getInjury() {
            return injury;
        }

        public void setInjury(String injury) {
            this.injury = injury;
        }

        /**
         * year is a String here and this getter widens it to Object, unlike the int year in
         * sibling records such as LeagueTable, so code joining them must convert.
         */
        public Object getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public String getPauses() {
            return pauses;
        }

        public void setPauses(String pauses) {
            this.pauses = pauses;
        }

        public String getRealMatchAt() {
            return realMatchAt;
        }

        public void setRealMatchAt(String realMatchAt) {
            this.realMatchAt = realMatchAt;
        }

        public String getRunningDis() {
            return runningDis;
        }

        public void setRunningDis(String runningDis) {
            this.runningDis = runningDis;
        }

        /**
         * Returns Object over a String field, so a cast is needed.
         */
        public Object getDoubleYCards() {
            return doubleYCards;
        }

        public void setDoubleYCards(String doubleYCards) {
            this.doubleYCards = doubleYCards;
        }

        /**
         * Returns Object over a String field, so a cast is needed before the color text can be
         * used.
         */
        public Object getDataColor() {
            return dataColor;
        }

        public void setDataColor(String dataColor) {
            this.dataColor = dataColor;
        }
    }
}
