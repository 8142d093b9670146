package com.fendadex.obberen.pad.bean;

/**
 * A received push: what to do and where it links.
 */
public class PushReceiveBean {
    private int actionType;
    private String actionLink;

    public int getActionType() {
        return actionType;
    }

    public String getActionLink() {
        return actionLink;
    }
}
