/*
 * Bundles version strings, a gray mode flag and two lists of ResourceConfigBean tasks into one
 * value object. The constructor fills the game, local game and entry versions, the hotfix task
 * list and the gray flag. configVersion and preloadTask stay null until their setters run.
 */
package com.hm.kids.bean;

import com.fendadex.common.download.ResourceConfigBean;

import java.util.ArrayList;

public class HmHotfixInfo {

    private String localGameVersion;

    private String gameVersion;

    private String entryVersion;

    private String configVersion;

    private boolean grayMode;

    /**
     * The list is stored as the same reference that was passed in, and the getter returns that
     * same list. Later changes the caller makes to it therefore show through this object.
     */
    private ArrayList<ResourceConfigBean> hotfixTask;

    /**
     * The constructor does not set this, so getPreloadTask returns null unless setPreloadTask has
     * run.
     */
    private ArrayList<ResourceConfigBean> preloadTask;

    /**
     * gameVersion comes before localGameVersion here, unlike the field order. Swapping these two
     * String arguments still compiles without warning.
     */
    public HmHotfixInfo(String gameVersion, String localGameVersion, String entryVersion, ArrayList<ResourceConfigBean> hotfixTask, boolean grayMode) {
        this.gameVersion = gameVersion;
        this.localGameVersion = localGameVersion;
        this.entryVersion = entryVersion;
        this.hotfixTask = hotfixTask;
        this.grayMode = grayMode;
    }

    public String getLocalGameVersion() {
        return localGameVersion;
    }

    public void setLocalGameVersion(String localGameVersion) {
        this.localGameVersion = localGameVersion;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getEntryVersion() {
        return entryVersion;
    }

    public void setEntryVersion(String entryVersion) {
        this.entryVersion = entryVersion;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public boolean isGrayMode() {
        return grayMode;
    }

    public void setGrayMode(boolean grayMode) {
        this.grayMode = grayMode;
    }

    public ArrayList<ResourceConfigBean> getHotfixTask() {
        return hotfixTask;
    }

    public void setHotfixTask(ArrayList<ResourceConfigBean> hotfixTask) {
        this.hotfixTask = hotfixTask;
    }

    public ArrayList<ResourceConfigBean> getPreloadTask() {
        return preloadTask;
    }

    public void setPreloadTask(ArrayList<ResourceConfigBean> preloadTask) {
        this.preloadTask = preloadTask;
    }
}
