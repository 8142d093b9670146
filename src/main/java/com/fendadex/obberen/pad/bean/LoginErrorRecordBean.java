/*
 * Holds a list of login error records, each pairing a millisecond timestamp with a message. Record
 * has no setters, so its time and message are fixed once it is built; the list itself stays null
 * until setRecords is called.
 */
package com.fendadex.obberen.pad.bean;

import com.blankj.utilcode.util.TimeUtils;

import java.util.List;

public class LoginErrorRecordBean {

    private List<Record> records;

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    /**
     * toString formats time through TimeUtils.millis2String, so time is read as epoch milliseconds
     * and printed as a date string rather than a raw number.
     */
    public static class Record {

        private long time;
        private String errorMsg;

        public Record(long time, String errorMsg) {
            this.time = time;
            this.errorMsg = errorMsg;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public long getTime() {
            return time;
        }

        @Override
        public String toString() {
            return "Record{" +
                    "time=" + TimeUtils.millis2String(time) +
                    ", errorMsg='" + errorMsg + '\'' +
                    '}';
        }
    }
}
