/*
 * Sends a tip message to the egret side as JSON. show fills a HmEgretTipEvent with protocol 100141
 * and a TipEntity holding the type and text, serializes it with GsonUtils and hands it to the
 * message handler.
 */
package com.hm.kids.utils;

import com.blankj.utilcode.util.GsonUtils;
import com.hm.kids.bean.HmEgretTipEvent;
import com.hm.kids.egret.HmEgretMessageHandler;

/**
 * 实现描述：提交Toast给egret展示的工具类
 */
public class HmEgretToast {
    /**
     * These are the type values stored in TipEntity; showFail and showSuccess pass them, while
     * show passes any int through unchanged.
     */
    public static final int TOAST_FAIL = 0;
    public static final int TOAST_SUCCESS = 1;
    private static final String TAG = ">>>HmEgretToast";

    private static void send(HmEgretMessageHandler messageHandler, String jsonContent) {
        if (messageHandler != null) {
            messageHandler.sendMessage(jsonContent);
        } else {
            HmLog.e(TAG, "handler is null ,can't send message to egret.");
        }
    }

    public static void show(HmEgretMessageHandler messageHandler, String message, int type) {
        final HmEgretTipEvent event = new HmEgretTipEvent();
        event.setProtocol(100141);
        HmEgretTipEvent.TipEntity tipEntity = new HmEgretTipEvent.TipEntity();
        tipEntity.setType(type);
        tipEntity.setMsg(message);
        event.setData(tipEntity);

        String json = GsonUtils.toJson(event);
        send(messageHandler, json);
    }

    public static void showSuccess(HmEgretMessageHandler messageHandler, String message) {
        show(messageHandler, message, TOAST_SUCCESS);
    }

    public static void showFail(HmEgretMessageHandler messageHandler, String message) {
        show(messageHandler, message, TOAST_FAIL);
    }
}
