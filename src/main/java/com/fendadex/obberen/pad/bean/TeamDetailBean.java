/*
 * Only a nested shape: the outer class has no fields, GroupBean carries read-only group values
 * through getters, and StudentBean is empty.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Groups of a live class.
 */
public class TeamDetailBean {

    public static class GroupBean {
        private int groupId;
        private String img;
        private int totalReward;
        private boolean openVoice;

        public int getGroupId() {
            return groupId;
        }

        public String getImg() {
            return img;
        }

        public int getTotalReward() {
            return totalReward;
        }

        public boolean isOpenVoice() {
            return openVoice;
        }

        public static class StudentBean {
        }
    }
}
