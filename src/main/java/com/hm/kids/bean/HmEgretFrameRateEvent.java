/*
 * Payload of the frame-rate message. operType and frameRate can be read and written, while
 * startTime and enterCurrentRouteMemory only have setters, and only toString reads them here.
 */
package com.hm.kids.bean;

/**
 * Frame rate event (protocol 100148): the course reports its frame rate when the screen may have gone black; the reply sets it back to 30.
 */
public class HmEgretFrameRateEvent extends HmBaseEgretMessage<HmEgretFrameRateEvent.FrameRateEntity> {

    /**
     * Unset fields keep their defaults, 0 or 0.0, until a setter or a deserializer fills them.
     */
    public static class FrameRateEntity {
        private int operType;
        private int frameRate;
        /**
         * A long, so values beyond the int range fit without overflow.
         */
        private long startTime;
        /**
         * A double, unlike the integral fields, so fractional values are kept.
         */
        private double enterCurrentRouteMemory;

        public int getOperType() {
            return operType;
        }

        public void setOperType(int operType) {
            this.operType = operType;
        }

        public int getFrameRate() {
            return frameRate;
        }

        public void setFrameRate(int frameRate) {
            this.frameRate = frameRate;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEnterCurrentRouteMemory(double enterCurrentRouteMemory) {
            this.enterCurrentRouteMemory = enterCurrentRouteMemory;
        }

        @Override
        public String toString() {
            return "{" + "operType=" + operType + ", frameRate=" + frameRate + ", startTime=" + startTime + ", enterCurrentRouteMemory=" + enterCurrentRouteMemory + "}";
        }
    }
}
