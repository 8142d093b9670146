package com.hm.kids.bean;

/**
 * Storage request from the course (protocol 100142): operType 1 set, 2 remove, 3 del, 4 get, 5 getAll, on the table jsonKey of the user uid.
 */
public class HmEgretStorageMessage extends HmBaseEgretMessage<HmEgretStorageMessage.Storage> {

    public static class Storage {
        private int operType;
        private String jsonKey;
        private String key;
        private String value;
        private String uid;

        public int getOperType() {
            return operType;
        }

        public String getJsonKey() {
            return jsonKey;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getUid() {
            return uid;
        }

        @Override
        public String toString() {
            return "{" + "operType=" + operType + ", jsonKey=" + jsonKey + ", key=" + key + ", value=" + value + ", uid=" + uid + "}";
        }
    }
}
