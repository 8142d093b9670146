package com.hm.kids.bean;

/**
 * Exit request from the course (protocol 100135): type 1 exits with the request-error dialog, other types behind the cloud.
 */
public class HmExitPageMess extends HmBaseEgretMessage<HmExitPageMess.DataEntity> {

    public static class DataEntity {
        private int type;

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return "{" + "type=" + type + "}";
        }
    }
}
