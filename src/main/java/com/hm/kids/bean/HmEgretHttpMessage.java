/*
 * Message type whose payload describes an HTTP request made on behalf of the Egret side, and
 * carries back its outcome. The request side holds an id, a path, the request type, a parameter
 * object, headers, a content type, and flags for web socket use, the task pool, caching and HTTP
 * DNS. The outcome is stored in returnObject, a Gson JsonObject, and in errorCode. timeout,
 * tryCount and errorCode start with the defaults 5, 3 and "00", so a message that never sets them
 * still carries those values.
 */
package com.hm.kids.bean;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class HmEgretHttpMessage extends HmBaseEgretMessage<HmEgretHttpMessage.HttpMessage> {

    public static class HttpMessage {

        /**
         * Identifier carried with the request so its result can be matched to it.
         */
        private int httpID;
        private String path;
        private String requestType;
        /**
         * Declared as Object, so it can hold any value; its meaning depends on requestType and
         * contentType.
         */
        private Object param;

        private boolean webSocket;
        private boolean addTaskPool;
        /**
         * Each header is a separate map in the list, so the same name can appear in more than one
         * entry.
         */
        private List<Map<String, String>> header;
        private String contentType;

        /**
         * The defaults of 5 here and 3 for tryCount stay in place unless a setter overrides them.
         */
        private int timeout = 5;
        private boolean cache;
        private int cacheId;
        /**
         * The response body is held as a Gson JsonObject and is null until it is set.
         */
        private JsonObject returnObject;
        private int tryCount = 3;

        private boolean httpDNS;

        /**
         * Starts as "00" and is replaced through setErrorCode.
         */
        private String errorCode = "00";

        public int getCacheId() {
            return cacheId;
        }

        public String getContentType() {
            return contentType;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public List<Map<String, String>> getHeader() {
            return header;
        }

        public int getHttpID() {
            return httpID;
        }

        public Object getParam() {
            return param;
        }

        public String getPath() {
            return path;
        }

        public String getRequestType() {
            return requestType;
        }

        public JsonObject getReturnObject() {
            return returnObject;
        }

        public int getTimeout() {
            return timeout;
        }

        public int getTryCount() {
            return tryCount;
        }

        public boolean isAddTaskPool() {
            return addTaskPool;
        }

        public boolean isCache() {
            return cache;
        }

        public boolean isHttpDNS() {
            return httpDNS;
        }

        public boolean isWebSocket() {
            return webSocket;
        }

        public void setAddTaskPool(boolean addTaskPool) {
            this.addTaskPool = addTaskPool;
        }

        public void setCache(boolean cache) {
            this.cache = cache;
        }

        public void setCacheId(int cacheId) {
            this.cacheId = cacheId;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setHeader(List<Map<String, String>> header) {
            this.header = header;
        }

        public void setHttpDNS(boolean httpDNS) {
            this.httpDNS = httpDNS;
        }

        public void setHttpID(int httpID) {
            this.httpID = httpID;
        }

        public void setParam(Object param) {
            this.param = param;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setRequestType(String requestType) {
            this.requestType = requestType;
        }

        public void setReturnObject(JsonObject returnObject) {
            this.returnObject = returnObject;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public void setTryCount(int tryCount) {
            this.tryCount = tryCount;
        }

        public void setWebSocket(boolean webSocket) {
            this.webSocket = webSocket;
        }
    }
}
