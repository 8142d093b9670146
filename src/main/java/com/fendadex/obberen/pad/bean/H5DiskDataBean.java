package com.fendadex.obberen.pad.bean;

import com.google.gson.JsonElement;

import java.util.HashMap;

/**
 * The values the H5 page keeps on disk (setLocalData/getLocalData with type "disk"), by key.
 */
public class H5DiskDataBean {

    private HashMap<String, JsonElement> h5LocalData;

    public HashMap<String, JsonElement> getH5LocalData() {
        return h5LocalData;
    }

    public void setH5LocalData(HashMap<String, JsonElement> h5LocalData) {
        this.h5LocalData = h5LocalData;
    }

    public void saveValue(String key, JsonElement value) {
        if (h5LocalData == null) {
            h5LocalData = new HashMap<>();
        }
        h5LocalData.put(key, value);
    }

    /** The stored value, or null when the key was never saved. */
    public JsonElement getH5Value(String key) {
        return h5LocalData == null ? null : h5LocalData.get(key);
    }

    public void remove(String key) {
        if (h5LocalData != null) {
            h5LocalData.remove(key);
        }
    }
}
