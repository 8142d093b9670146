package com.fendadex.think.mainpage.other.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A WebView whose page calls native handlers by name:
 * {@code window.jsBridge.callHandler(name, data, callbackId)}; the handler's answer comes back as
 * {@code window.jsBridgeCallback(callbackId, answer)}.
 */
public class BridgeWebView extends WebView {

    public static final String JS_OBJECT = "jsBridge";
    public static final String JS_CALLBACK = "jsBridgeCallback";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Hosts of the pages this view was asked to load; only pages on them may call handlers. The
     * host alone counts, so a link that the server moves from http to https keeps its handlers.
     */
    private final Set<String> trustedOrigins = new HashSet<>();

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

    @Override
    public void loadUrl(String url) {
        rememberOrigin(url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        rememberOrigin(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void rememberOrigin(String url) {
        String origin = originOf(url);
        if (origin != null) {
            trustedOrigins.add(origin);
        }
    }

    private static String originOf(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? null : host.toLowerCase(Locale.ROOT);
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
                String origin = originOf(getUrl());
                if (origin == null || !trustedOrigins.contains(origin)) {
                    return;
                }
                BridgeHandler handler = handlers.get(name);
                if (handler != null) {
                    handler.handler(data, answer -> callBackPage(callbackId, answer));
                }
            });
        }
    }
}
