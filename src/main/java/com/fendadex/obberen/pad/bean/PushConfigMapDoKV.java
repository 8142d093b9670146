/*
 * Keeps one PushConfigMap in a key-value holder under a fixed key. The holder is looked up through
 * DoKVHolderLocator on every call. The inherited removeConfig is not overridden and works on this
 * instance's own field. To drop a stored entry, read the bean with getPushConfigMap, call
 * removeConfig on it, then pass it to setPushConfigMap.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;

/**
 * Stored view of PushConfigMap. Every getter and setter goes to the holder under KEY instead of the
 * inherited fields.
 */
public class PushConfigMapDoKV extends PushConfigMap {

    /**
     * Every instance uses this key, so all of them see the same stored map.
     */
    private final static String KEY = "com.fendadex.obberen.pad.bean.PushConfigMapDoKV";

    public static PushConfigMapDoKV newInstance() {
        return new PushConfigMapDoKV();
    }

    private String serialize(String key, PushConfigMap value) {
        return getDoKVHolder().getString(key, value);
    }

    private PushConfigMap deserialize(String key) {
        return getDoKVHolder().get(key, PushConfigMap.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    /**
     * Private, so newInstance is how callers get an instance.
     */
    private PushConfigMapDoKV(){
        super();
     }

    private PushConfigMap getPushConfigMapNotNull() {
        PushConfigMap pushConfigMap = deserialize(KEY);
        if(pushConfigMap == null){
            pushConfigMap = new PushConfigMap();
        }
        return pushConfigMap;
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    public PushConfigMap getPushConfigMap() {
        PushConfigMap pushConfigMap = deserialize(KEY);
        return pushConfigMap;
    }

    public String setPushConfigMap(PushConfigMap pushConfigMap) {
        // Null clears the key and returns an empty string in place of the holder's answer.
        if(pushConfigMap == null){
            remove();
            return "";
        }
        String jsonString = serialize(KEY, pushConfigMap);
        return jsonString;
    }
}
