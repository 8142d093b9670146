/*
 * Lifecycle states a LayaManager reports through getLayaState. Each constant carries in desc its
 * own name without the STATE_ prefix.
 */
package com.fendadex.obberen.pad.ui.laya2;

public enum LayaState {

    STATE_UNINIT("UNINIT"),
    STATE_START("START"),
    STATE_STARTED("STARTED"),
    STATE_CALL_LAYA("CALL_LAYA"),
    STATE_SDK_READY("SDK_READY"),
    STATE_PAUSE("PAUSE"),
    STATE_STOP("STOP"),
    STATE_RELEASED("RELEASED"),

    /**
     * 重载Laya的标志位
     */
    STATE_QUEST_RELOAD("QUEST_RELOAD"),
    STATE_QUEST_RELOAD_RELEASED("QUEST_RELOAD_RELEASED");

    public static final String TAG = "LayaState";

    LayaState(String description) {
        this.desc = description;
    }

    public final String desc;
}
