/*
 * Models a coins-and-tasks reply: an error code and a TagBean with app id, union user id, total
 * coins and a list of TasksBean records. Unlike the public-field entities nearby, every field is
 * private behind plain getters and setters. The nested classes are static, so a TagBean or
 * TasksBean can be created without an outer instance. Nothing is initialized, so tag and Tasks
 * stay null until set.
 */
package com.cymevio.taida.entity.user;

import java.util.List;

public class Integral {
    private int errCode;

    /**
     * Null until setTag is called or a mapper fills it.
     */
    private TagBean tag;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public TagBean getTag() {
        return tag;
    }

    public void setTag(TagBean tag) {
        this.tag = tag;
    }

    public static class TagBean {
        /**
         * Field names keep a leading capital, so the JavaBeans property names from the getters
         * (appId, unionUserId, totalCoins) differ from the field names; a tool binding by field
         * name looks for AppId, not appId.
         */
        private int AppId;
        private String UnionUserId;
        /**
         * Stored as an int, so totals beyond Integer.MAX_VALUE cannot be held.
         */
        private int TotalCoins;

        public int getAppId() {
            return AppId;
        }

        public void setAppId(int appId) {
            AppId = appId;
        }

        public String getUnionUserId() {
            return UnionUserId;
        }

        public void setUnionUserId(String unionUserId) {
            UnionUserId = unionUserId;
        }

        public int getTotalCoins() {
            return TotalCoins;
        }

        public void setTotalCoins(int totalCoins) {
            TotalCoins = totalCoins;
        }

        /**
         * Declared after the accessors above it; it has no initializer, so getTasks returns null
         * until setTasks runs.
         */
        private List<TasksBean> Tasks;

        public List<TasksBean> getTasks() {
            return Tasks;
        }

        /**
         * Stores the caller's list reference itself, so later changes to that list show through
         * getTasks.
         */
        public void setTasks(List<TasksBean> tasks) {
            Tasks = tasks;
        }

        /**
         * One task record: counters for how many times it must be done and how many times it has
         * been done, status codes with matching time strings, a coin amount and display ordering
         * fields.
         */
        public static class TasksBean {
            private int TaskId;
            private String TaskName;
            private int TaskType;
            private int SubType;
            private int RateType;
            /**
             * TotalTimes and CompletedTimes are stored independently; nothing here keeps
             * CompletedTimes at or below TotalTimes.
             */
            private int TotalTimes;
            private int CompletedTimes;
            private String Requirement;

            /**
             * Each status int pairs with a time string kept as text, and none of them is parsed or
             * checked.
             */
            private int AchieveStatus;
            private String AchieveTime;
            private int GetStatus;
            private String GetTime;
            /**
             * Coins is an int per task; TotalCoins on TagBean is a separate field and is not
             * summed from these.
             */
            private int Coins;
            private int UseStatus;
            private String UseTime;



            private String Description;
            /**
             * Sort and DisplayState are plain ints with no ordering or filtering applied in this
             * class.
             */
            private int Sort;
            private int DisplayState;

            public int getTaskId() {
                return TaskId;
            }

            public void setTaskId(int taskId) {
                TaskId = taskId;
            }

            public String getTaskName() {
                return TaskName;
            }

            public void setTaskName(String taskName) {
                TaskName = taskName;
            }

            public int getTaskType() {
                return TaskType;
            }

            public void setTaskType(int taskType) {
                TaskType = taskType;
            }

            public int getSubType() {
                return SubType;
            }

            public void setSubType(int subType) {
                SubType = subType;
            }

            public int getRateType() {
                return RateType;
            }

            public void setRateType(int rateType) {
                RateType = rateType;
            }

            public int getTotalTimes() {
                return TotalTimes;
            }

            public void setTotalTimes(int totalTimes) {
                TotalTimes = totalTimes;
            }

            public int getCompletedTimes() {
                return CompletedTimes;
            }

            public void setCompletedTimes(int completedTimes) {
                CompletedTimes = completedTimes;
            }

            public int getAchieveStatus() {
                return AchieveStatus;
            }

            public void setAchieveStatus(int achieveStatus) {
                AchieveStatus = achieveStatus;
            }

            public String getAchieveTime() {
                return AchieveTime;
            }

            public void setAchieveTime(String achieveTime) {
                AchieveTime = achieveTime;
            }

            /**
             * The getter is named getGetStatus because the field itself is GetStatus, so the
             * derived property name is getStatus.
             */
            public int getGetStatus() {
                return GetStatus;
            }

            public void setGetStatus(int getStatus) {
                GetStatus = getStatus;
            }

            public String getGetTime() {
                return GetTime;
            }

            public void setGetTime(String getTime) {
                GetTime = getTime;
            }

            public int getCoins() {
                return Coins;
            }

            public void setCoins(int coins) {
                Coins = coins;
            }

            public int getUseStatus() {
                return UseStatus;
            }

            public void setUseStatus(int useStatus) {
                UseStatus = useStatus;
            }

            public String getUseTime() {
                return UseTime;
            }

            public void setUseTime(String useTime) {
                UseTime = useTime;
            }

            public String getRequirement() {
                return Requirement;
            }

            public void setRequirement(String requirement) {
                Requirement = requirement;
            }

            public String getDescription() {
                return Description;
            }

            public void setDescription(String description) {
                Description = description;
            }

            public int getSort() {
                return Sort;
            }

            public void setSort(int sort) {
                Sort = sort;
            }

            public int getDisplayState() {
                return DisplayState;
            }

            public void setDisplayState(int displayState) {
                DisplayState = displayState;
            }
        }
    }
}
