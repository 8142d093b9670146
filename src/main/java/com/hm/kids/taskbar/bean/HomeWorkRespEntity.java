/*
 * Mutable holder for a response: top-level status fields (code, success, message, msg, traceId,
 * count) and a nested DataEntity payload carrying token, path, work and section identifiers. Each
 * getter returns its field unchanged and each setter overwrites it, with no validation, copying or
 * defaults.
 */
package com.hm.kids.taskbar.bean;

import java.util.ArrayList;

public class HomeWorkRespEntity {

    /**
     * Typed as Object, so a reader has to check the runtime type before casting; it is null until
     * setCount is called.
     */
    private Object count;
    private DataEntity data;
    private String traceId;
    /**
     * Boxed Integer here and Boolean for success stay null when never set, so unboxing the getter
     * results directly can throw NullPointerException.
     */
    private Integer code;
    private String message;
    /**
     * Kept apart from message, and neither getter falls back to the other, so a reader wanting
     * either text must check both.
     */
    private String msg;
    private Boolean success;


    public Integer getCode() {
        return code;
    }

    public Object getCount() {
        return count;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getMsg() {
        return msg;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setCount(Object count) {
        this.count = count;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public static class DataEntity {

        private String token;
        private String carryWorkPath;
        private String workCode;
        /**
         * Boxed, so an absent section stays null instead of 0.
         */
        private Integer sectionId;
        private String workId;
        private ArrayList<String> tipPic;
        private ArrayList<String> tipVideo;
        private ArrayList<String> tipAudio;
        private ArrayList<String> introVideo;

        public String getCarryWorkPath() {
            return carryWorkPath;
        }

        public Integer getSectionId() {
            return sectionId;
        }

        public String getToken() {
            return token;
        }

        public String getWorkCode() {
            return workCode;
        }

        public String getWorkId() {
            return workId;
        }

        public void setCarryWorkPath(String carryWorkPath) {
            this.carryWorkPath = carryWorkPath;
        }

        public void setSectionId(Integer sectionId) {
            this.sectionId = sectionId;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setWorkCode(String workCode) {
            this.workCode = workCode;
        }

        public void setWorkId(String workId) {
            this.workId = workId;
        }
    }
}
