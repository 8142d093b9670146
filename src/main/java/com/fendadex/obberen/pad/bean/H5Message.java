/*
 * Builds a JSON message of the form {action, msgid, data} for the web page and sends it through
 * JSInterface.nativeCallJSB64. create() fills data with a "type":"Android" entry and sets msgid to
 * "8". The fluent add and set methods then extend the message, and send() serializes the whole
 * object with Gson and hands the text to the static send. That static method forwards only when
 * the current LayaManageActivity shows an H5Fragment and isLayaEnable2() is true; otherwise it
 * logs a warning. Text that SensitiveDataFilter flags is masked in the log lines, but the unmasked
 * text is what gets sent.
 */
package com.fendadex.obberen.pad.bean;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.js.JSInterface;
import com.fendadex.obberen.pad.base.LayaManageActivity;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper2.bridge.SensitiveDataFilter;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.fragment.H5Fragment;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;

public class H5Message {

    private static final String TAG = "H5Message";

    /**
     * Gson serializes these three fields by name in getJson and send, so renaming one changes the
     * JSON the page receives.
     */
    private String action;
    private String msgid = "";
    private JsonObject data;

    private H5Message() {
    }

    /**
     * Logs the outgoing text, masked when SensitiveDataFilter finds sensitive content, then passes
     * the unmasked text on; only the static send calls this, after its availability check.
     */
    private static void _send(String data) {
        if (SensitiveDataFilter.containsSensitive(data)) {
            LogUtil.logInfo(TAG, "send " + SensitiveDataFilter.maskSensitive(data));
        } else {
            LogUtil.logInfo(TAG, "send " + data);
        }
        JSInterface.nativeCallJSB64(data);

    }

    /**
     * Every message starts with data holding "type":"Android" and msgid "8"; later properties are
     * added beside that entry.
     */
    public static H5Message create() {
        H5Message message = new H5Message();
        message.data = new JsonObject();
        message.data.addProperty("type", "Android");
        message.setMsgid("8");
        return message;
    }

    public static H5Message create(String action) {
        H5Message message = create();
        message.setAction(action);
        return message;
    }

    /**
     * Numbers and strings are stored as JSON primitives, so addDataProperty("score", 3) leaves
     * data as {"type":"Android","score":3}.
     */
    public H5Message addDataProperty(String property, Number data) {
        getData().addProperty(property, data);
        return this;
    }

    public H5Message addDataProperty(String property, String data) {
        getData().addProperty(property, data);
        return this;
    }

    public H5Message addDataProperty(String property, JsonElement data) {
        getData().add(property, data);
        return this;
    }

    /**
     * Converts any other object by serializing it with Gson and parsing the text back as a
     * JsonObject, so its fields end up nested under the property; a null value is passed to add as
     * null.
     */
    public H5Message addDataProperty(String property, Object data) {
        if (data == null) {
            getData().add(property, null);
        } else {
            String json = GsonUtils.toJson(data);
            JsonObject jsonObject = GsonUtils.fromJson(json, JsonObject.class);
            getData().add(property, jsonObject);
        }
        return this;
    }

    public String getAction() {
        return action;
    }


    /**
     * Recreates data with the "type" entry if it is null, so the add methods always have an object
     * to write into.
     */
    public JsonObject getData() {
        if (data == null) {
            this.data = new JsonObject();
            this.data.addProperty("type", "Android");
        }
        return data;
    }

    public String getJson() {
        return GsonUtils.getGson().toJson(this);
    }

    public String getMsgid() {
        return msgid;
    }

    /**
     * True only when the top activity is a ContainerActivity whose current fragment class equals
     * KLConfigs.getRootFragmentClass() and isLayaEnable2() is true.
     */
    public boolean isH5Activity() {
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity instanceof ContainerActivity) {
            LayaManageActivity activity = (ContainerActivity) topActivity;
            if (activity.getLayaVase().getClass() == KLConfigs.getRootFragmentClass() && activity.isLayaEnable2()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void send() {
        send(GsonUtils.getGson().toJson(this));
    }


    public H5Message setAction(String action) {
        this.action = action;
        return this;
    }

    public H5Message setMsgid(String msgid) {
        this.msgid = msgid;
        return this;
    }

    /**
     * Stores the value under the "static_subModule" key inside data.
     */
    public H5Message setSubModule(String value){
        addDataProperty("static_subModule",value);
        return this;
    }

    @Override
    @NonNull
    public String toString() {
        return "H5Message{" + "action='" + action + '\'' + ", msgid='" + msgid + '\'' + ", data=" + data + '}';
    }

    /**
     * Forwards only when LayaManageActivity.getInstance() is non-null, its getLayaVase() is an
     * H5Fragment and isLayaEnable2() is true; otherwise the message is dropped and a warning is
     * logged, masked the same way as in _send.
     */
    public static void send(String data) {
        LayaManageActivity activity = LayaManageActivity.getInstance();
        if (activity != null && (activity.getLayaVase() instanceof H5Fragment) && activity.isLayaEnable2()) {
            _send(data);
        } else {
            LogUtil.logNativeWarnRecord("H5 未可用,事件无法发送" + (SensitiveDataFilter.containsSensitive(data) ? SensitiveDataFilter.maskSensitive(data) : data), false);
        }
    }

}
