package com.hm.kids.bean;

/**
 * Web page message to the course (protocol 100134): operType 1 moves to the next step.
 */
public class HmEgretWebMessage extends HmBaseEgretMessage<HmEgretWebMessage.WebMessage> {

    public static class WebMessage {
        private int operType;

        public void setOperType(int operType) {
            this.operType = operType;
        }

        @Override
        public String toString() {
            return "{" + "operType=" + operType + "}";
        }
    }
}
