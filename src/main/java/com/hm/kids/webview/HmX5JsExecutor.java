/*
 * Evaluates a JavaScript string in a WebView on the main thread and records the string result in
 * jsReturn. createDefault serializes an HmScratchMessage and wraps it through JavasScriptCode as a
 * deferred postMessage(json, '*') call. execute() fires the script without waiting.
 * executeWithSync() blocks the calling non-main thread for up to five seconds until the result
 * callback runs. Both share the jsCode and jsReturn fields, so a later run overwrites the previous
 * result.
 */
package com.hm.kids.webview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.webview.mess.HmScratchMessage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 执行js代码，并获取返回值
 * <p>
 * Android版本 >= 4.4
 */

public class HmX5JsExecutor {
    private static final String TAG = "HmX5JsExecutor>>>";
    /**
     * Name of the page function every createDefault script calls.
     */
    private static final String JS_Function_DEFAULT = "postMessage";
    private WebView mWebView;
    private String jsCode;
    /**
     * Null until a result callback has run; each run overwrites it.
     */
    private String jsReturn;

    public HmX5JsExecutor(WebView webView, String jsCode) {
        mWebView = webView;
        this.jsCode = jsCode;
    }

    public static HmX5JsExecutor createDefault(WebView webView, HmScratchMessage message) {
        String json = HmGsonUtils.beanToJson(message);
        // A null serialization yields an executor with empty code instead of a failing call.
        if (json == null) {
            HmLog.e(TAG, "json消息不能为空");
            return new HmX5JsExecutor(webView, "");
        }
        // Parameters are inserted as raw source: the JSON becomes an object literal unquoted, and
        // "'*'" is already quoted. For example, {"a":1} becomes postMessage({"a":1}, '*').
        JavasScriptCode code = new JavasScriptCode(JS_Function_DEFAULT, json, "'*'");
        return new HmX5JsExecutor(webView, code.create());
    }

    /**
     * 使用mWebView.evaluateJavascript执行js，将结果放到jsReturn字段中。
     */
    public void execute() {
        final ValueCallback<String> callback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                jsReturn = s;
                HmLog.e(TAG, jsCode + "\n onReceiveValue：" + s);
            }
        };

        Runnable task = () -> {
            mWebView.evaluateJavascript(jsCode, callback);
        };
        // WebView methods must be called on the UI thread, so the task runs inline on the main
        // thread and is posted there otherwise.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }

    }

    /**
     * 使用mWebView.evaluateJavascript执行js，将结果放到jsReturn字段中。
     * 使用同步发送
     */
    public String executeWithSync() {
        //5秒钟等待
        final CountDownLatch lock = new CountDownLatch(1);
        final ValueCallback<String> callback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                jsReturn = s;
                HmLog.e(TAG, jsCode + "\n onReceiveValue：" + s);
                // Releases the waiting thread in executeWithSync once the result arrives.
                lock.countDown();
            }
        };

        Runnable task = () -> {
            mWebView.evaluateJavascript(jsCode, callback);
        };
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // The returned value is null for a fresh executor, or the result of an earlier run.
            task.run();
            // The callback is delivered on the main thread, so waiting here could never succeed.
            return jsReturn;
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }

        try {
            // On timeout await returns false, and the method still returns jsReturn, which may be
            // null.
            if (!lock.await(5, TimeUnit.SECONDS)) {
                HmLog.e(TAG, "等待时间在计数达到零之前过去");
            }
        } catch (InterruptedException e) {
            HmLog.e(TAG, e);
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
        return jsReturn;
    }

    private static class JavasScriptCode {
        private String name;
        private String[] params;


        public JavasScriptCode(String name) {
            // An empty parameter array makes create() produce "name()".
            this(name, new String[0]);
        }

        public JavasScriptCode(String name, String... params) {
            this.name = name;
            this.params = params;
        }

        public String create() {
            if (TextUtils.isEmpty(name)) {
                HmLog.e("javascript函数名为空，不能调用。");
                return "";
            }

            // Covers a null array passed explicitly to the varargs constructor.
            if (params == null) {
                params = new String[0];
            }
            StringBuilder funBody = new StringBuilder(name + "(");

            int len = params.length;
            int lastIndex = len - 1;
            // Joins parameters with ", ". With no parameters lastIndex is -1 and the loop is
            // skipped.
            for (int i = 0; i <= lastIndex; i++) {
                String param = params[i];
                if (i == lastIndex) {
                    funBody.append(param);
                } else {
                    funBody.append(param + ", ");
                }

            }
            funBody.append(")");

            // setTimeout with no delay runs the call in a later task. The result for the default
            // message is "javascript: setTimeout( function(){ postMessage({"a":1}, '*') } )".
            return "javascript: " + String.format("setTimeout( function(){ %s } )", funBody);
        }
    }
}
