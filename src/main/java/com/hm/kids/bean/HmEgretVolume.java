package com.hm.kids.bean;

/**
 * Video volume message (protocol 100140): operType 1 sets the volume, 2 reads it back, 3 tells the course the system volume changed; volume is a fraction of the maximum.
 */
public class HmEgretVolume extends HmBaseEgretMessage<HmEgretVolume.VolumeMessage> {

    public static class VolumeMessage {
        private int operType;
        private float volume;

        public int getOperType() {
            return operType;
        }

        public void setOperType(int operType) {
            this.operType = operType;
        }

        public float getVolume() {
            return volume;
        }

        public void setVolume(float volume) {
            this.volume = volume;
        }

        @Override
        public String toString() {
            return "{" + "operType=" + operType + ", volume=" + volume + "}";
        }
    }
}
