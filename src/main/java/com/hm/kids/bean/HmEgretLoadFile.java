package com.hm.kids.bean;

/**
 * File load request (protocol 100117): type 1 course, 2 common library, 4 ui; the url is replaced by the local file when it exists.
 */
public class HmEgretLoadFile extends HmBaseEgretMessage<HmEgretLoadFile.LoadFile> {

    public static class LoadFile {
        private int type;
        private String fileID;
        private String filePath;
        private String url;

        public int getType() {
            return type;
        }

        public String getFileID() {
            return fileID;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "{" + "type=" + type + ", fileID=" + fileID + ", filePath=" + filePath + ", url=" + url + "}";
        }
    }
}
