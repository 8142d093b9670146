package com.hm.kids.egret;

/** Receives messages the native video player sends to the Egret course. */
public interface IEgretMessageCallback {
    void egretMessage(String message);
}
