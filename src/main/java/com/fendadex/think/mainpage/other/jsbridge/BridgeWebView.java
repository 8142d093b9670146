package com.fendadex.think.mainpage.other.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose page calls native handlers by name:
 * {@code window.jsBridge.callHandler(name, data, callbackId)}; the handler's answer comes back as
 * {@code window.jsBridgeCallback(callbackId, answer)}.
 */
public class BridgeWebView extends WebView {

    public static final String JS_OBJECT = "jsBridge";
    public static final String JS_CALLBACK = "jsBridgeCallback";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsEntry(), JS_OBJECT);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler == null) {
            handlers.remove(name);
        } else {
            handlers.put(name, handler);
        }
    }

    /** Calls back the page's function {@value #JS_CALLBACK} with the call's id and the answer. */
    private void callBackPage(final String callbackId, final String data) {
        final String script = "window." + JS_CALLBACK + "&&window." + JS_CALLBACK + "("
                + JSONObject.quote(callbackId) + "," + JSONObject.quote(data == null ? "" : data) + ");";
        post(() -> evaluateJavascript(script, null));
    }

    private class JsEntry {

        @JavascriptInterface
        public void callHandler(final String name, final String data, final String callbackId) {
            // JavaScript calls arrive on the WebView's bridge thread; handlers touch the UI.
            post(() -> {
                BridgeHandler handler = handlers.get(name);
                if (handler != null) {
                    handler.handler(data, answer -> callBackPage(callbackId, answer));
                }
            });
        }
    }
}
