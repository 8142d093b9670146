/*
 * Mutable configuration model for a lesson: identity fields (code, id, lessonCode, name, workName,
 * nativeSound) and a list of NodeItem entries that together form a node graph. Each NodeItem names
 * its successors through nextNodeId and carries a NodeDataDTO with media lists, URLs and an
 * outputValue map from branch key to candidate next-node IDs. BranchSelector in this program reads
 * those two pieces: it looks up branch keys in outputValue and keeps the first candidate that also
 * appears in nextNodeId. All accessors read or write fields directly, returning the stored
 * references rather than copies.
 */
package com.hm.kids.taskbar.bean;

import java.util.List;
import java.util.Map;

public class LocalLessonConfig {

    private String code;
    private String id;
    private String lessonCode;
    private String name;
    /**
     * Primitive, so it is false until set; its getter is getNativeSound rather than isNativeSound.
     */
    private boolean nativeSound;
    private String workName;

    /**
     * Null until setData; getData returns this same list object, so a caller that edits it edits
     * the config.
     */
    private List<NodeItem> data;

    public String getCode() {
        return code;
    }

    public List<NodeItem> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getLessonCode() {
        return lessonCode;
    }

    public String getName() {
        return name;
    }

    public boolean getNativeSound() {
        return nativeSound;
    }

    public String getWorkName() {
        return workName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<NodeItem> data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLessonCode(String lessonCode) {
        this.lessonCode = lessonCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNativeSound(boolean nativeSound) {
        this.nativeSound = nativeSound;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    /**
     * One node of the lesson graph, identified by nodeId and linked onward by nextNodeId.
     */
    public static class NodeItem {
        private boolean activeState;
        private String desc;
        private int linkStatus;
        /**
         * BranchSelector tests candidates against this list with indexOf, which compares Integer
         * values by equals, and it does so without a null check, so a branching node needs a
         * non-null list here.
         */
        private List<Integer> nextNodeId;

        /**
         * BranchSelector calls getNodeData().getOutputValue() without a null check, so a node
         * passed to it must have nodeData set.
         */
        private NodeDataDTO nodeData;
        /**
         * The int fields default to 0 when unset, so an unset nodeId or parentNodeId cannot be
         * told apart from a real 0.
         */
        private int nodeId;
        private int nodeLevel;
        private String nodeName;
        private String nodeType;
        private int parentNodeId;
        private int scratchMode;
        /**
         * Starts at 1 rather than 0, the only field in this file with an explicit initial value; a
         * new node keeps 1 until setShow changes it.
         */
        private int show = 1;
        private int sortId;

        public String getDesc() {
            return desc;
        }

        public int getLinkStatus() {
            return linkStatus;
        }

        public List<Integer> getNextNodeId() {
            return nextNodeId;
        }

        public NodeDataDTO getNodeData() {
            return nodeData;
        }

        public int getNodeId() {
            return nodeId;
        }

        public int getNodeLevel() {
            return nodeLevel;
        }

        public String getNodeName() {
            return nodeName;
        }

        public String getNodeType() {
            return nodeType;
        }

        public int getParentNodeId() {
            return parentNodeId;
        }

        public int getScratchMode() {
            return scratchMode;
        }

        public int getShow() {
            return show;
        }

        public int getSortId() {
            return sortId;
        }

        /**
         * Uses the is-prefix, unlike getNativeSound on the outer class.
         */
        public boolean isActiveState() {
            return activeState;
        }

        public void setActiveState(boolean activeState) {
            this.activeState = activeState;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setLinkStatus(int linkStatus) {
            this.linkStatus = linkStatus;
        }

        public void setNextNodeId(List<Integer> nextNodeId) {
            this.nextNodeId = nextNodeId;
        }

        public void setNodeData(NodeDataDTO nodeData) {
            this.nodeData = nodeData;
        }

        public void setNodeId(int nodeId) {
            this.nodeId = nodeId;
        }

        public void setNodeLevel(int nodeLevel) {
            this.nodeLevel = nodeLevel;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public void setNodeType(String nodeType) {
            this.nodeType = nodeType;
        }

        public void setParentNodeId(int parentNodeId) {
            this.parentNodeId = parentNodeId;
        }

        public void setScratchMode(int scratchMode) {
            this.scratchMode = scratchMode;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public void setSortId(int sortId) {
            this.sortId = sortId;
        }

        /**
         * Per-node content: media lists, resource and task URLs, a work code and the branch table
         * outputValue.
         */
        public static class NodeDataDTO {
            /**
             * Boxed, so it stays null when absent, while index below is a primitive that defaults
             * to 0.
             */
            private Integer extendId;
            private int index;
            private List<String> introVideo;
            private String name;
            /**
             * Maps a branch key to candidate next-node IDs. BranchSelector walks its branch info
             * in order and takes the first key present here with a non-empty list: with {"a":[],
             * "b":[5,7]} and branch data "a" then "b", "a" is skipped for its empty list and [5,7]
             * is chosen.
             */
            private Map<String, List<Integer>> outputValue;
            private String res;
            private String scratchTaskUrl;
            private String scratchTipUrl;
            private List<String> tipAudio;
            private List<String> tipPic;
            private List<String> tipVideo;
            private String url;
            private String workCode;

            public Integer getExtendId() {
                return extendId;
            }

            public int getIndex() {
                return index;
            }

            public List<String> getIntroVideo() {
                return introVideo;
            }

            public String getName() {
                return name;
            }

            public Map<String, List<Integer>> getOutputValue() {
                return outputValue;
            }

            public String getRes() {
                return res;
            }

            public String getScratchTaskUrl() {
                return scratchTaskUrl;
            }

            public String getScratchTipUrl() {
                return scratchTipUrl;
            }

            public List<String> getTipAudio() {
                return tipAudio;
            }

            public List<String> getTipPic() {
                return tipPic;
            }

            public List<String> getTipVideo() {
                return tipVideo;
            }

            public String getUrl() {
                return url;
            }

            public String getWorkCode() {
                return workCode;
            }

            public void setExtendId(Integer extendId) {
                this.extendId = extendId;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public void setIntroVideo(List<String> introVideo) {
                this.introVideo = introVideo;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setOutputValue(Map<String, List<Integer>> outputValue) {
                this.outputValue = outputValue;
            }

            public void setRes(String res) {
                this.res = res;
            }

            public void setScratchTaskUrl(String scratchTaskUrl) {
                this.scratchTaskUrl = scratchTaskUrl;
            }

            public void setScratchTipUrl(String scratchTipUrl) {
                this.scratchTipUrl = scratchTipUrl;
            }

            public void setTipAudio(List<String> tipAudio) {
                this.tipAudio = tipAudio;
            }

            public void setTipPic(List<String> tipPic) {
                this.tipPic = tipPic;
            }

            public void setTipVideo(List<String> tipVideo) {
                this.tipVideo = tipVideo;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setWorkCode(String workCode) {
                this.workCode = workCode;
            }
        }
    }
}
