/*
 * Carries the course's cloud animation command as two integer codes, which are read through
 * getters and printed by toString.
 */
package com.hm.kids.bean;

/**
 * Cloud animation message (protocol 100139): aniType 1, operType 1 shows the cloud, 2 opens it.
 */
public class HmEgretCloudAnim extends HmBaseEgretMessage<HmEgretCloudAnim.CloudAnim> {

    /**
     * Has only getters, so a code the message did not supply stays at the int default 0.
     */
    public static class CloudAnim {
        private int aniType;
        private int operType;

        public int getAniType() {
            return aniType;
        }

        public int getOperType() {
            return operType;
        }

        @Override
        public String toString() {
            return "{" + "aniType=" + aniType + ", operType=" + operType + "}";
        }
    }
}
