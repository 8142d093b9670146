/*
 * Message type for a course download. Its payload carries a result code, a uid and a list of file
 * entries, each with a file id, MD5 string, URL, numeric type and version.
 */
package com.hm.kids.bean;

import java.util.List;

public class HmEgretDownloadCourse extends HmBaseEgretMessage<HmEgretDownloadCourse.DownloadCourse> {
    /**
     * Values expected in DownloadCourse.result.
     */
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCEED = 1;

    public static class DownloadCourse {

        private int result;
        private int uid;
        /**
         * Stays null until setUrlArray is called, so readers should expect a missing list.
         */
        private List<UrlArrayBean> urlArray;

        public int getResult() {
            return result;
        }

        public int getUid() {
            return uid;
        }

        public List<UrlArrayBean> getUrlArray() {
            return urlArray;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setUrlArray(List<UrlArrayBean> urlArray) {
            this.urlArray = urlArray;
        }

        /**
         * One downloadable file. The MD5 is kept as a string and compared by callers, not checked
         * here.
         */
        public static class UrlArrayBean {
            private String fileID;
            private String md5;
            private String url;
            private int type;
            private String version;

            public String getFileID() {
                return fileID;
            }

            public String getMd5() {
                return md5;
            }

            public int getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public String getVersion() {
                return version;
            }

            public void setFileID(String fileID) {
                this.fileID = fileID;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setVersion(String version) {
                this.version = version;
            }
        }
    }
}
