/*
 * Carries a node operation as the payload of an HmBaseEgretMessage. DataEntity gives the operation
 * (operType, one of the Constant codes) and the node and tag it applies to, along with pass, skip
 * and link state and an optional list of branch entries. The classes only store values.
 */
package com.hm.kids.bean;

import java.util.List;

public class HmOpenNodeMessage extends HmBaseEgretMessage<HmOpenNodeMessage.DataEntity> {

    /**
     * Constant is a non-static inner class, but its fields are compile-time constants, so a
     * reference such as HmOpenNodeMessage.Constant.OPEN_TAG needs no instance.
     */
    public class Constant {
        public static final int EXIT_ROOM_CLOSE_MENU = 1;
        public static final int OPEN_TAG = 2;
        public static final int INTERACTION_OVER = 3;
    }


    /**
     * All int fields default to 0 when unset, and 0 matches none of the Constant codes for
     * operType.
     */
    public static class DataEntity {

        //操作类型（见 Constant）
        private int operType;

        //节点ID
        private int nodeId;

        //分支ID
        private int tagId;

        //是否跳过任务
        private int is_skip;

        //儿童端通关状态
        private int interaction_passOrNot;

        //互动节点状态
        private int linkStatus;

        //分支路线点
        private int learnerLinkId;

        //分支信息
        private List<BranchInfoEntity> branchInfo;

        public int getOperType() {
            return operType;
        }

        public void setOperType(int operType) {
            this.operType = operType;
        }

        public int getNodeId() {
            return nodeId;
        }

        public void setNodeId(int nodeId) {
            this.nodeId = nodeId;
        }

        public int getIs_skip() {
            return is_skip;
        }

        public void setIs_skip(int is_skip) {
            this.is_skip = is_skip;
        }

        public int getInteraction_passOrNot() {
            return interaction_passOrNot;
        }

        public void setInteraction_passOrNot(int interaction_passOrNot) {
            this.interaction_passOrNot = interaction_passOrNot;
        }

        public int getLinkStatus() {
            return linkStatus;
        }

        public void setLinkStatus(int linkStatus) {
            this.linkStatus = linkStatus;
        }

        public int getTagId() {
            return tagId;
        }

        public void setTagId(int tagId) {
            this.tagId = tagId;
        }

        public int getLearnerLinkId() {
            return learnerLinkId;
        }

        public void setLearnerLinkId(int learnerLinkId) {
            this.learnerLinkId = learnerLinkId;
        }

        /**
         * Null until set.
         */
        public List<BranchInfoEntity> getBranchInfo() {
            return branchInfo;
        }

        public void setBranchInfo(List<BranchInfoEntity> branchInfo) {
            this.branchInfo = branchInfo;
        }

        /**
         * Uses boxed Integer fields, unlike DataEntity's ints. A missing nodeId or type therefore
         * reads as null, not 0, and unboxing it into an int throws NullPointerException.
         */
        public static class BranchInfoEntity {
            private Integer nodeId;
            private Integer type;
            /**
             * Nothing in this class parses data; it is kept as an opaque string.
             */
            private String data;

            public Integer getNodeId() {
                return nodeId;
            }

            public void setNodeId(Integer nodeId) {
                this.nodeId = nodeId;
            }

            public Integer getType() {
                return type;
            }

            public void setType(Integer type) {
                this.type = type;
            }

            public String getData() {
                return data;
            }

            public void setData(String data) {
                this.data = data;
            }
        }
    }
}
