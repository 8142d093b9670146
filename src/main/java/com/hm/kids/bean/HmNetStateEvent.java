package com.hm.kids.bean;

/**
 * Network state sent to the course (protocol 100138): state 0 connected, 1 disconnected.
 */
public class HmNetStateEvent extends HmBaseEgretMessage<HmNetStateEvent.NetState> {

    public static class NetState {
        private int state;

        public void setState(int state) {
            this.state = state;
        }

        @Override
        public String toString() {
            return "{" + "state=" + state + "}";
        }
    }
}
