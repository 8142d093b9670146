/*
 * Models the JSON envelope that Laya sends to native: an action string plus an Args object holding
 * an integer mainType, a minorType string and an untyped data element. parseData maps a whole
 * message. parseDataArg maps the same text straight into Args, which MateParser uses when a
 * message has no nested args object. Args.parerData turns data back into text and maps it to a
 * class the caller chooses.
 */
package com.fendadex.obberen.pad.utils.command.receive.mate;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonElement;
import com.fendadex.obberen.pad.function.log.LogUtil;

@Keep
public class Laya2NativeMate {

    private String action;
    private Args args;

    /**
     * 主消息解析
     */
    public static Laya2NativeMate parseData(String json) {
        return GsonUtils.fromJson(json, Laya2NativeMate.class);
    }

    /**
     * agrs解析
     */
    public static Args parseDataArg(String json) {
        return GsonUtils.fromJson(json, Args.class);
    }

    public String getAction() {
        return action;
    }

    public Args getArgs() {
        return args;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setArgs(Args args) {
        this.args = args;
    }

    @Override
    public String toString() {
        return "Laya2NativeMate{" +
                "action='" + action + '\'' +
                ", args=" + args +
                '}';
    }

    @Keep
    public static class Args {
        private int mainType;
        private String minorType;

        /**
         * Kept as a raw JsonElement so its shape can differ for each minorType until parerData
         * maps it.
         */
        private JsonElement data;

        public JsonElement getData() {
            return data;
        }

        public int getMainType() {
            return mainType;
        }

        public String getMinorType() {
            return minorType;
        }

        /**
         * @return null: 解析错误
         */
        @Nullable
        public <T> T parerData(Class<T> clazz) {
            try {
                // A null data makes toString throw, and that lands in the catch just like a Gson
                // type mismatch, so callers get null rather than an exception.
                return GsonUtils.fromJson(data.toString(), clazz);
            } catch (Throwable e) {
                LogUtil.logNativeWarnError("parerData error", e);
                return null;
            }
        }

        public void setData(JsonElement data) {
            this.data = data;
        }

        public void setMainType(int mainType) {
            this.mainType = mainType;
        }

        public void setMinorType(String minorType) {
            this.minorType = minorType;
        }

        @Override
        public String toString() {
            return "Args{" +
                    "mainType=" + mainType +
                    ", minorType='" + minorType + '\'' +
                    ", data=" + data +
                    '}';
        }
    }
}
