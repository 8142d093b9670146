/*
 * Stores string key/value pairs in groups, with each group kept as one serialized JSON object
 * under its jsonKey in the default MMKV store, and drives them from incoming JSON messages.
 * handlerMessage parses the message into HmEgretStorageMessage, reads operType and dispatches to
 * set, remove, delete, getValue or parserAllData. Because a whole group lives in one string, set
 * and remove read, change and rewrite the entire object. Only the get and getAll paths reply
 * through the callback; the set, remove and delete paths return nothing to the caller.
 */
package com.hm.kids.manager;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hm.kids.bean.HmEgretStorageMessage;
import com.hm.kids.egret.IMessageCallback;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.fendadex.obberen.pad.navigator.MmkvStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *     //操作类型 1 set 2 remove 3 del 4 get 5 getAll
 */
public class HmEgretStorageManager {

    /**
     * The holder class is loaded only on the first call, so the single instance is created lazily,
     * and JVM class initialization makes that creation happen once.
     */
    public static HmEgretStorageManager getInstance(){
        return EgretStorage.ins;
    }

    private static class EgretStorage{
        public static HmEgretStorageManager ins = new HmEgretStorageManager();
    }

    private HmEgretStorageManager() {
    }

    /**
     * Shared by set, remove and getValue to turn the stored group text back into a JsonObject.
     */
    private JsonParser mJsonParser = new JsonParser();

    /**
     * When nothing is stored, this starts a fresh object; otherwise the key is added or
     * overwritten. For example, with {"a":"1"} stored, set("g","b","2") writes {"a":"1","b":"2"}
     * back under "g".
     */
    private void set(String jsonKey, String key, String value) {
        //查询源数据
        String oldJsonStr = MmkvStore.getInstance().defaultStore().getString(jsonKey, "");
        JsonObject newJson = new JsonObject();
        if (!TextUtils.isEmpty(oldJsonStr)) {
            // Gson's getAsJsonObject throws if the stored text is valid JSON but not an object, so
            // the group must only ever hold an object.
            newJson = mJsonParser.parse(oldJsonStr).getAsJsonObject();
            newJson.addProperty(key, value);
        } else {
            newJson.addProperty(key, value);
        }
        HmLog.d("add", newJson);
        MmkvStore.getInstance().putValue(jsonKey, newJson.toString());
    }

    /**
     * A key that is absent still causes the unchanged object to be rewritten. An empty or missing
     * group is only logged.
     */
    private void remove(String jsonKey, String key) {
        //查询源数据
        String oldJsonStr = MmkvStore.getInstance().defaultStore().getString(jsonKey, "");
        JsonObject newJson = new JsonObject();
        if (!TextUtils.isEmpty(oldJsonStr)) {
            newJson = mJsonParser.parse(oldJsonStr).getAsJsonObject();
            newJson.remove(key);
            HmLog.d("remove", newJson);
            MmkvStore.getInstance().putValue(jsonKey, newJson.toString());
        } else {
            HmLog.e("表无数据");
        }
    }

    /**
     * Drops the whole group, not a single key.
     */
    private void delete(String jsonKey) {
        MmkvStore.getInstance().removeValue(jsonKey);
    }

    /**
     * Returns "" both when the group is missing and when the key is absent, so callers cannot tell
     * those apart from a stored empty string. getAsString works on the string values that set
     * writes.
     */
    private String getValue(String jsonKey, String key) {
        //查询源数据
        String oldJsonStr = MmkvStore.getInstance().defaultStore().getString(jsonKey, "");
        JsonObject newJson = new JsonObject();
        if (!TextUtils.isEmpty(oldJsonStr)) {
            newJson = mJsonParser.parse(oldJsonStr).getAsJsonObject();
            HmLog.d("read", newJson);
            JsonElement element = newJson.get(key);
            if (element != null) {
                return element.getAsString();
            }
        }
        return "";
    }

    private String getAllData(String jsonKey) {
        //查询源数据
        return MmkvStore.getInstance().defaultStore().getString(jsonKey, "");
    }

