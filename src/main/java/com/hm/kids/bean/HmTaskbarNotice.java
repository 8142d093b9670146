/*
 * Carries a taskbar notice as the payload of an HmBaseEgretMessage. operType holds one of the
 * Constant event codes, alongside a tag ID, a node ID and an optional HmScratchMessage parameter.
 * The class only stores these values.
 */
package com.hm.kids.bean;

import com.hm.kids.webview.mess.HmScratchMessage;

public class HmTaskbarNotice extends HmBaseEgretMessage<HmTaskbarNotice.Notice>{
    public static class Constant {
        //1 退出教室 2 初始化完成 3 播放互动 4 预加载 5 关闭互动 6 播放下一个分支
        public static final int EVENT_EXIT_CLASS_ROOM = 1;
        public static final int EVENT_INIT_COMPLETE = 2;
        public static final int EVENT_PLAY_INTERACTION = 3;
        public static final int EVENT_PRELOAD = 4;
        public static final int EVENT_CLOSE_INTERACTION = 5;
        public static final int EVENT_PLAY_NEXT_TAG = 6;
        /**
         * The codes 1 to 7 are all distinct, so operType can be matched against these constants in
         * a switch.
         */
        public static final int EVENT_7 = 7;

    }

    public static class Notice {
        private int operType;
        private int tagId;
        private int nodeId;
        /**
         * param stays null until set, while the int fields default to 0, which matches no event
         * code.
         */
        private HmScratchMessage param;

        public HmScratchMessage getParam() {
            return param;
        }

        public void setParam(HmScratchMessage param) {
            this.param = param;
        }



        public int getOperType() {
            return operType;
        }

        public void setOperType(int operType) {
            this.operType = operType;
        }

        public int getTagId() {
            return tagId;
        }

        public void setTagId(int tagId) {
            this.tagId = tagId;
        }

        public int getNodeId() {
            return nodeId;
        }

        public void setNodeId(int nodeId) {
            this.nodeId = nodeId;
        }
    }
}
