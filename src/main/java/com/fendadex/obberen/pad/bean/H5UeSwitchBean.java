package com.fendadex.obberen.pad.bean;

/**
 * Developer switch: whether the H5 page runs with a UE type id.
 */
public class H5UeSwitchBean {
    private boolean open;
    private int ueTypeId;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getUeTypeId() {
        return ueTypeId;
    }

    public void setUeTypeId(int ueTypeId) {
        this.ueTypeId = ueTypeId;
    }
}
