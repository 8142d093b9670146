package com.hm.kids.bean;

/**
 * Tells the course that an audio has finished (protocol 100127, the answer to 100126), or that it
 * could not be played, with the reason in errorMsg.
 */
public class HmEgretAudioPlayComplete extends HmBaseEgretMessage<HmEgretAudioPlayComplete.PlayComplete> {

    public static HmEgretAudioPlayComplete getInstance(String url, int soundType) {
        HmEgretAudioPlayComplete message = new HmEgretAudioPlayComplete();
        message.setProtocol(MSG_100127);
        PlayComplete data = new PlayComplete();
        data.url = url;
        data.soundType = soundType;
        message.setData(data);
        return message;
    }

    public static HmEgretAudioPlayComplete getErrorMsg(String url, int soundType, String errorMsg) {
        HmEgretAudioPlayComplete message = getInstance(url, soundType);
        message.getData().errorMsg = errorMsg;
        return message;
    }

    public static class PlayComplete {
        private String url;
        private int soundType;
        private String errorMsg;

        @Override
        public String toString() {
            return "{url=" + url + ", soundType=" + soundType + ", errorMsg=" + errorMsg + "}";
        }
    }
}
