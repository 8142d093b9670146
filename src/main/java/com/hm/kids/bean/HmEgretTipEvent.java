package com.hm.kids.bean;

/**
 * Tip shown by the course (protocol 100141): msg with type success or fail.
 */
public class HmEgretTipEvent extends HmBaseEgretMessage<HmEgretTipEvent.TipEntity> {

    public static class TipEntity {
        private String msg;
        private int type;

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "{" + "msg=" + msg + ", type=" + type + "}";
        }
    }
}
