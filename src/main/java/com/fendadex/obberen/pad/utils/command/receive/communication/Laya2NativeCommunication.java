/*
 * Gson model of a message from the Laya side: parseData maps a JSON string onto action and args.
 * Args exposes type and act, falling back to keys inside its data object, and parerData converts
 * data into any class.
 */
package com.fendadex.obberen.pad.utils.command.receive.communication;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.JsonUtils;

/**
 * laya 发给原生端的消息
 */
@Keep
public class Laya2NativeCommunication {
    public static Laya2NativeCommunication parseData(String json) {
        return GsonUtils.fromJson(json, Laya2NativeCommunication.class);
    }

    private String action;
    private Args args;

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

    @Keep
    public static class Args {
        @Nullable
        private String type;
        @Nullable
        private String act;
        @Nullable
        private JsonObject data;

        /**
         * If StringUtils.isEmpty holds for act, it is read from data under "act" and cached in the
         * field.
         */
        public String getAct() {
            if (StringUtils.isEmpty(act)) {
                // Because getDataParams returns "" when there is no data, an empty value stays
                // empty and the lookup is repeated on each call.
                act = getDataParams("act");
            }
            return act;
        }

        @Nullable
        public JsonObject getData() {
            return data;
        }

        /**
         * If StringUtils.isEmpty holds for type, it is read from data under "type" and cached in
         * the field.
         */
        public String getType() {
            if (StringUtils.isEmpty(type)) {
                type = getDataParams("type");
            }
            return type;
        }

        @Nullable
        public <T> T parerData(Class<T> clazz) {
            try {
                // Serialises data back to JSON and parses it as clazz; any Throwable is logged and
                // null is returned, so callers must handle null.
                return GsonUtils.fromJson(GsonUtils.toJson(data), clazz);
            } catch (Throwable e) {
                LogUtil.logNativeWarnError("parerData error", e);
            }
            return null;
        }

        private String getDataParams(String key) {
            // Returns "" rather than null when there is no data object.
            if (data != null) {
                return JsonUtils.getString(data, key);
            }
            return "";
        }

        public void setAct(@Nullable String act) {
            this.act = act;
        }

        public void setData(@Nullable JsonObject data) {
            this.data = data;
        }

        public void setType(@Nullable String type) {
            this.type = type;
        }
    }

}
