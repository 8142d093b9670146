package com.hm.kids.egret;

/** Hands a message text back to the Egret course page. */
public interface IMessageCallback {
    void sendMessage(String message);
}
