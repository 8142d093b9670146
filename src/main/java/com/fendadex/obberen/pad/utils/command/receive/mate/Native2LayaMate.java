/*
 * Builds and sends native-to-Laya mate messages. send turns the Args into a JSON tree with the
 * shared Gson, wraps it together with the action name in one JsonObject and hands that to
 * LayaBridge.sendElement. Args is a fluent builder whose setters return the same instance, so
 * calls can be chained, as in new Args("captureScreen").setMainType(2).setData(...).
 */
package com.fendadex.obberen.pad.utils.command.receive.mate;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.json.JsonBuilder2;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.bridge.command.LayaBridge;

import java.util.List;

/**
 * native 给laya发送消息
 */

public class Native2LayaMate {
    /**
     * Each send call creates its own instance, so no builder state is carried from one message to
     * the next.
     */
    private JsonBuilder2 builder = new JsonBuilder2();

    public static void send(String action, Args args) {
        // Any failure while building or sending is logged and swallowed, and the caller gets no
        // signal that it happened.
        try {
            Native2LayaMate native2LayaMate = new Native2LayaMate();
            JsonObject jsonObject = native2LayaMate.builder
                    .putString("action", action)
                    .addElement("args", GsonUtils.getGson().toJsonTree(args))
                    .build();
            LayaBridge.sendElement(jsonObject);
        } catch (Throwable e) {
            LogUtil.logErrorWithThrowable("Native2LayaMate", "发射mate时发生错误", e);
        }
    }

    @Keep
    public static class Args {

        /**
         * Defaults mark the sender as native with mainType 2; the setters can override both.
         */
        private String origin = "native";
        private int mainType = 2;
        private String minorType;

        @Nullable
        private Integer brocast;

        @Nullable
        private Object[] brocastList;

        @Nullable
        private JsonObject data;

        @Nullable
        private List<Object[]> saveServerData;


        /**
         * Only minorType is required; every other field keeps its default or stays null until a
         * setter is called.
         */
        public Args(String minorType) {
            this.minorType = minorType;
        }

        public Args setBrocast(Integer brocast) {
            this.brocast = brocast;
            return this;
        }

        public Args setBrocastList(Object[] brocastList) {
            this.brocastList = brocastList;
            return this;
        }

        public Args setData(JsonObject data) {
            this.data = data;
            return this;
        }

        public Args setMainType(int mainType) {
            this.mainType = mainType;
            return this;
        }

        public Args setMinorType(String minorType) {
            this.minorType = minorType;
            return this;
        }

        public Args setOrigin(String origin) {
            this.origin = origin;
            return this;
        }

        public Args setSaveServerData(List<Object[]> saveServerData) {
            this.saveServerData = saveServerData;
            return this;
        }
    }
}
