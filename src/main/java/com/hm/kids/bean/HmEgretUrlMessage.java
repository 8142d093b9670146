package com.hm.kids.bean;

/**
 * Asks to open a web page (protocol 100131): the code editor at url, or the local copy of the file filePath inside the downloaded files of type/fileID.
 */
public class HmEgretUrlMessage extends HmBaseEgretMessage<HmEgretUrlMessage.UrlMessage> {

    public static class UrlMessage {
        private String url;
        private String param;
        private String position;
        private int type;
        private String fileID;
        private String filePath;

        public String getUrl() {
            return url;
        }

        public String getParam() {
            return param;
        }

        public String getPosition() {
            return position;
        }

        public int getType() {
            return type;
        }

        public String getFileID() {
            return fileID;
        }

        public String getFilePath() {
            return filePath;
        }

        @Override
        public String toString() {
            return "{" + "url=" + url + ", param=" + param + ", position=" + position + ", type=" + type + ", fileID=" + fileID + ", filePath=" + filePath + "}";
        }
    }
}
