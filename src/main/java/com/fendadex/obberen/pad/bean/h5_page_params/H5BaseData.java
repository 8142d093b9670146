package com.fendadex.obberen.pad.bean.h5_page_params;

import com.google.gson.JsonObject;

/**
 * A message from the H5 page: its msgid and the data (module, subModule, param).
 */
public class H5BaseData {
    private String msgid;
    private DataBean data;

    public String getMsgid() {
        return msgid;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String module;
        private String subModule;
        private JsonObject param;

        public String getModule() {
            return module;
        }

        public String getSubModule() {
            return subModule;
        }

        public JsonObject getParam() {
            return param;
        }
    }
}
