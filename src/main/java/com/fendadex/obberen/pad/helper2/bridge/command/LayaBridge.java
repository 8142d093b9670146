/*
 * Serializes JSON and delivers it to the Laya script layer. It does this by calling "callLaya" on
 * the object registered in JSInterface._apiMap under the JSCommonAPI class name. Delivery is
 * posted to the UI thread, so the send methods can return before the message is dispatched.
 */
package com.fendadex.obberen.pad.helper2.bridge.command;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.JsonElement;
import com.fendadex.js.JSCommonAPI;
import com.fendadex.js.JSInterface;
import com.fendadex.obberen.pad.function.log.LogUtil;

import layaair.game.browser.ExportJavaFunction;

/**
 * 给 Laya 发送指令(工具)
 */
public class LayaBridge {
    private static void dispatchToLaya(String argsJson) {
        LogUtil.logInfo("Call", "js.laya.send--->callLaya>> " + argsJson);
        ExportJavaFunction.CallBackToJS(JSInterface._apiMap.get(JSCommonAPI.class.getName()), "callLaya", argsJson);
    }

    public static void sendElement(JsonElement jsonElement) {
        // Uses the element's toString for the JSON text.
        sendJson(jsonElement.toString());
    }

    public static void sendJson(String json) {
        // 在主线程中回调 Laya
        ThreadUtils.runOnUiThread(() -> dispatchToLaya(json));
    }

}
