package com.hm.kids.bean;

/**
 * Taskbar control from the course (protocol 100152): operType 1 all lessons done, close the taskbar; 2 show the switch; 3 hide it.
 */
public class HmTaskbarStateMess extends HmBaseEgretMessage<HmTaskbarStateMess.State> {

    public static class State {
        private int operType;

        public int getOperType() {
            return operType;
        }

        @Override
        public String toString() {
            return "{" + "operType=" + operType + "}";
        }
    }
}
