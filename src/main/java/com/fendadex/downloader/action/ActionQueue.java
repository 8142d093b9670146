/*
 * Pairs a save directory path with the set of actions that are downloaded into it together as one
 * batch.
 */
package com.fendadex.downloader.action;

import java.util.Set;

public class ActionQueue {
    private String path;
    private Set<DownloadAction> actions;

    public ActionQueue(String path, Set<DownloadAction> actions) {
        this.path = path;
        this.actions = actions;
    }

    public Set<DownloadAction> getActions() {
        return actions;
    }

    public String getPath() {
        return path;
    }
}