    /**
     * Treats null, "" and a brace pair holding only whitespace, such as "{ }", as an empty group.
     */
    private boolean isEmptyJson(String str){
        return TextUtils.isEmpty(str) || "{}".equals(str) || str.matches("\\{\\s*\\}");
    }

    /**
     * Builds the getAll reply. An empty group answers with the incoming message and value "".
     * Otherwise the reply is a fresh map with protocol 100142 whose data.value is the group as a
     * nested object rather than a string.
     */
    private void parserAllData(HmEgretStorageMessage message, HmEgretStorageMessage.Storage storage, IMessageCallback messageCallback){
        String oldJsonStr = getAllData(storage.getJsonKey());

        HmLog.d("本地数据：", oldJsonStr);

        if (isEmptyJson(oldJsonStr)) {
            HmLog.e("本地数据是空");
            message.getData().setValue("");
            if (messageCallback != null) {
                messageCallback.sendMessage(HmGsonUtils.beanToJson(message));
            }
            return;
        }

        Map<String, Object> map = HmGsonUtils.jsonToMap(oldJsonStr);
        Map<String, Object> rootMap = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        // If the stored text does not convert to a map, the reply falls back to the same
        // empty-value form used for an empty group.
        if (map != null) {
            rootMap.put("protocol", 100142);
            data.put("jsonKey", storage.getJsonKey());
            data.put("operType", storage.getOperType());
            data.put("uid", storage.getUid());
            data.put("value", map);
            rootMap.put("data", data);
            JSONObject jsonObject = HmGsonUtils.mapToJson(rootMap);
            if (messageCallback != null) {
                messageCallback.sendMessage(jsonObject.toString());
            }
        } else {
            message.getData().setValue("");
            if (messageCallback != null) {
                messageCallback.sendMessage(HmGsonUtils.beanToJson(message));
            }
        }
    }

    /**
     * Returns silently without a callback, even for operations that never reply, and on an empty
     * message.
     */
    public void handlerMessage(String msg, IMessageCallback messageCallback) {
        if (messageCallback == null || TextUtils.isEmpty(msg)) {
            return;
        }

        HmEgretStorageMessage message;
        message = HmGsonUtils.jsonToBean(msg, HmEgretStorageMessage.class);

        HmEgretStorageMessage.Storage storage = message.getData();

        if (storage == null) {
            return;
        }

        String key = storage.getKey();
        int operType = storage.getOperType();

        // The codes follow the class comment: 1 set, 2 remove, 3 del, 4 get, 5 getAll.
        switch (operType) {
            case 1://set
                // set, remove and get act on one key and need it. del and getAll act on the whole
                // jsonKey.
                if (TextUtils.isEmpty(key)) {
                    HmLog.d("key is empty");
                    return;
                }
                set(storage.getJsonKey(), key, storage.getValue());
                break;
            case 2://remove
                if (TextUtils.isEmpty(key)) {
                    HmLog.d("key is empty");
                    return;
                }
                remove(storage.getJsonKey(), key);
                break;
            case 3://del
                delete(storage.getJsonKey());
                break;
            case 4://get
                if (TextUtils.isEmpty(key)) {
                    HmLog.d("key is empty");
                    return;
                }
                String value = getValue(storage.getJsonKey(), key);
                // The reply reuses the incoming message with only its value filled in, so jsonKey,
                // key, operType and uid echo back unchanged.
                message.getData().setValue(value);
                messageCallback.sendMessage(HmGsonUtils.beanToJson(message));
                break;
            case 5: // getAll
                parserAllData(message, storage, messageCallback);
                break;
            default:
                HmLog.d("未知类型", msg);
        }
    }

    /**
     * Works like delete but ignores an empty jsonKey.
     */
    private void clear(String jsonKey) {
        if (TextUtils.isEmpty(jsonKey)) {
            return;
        }
        MmkvStore.getInstance().removeValue(jsonKey);
    }
}
