package com.hm.kids.bean;

/**
 * Audio message from the course (protocol 100126): operType 3 plays background and effects, soundType 0 an effect and otherwise background music; type tells where filePath lies (1 course, 2 common library, 3/5 game, 4 ui); fileData is base64 audio; loops 0 repeats forever, 1 plays once.
 */
public class HmKidsAudioMessage extends HmBaseEgretMessage<HmKidsAudioMessage.AudioMessage> {

    public static class AudioMessage {
        private int operType;
        private int soundType;
        private int type;
        private String url;
        private String filePath;
        private String fileData;
        private int loops;

        public int getOperType() {
            return operType;
        }

        public int getSoundType() {
            return soundType;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getFileData() {
            return fileData;
        }

        public int getLoops() {
            return loops;
        }

        @Override
        public String toString() {
            return "{" + "operType=" + operType + ", soundType=" + soundType + ", type=" + type + ", url=" + url + ", filePath=" + filePath + ", fileData=" + fileData + ", loops=" + loops + "}";
        }
    }
}
