/*
 * Bridges native Java and the Laya JS runtime in both directions. Outbound, each subclass
 * registers itself in _apiMap under its class name, and dispatch wraps a cmd and data into JSON
 * that ExportJavaFunction hands to that object's callBack function. Static helpers build JS source
 * and run it through ConchJNI.RunJS; nativeCallJSB64 Base64-encodes a payload for
 * karen.native.nativeCallJSB64, but only after setCallJSEnable(true). Inbound, callJsEvent logs
 * each call, lets NoUiSignalCommIo answer storage and log messages directly, and posts the rest to
 * the event bus.
 */
package com.fendadex.js;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.log.AppLog;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.bridge.SensitiveDataFilter;

import java.util.HashMap;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

public abstract class JSInterface {

    /**
     * Read by nativeCallJSB64 and starts false, so outgoing messages are dropped with a warning
     * until setCallJSEnable(true) is called.
     */
    private static boolean jsEnable;

    /**
     * Keyed by runtime class name, so each subclass has at most one registered instance; static
     * dispatch finds its target by this key.
     */
    public static HashMap<String, JSInterface> _apiMap = new HashMap<String, JSInterface>();//保存所有的接口类
    public static final String DEFAULT_CALL_BACK = "callBack";

    public JSInterface() {
        String name = getClass().getName();
        // A second instance of the same subclass calls destory on the one it replaces.
        // Registration runs in this super constructor, before the subclass constructor body.
        if (_apiMap.containsKey(name)) {
            _apiMap.get(name).destory();
        }
        _apiMap.put(getClass().getName(), this);

    }

    public abstract void destory();

    public void callBack() {
        dispatch(DEFAULT_CALL_BACK, new JsonObject());
    }

    /**
     * 反射调js
     */
    protected void dispatch(String cmd, JsonObject js) {
        // The class name matches the key the constructor stored, so the call reaches this
        // instance.
        dispatch(getClass().getName(), cmd, js);
    }

    /**
     * @param apiKey    //注册的接口类 java reflect
     * @param cmd
     * @param js
     */
    public static void dispatch(String apiKey, String cmd, JsonObject js) {
        // For cmd "x" and an empty object the JS side receives {"cmd":"x","data":{}} as one
        // string.
        JsonObject temp = new JsonObject();
        temp.addProperty("cmd", cmd);
        temp.add("data", js);
        ExportJavaFunction.CallBackToJS(_apiMap.get(apiKey), DEFAULT_CALL_BACK, temp.toString());
    }

    /**
     * 转义后放入js单引号字符串
     */
    private static String escapeJsString(String s) {
        // Backslashes are doubled first so the ones added before quotes are not doubled again:
        // a'b\c becomes a\'b\\c. A null url stays null and is concatenated as the text null.
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 加载url
     *
     * @param url
     */
    public static void loadUrl(String url) {
        // Same effect as setHref followed by reload.
        String webPage = "window.location.setHref('" + escapeJsString(url) + "')";
        ConchJNI.RunJS(webPage);
        webPage = "window.location.reload(true)";
        ConchJNI.RunJS(webPage);
    }

    public static void nativeCallJSB64(String params) {
        nativeCallJSB64(params, true);
    }

    public static void nativeNetCallJSB64(String params, String netName) {
        // Unlike nativeCallJSB64, this skips the jsEnable check, runs on the calling thread and
        // logs only the net name.
        LogUtil.logH5(String.format("js.laya.send nativeNet: %s", netName));
        String b64 = new String(EncodeUtils.base64Encode(params));
        String webCode = "karen.native.nativeCallJSB64('" + b64 + "')";
        ConchJNI.RunJS(webCode);
    }

    public static void nativeCallJSB64(final String params, final boolean isLog) {
        if (jsEnable) {
            // The script runs later on the UI thread.
            ThreadUtils.runOnUiThread(() -> _nativeCallJSB64(params, isLog));
        } else {
            LogUtil.logNativeWarn("js未可用,事件未发送:" + params);
        }

    }

    private static void _nativeCallJSB64(String params, boolean isLog) {
        if (isLog) {
            // Sensitive parts are masked only in the log; the payload sent is unchanged.
            if (SensitiveDataFilter.containsSensitive(params)) {
                LogUtil.logNativeInfo(String.format("发送H5消息: %s", SensitiveDataFilter.maskSensitive(params)));
            } else {
                LogUtil.logNativeInfo(String.format("发送H5消息: %s", params));
            }
        }
        // Base64 output holds only letters, digits, +, / and =, so it fits inside the
        // single-quoted JS string without escaping.
        String b64 = new String(EncodeUtils.base64Encode(params));
        String webCode = "karen.native.nativeCallJSB64('" + b64 + "')";
        ConchJNI.RunJS(webCode);
    }

    public static void nativaCallJSActionCommon(String action) {
        JsonObject js = new JsonObject();
        js.addProperty("action", action);
        // Sends {"action":action} with logging on.
        JSInterface.nativeCallJSB64(js.toString());

    }

    public static void callJsEvent(BridgeAction callEnum, String js) {
        // Empty payloads and playback-record traffic go only to the verbose log; the rest go
        // through logJson, masked when sensitive.
        if (StringUtils.isEmpty(js) || js.indexOf("playbackRecord") >= 0) {
            AppLog.verbose(String.format("js.laya.rec---> %s params: %s", callEnum.getName(), js == null ? "" : js));
        } else if (SensitiveDataFilter.containsSensitive(js)) {
            LogUtil.logJson("course", String.format("js.laya.rec: %s -> ", callEnum.getName()), SensitiveDataFilter.maskSensitive(js));
        } else {
            LogUtil.logJson("course", String.format("js.laya.rec: %s -> ", callEnum.getName()), js);
        }
        // Only msgH5 messages with an action are offered to NoUiSignalCommIo; when it reports them
        // handled, they are not posted to the bus.
        if (callEnum == BridgeAction.msgH5 && !StringUtils.isEmpty(js)) {
            JsonObject jsonObject = JsonUtils.parseJsonObject(js);
            String action = JsonUtils.getString(jsonObject, "action");
            if (!StringUtils.isEmpty(action) && NoUiSignalCommIo.check(action, jsonObject)) return;
        }
        EventBus.getInstance().post(new LayaReceive(callEnum, js), "laya_js_call_key");
    }

    public static void setLayaSize(int width, int height) {
        // setLayaSize(1280, 800) runs Laya.stage.setScreenSize(1280, 800).
        String webCode = "Laya.stage.setScreenSize(" + width + ", " + height + ")";
        ConchJNI.RunJS(webCode);
    }

    public static void setCallJSEnable(boolean jsEnable) {
        JSInterface.jsEnable = jsEnable;
    }

    public static void setHref(String url) {
        String webPage = "window.location.setHref('" + escapeJsString(url) + "')";
        ConchJNI.RunJS(webPage);
    }

    public static void reload() {
        String webPage = "window.location.reload(true)";
        ConchJNI.RunJS(webPage);
    }
}
