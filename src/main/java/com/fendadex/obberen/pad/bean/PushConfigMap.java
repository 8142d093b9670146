package com.fendadex.obberen.pad.bean;

import java.util.HashMap;

/**
 * The push configs the device subscribed to, by key.
 */
public class PushConfigMap {

    private HashMap<String, String> configs;

    public void removeConfig(String key) {
        if (configs != null) {
            configs.remove(key);
        }
    }
}
