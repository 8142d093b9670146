/*
 * Plain data holder for ad settings: an optional boot ad entry whose nested bean carries display
 * time, title, material type and open-action values. It has getters and setters and no checks.
 */
package com.fendadex.obberen.pad.bean;

public class ADBean {

    /**
     * Null until setBootAd is called.
     */
    private BootAdBean bootAd;

    public BootAdBean getBootAd() {
        return bootAd;
    }

    public void setBootAd(BootAdBean bootAd) {
        this.bootAd = bootAd;
    }

    /**
     * Unset ints read as 0 and unset strings as null. No value is validated or checked against
     * another.
     */
    public static class BootAdBean {
        /**
         * 开屏广告展示时长
         */
        private int duration;
        /**
         * 开屏广告上的文本
         */
        private String title;
        /**
         * 广告素材类型
         */
        private int type;
        /**
         * 广告跳转类型
         */
        private int openType;
        /**
         * Kept alongside openType and openUrl, with no rule in this class linking them.
         */
        private int openValue;
        private String openUrl;
        private String url;

        public int getDuration() {
            return duration;
        }

        public int getOpenType() {
            return openType;
        }

        public String getOpenUrl() {
            return openUrl;
        }

        public int getOpenValue() {
            return openValue;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setOpenType(int openType) {
            this.openType = openType;
        }

        public void setOpenUrl(String openUrl) {
            this.openUrl = openUrl;
        }

        public void setOpenValue(int openValue) {
            this.openValue = openValue;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
