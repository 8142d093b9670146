package com.fendadex.obberen.pad.bean;

import java.util.List;

/**
 * A list sent over the event bus with a key saying what to do with it and a status flag.
 */
public class BusWrapListBean<T> {
    private int key;
    private List<T> data;
    private boolean status;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
