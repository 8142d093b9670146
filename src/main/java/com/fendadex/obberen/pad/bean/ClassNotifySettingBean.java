/*
 * Holds two int settings with both getters and setters, so the values can be read and changed in
 * place.
 */
package com.fendadex.obberen.pad.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Class reminder setting: switch on/off and the chosen reminder config.
 */
public class ClassNotifySettingBean {
    private int config;
    /**
     * The JSON key is "switch", a Java keyword, so the field is named switchX and mapped to that
     * key through Gson's SerializedName.
     */
    @SerializedName("switch")
    private int switchX;

    public int getConfig() {
        return config;
    }

    public void setConfig(int config) {
        this.config = config;
    }

    public int getSwitchX() {
        return switchX;
    }

    public void setSwitchX(int switchX) {
        this.switchX = switchX;
    }
}
