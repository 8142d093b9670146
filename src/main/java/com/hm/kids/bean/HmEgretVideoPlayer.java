/*
 * Mutable payload of the course's video command, with fields that mirror the message keys. Most
 * fields have a getter and a setter, but volume and layerIndex can only be read.
 */
package com.hm.kids.bean;

import java.util.List;

/**
 * Video message from the course (protocol of the video player): operType 1 play, 2 pause/stop
 * and so on; rect is x, y, width, height; layerIndex 1 means the float video layer.
 */
public class HmEgretVideoPlayer extends HmBaseEgretMessage<HmEgretVideoPlayer.EgretVideoPlayer> {

    /**
     * Numeric fields read as 0 until set, and rect reads as null, so getRect can return null.
     */
    public static class EgretVideoPlayer {
        private int operType;
        private String url;
        private List<Integer> rect;
        private int seek;
        /**
         * A float, so a fractional volume such as 0.5 is kept exactly.
         */
        private float volume;
        private int fitMode;
        private int videoControl;
        private int layerIndex;

        public int getOperType() {
            return operType;
        }

        public void setOperType(int operType) {
            this.operType = operType;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<Integer> getRect() {
            return rect;
        }

        /**
         * Stores the caller's list reference itself, not a copy, so later edits to that list show
         * through getRect.
         */
        public void setRect(List<Integer> rect) {
            this.rect = rect;
        }

        public int getSeek() {
            return seek;
        }

        public void setSeek(int seek) {
            this.seek = seek;
        }

        public float getVolume() {
            return volume;
        }

        public int getFitMode() {
            return fitMode;
        }

        public void setFitMode(int fitMode) {
            this.fitMode = fitMode;
        }

        public int getVideoControl() {
            return videoControl;
        }

        public void setVideoControl(int videoControl) {
            this.videoControl = videoControl;
        }

        /**
         * No setter exists, so only a deserializer or a reflective fill changes this value from 0.
         */
        public int getLayerIndex() {
            return layerIndex;
        }

        @Override
        public String toString() {
            // Prints rect with the list's own toString, e.g. rect=[0, 0, 640, 360] for an
            // ArrayList, or rect=null.
            return "{operType=" + operType + ", url=" + url + ", rect=" + rect + ", seek=" + seek
                    + ", volume=" + volume + ", fitMode=" + fitMode + ", videoControl=" + videoControl
                    + ", layerIndex=" + layerIndex + "}";
        }
    }
}
