/*
 * Wraps a list of resource names. The list starts as an empty ArrayList, and the getter returns
 * that same list, so a caller's edits change the bean.
 */
package com.fendadex.obberen.pad.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the resources already on disk.
 */
public class LocalResourceBean {
    private List<String> localResourceList = new ArrayList<>();

    public List<String> getLocalResourceList() {
        return localResourceList;
    }

    public void setLocalResourceList(List<String> localResourceList) {
        this.localResourceList = localResourceList;
    }
}
