/*
 * Outgoing progress payload that the native side fills through setters only. No getters exist, so
 * toString is the only place in this class that reads the values.
 */
package com.hm.kids.bean;

/**
 * Video progress sent to the course (protocol 100129): callType 2 progress, 3 completed.
 */
public class HmEgretVideoProgress extends HmBaseEgretMessage<HmEgretVideoProgress.VideoProgress> {

    /**
     * Ints that are never set stay 0, so a message built without setDuration reports duration 0.
     */
    public static class VideoProgress {
        private int callType;
        private int currentTime;
        private int duration;
        private String url;

        public void setCallType(int callType) {
            this.callType = callType;
        }

        public void setCurrentTime(int currentTime) {
            this.currentTime = currentTime;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "{" + "callType=" + callType + ", currentTime=" + currentTime + ", duration=" + duration + ", url=" + url + "}";
        }
    }
}
