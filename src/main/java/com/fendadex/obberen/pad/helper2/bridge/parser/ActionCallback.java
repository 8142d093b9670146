package com.fendadex.obberen.pad.helper2.bridge.parser;

/**
 * 接收到 js 发送 laya 的动作, 的回调
 */
public interface ActionCallback<K1, K2, K3> {

    /**
     * Called for every parsed message, so each handler filters type and action itself.
     */
    void handle(K1 type, K2 action, K3 value);

}
