/*
 * Routes messages from the Scratch page's JavaScript to native handlers, and sends native messages
 * back into the page. JavaScript calls call() with a JSON string, and call() hands the work to the
 * main looper through post(). There the string is parsed into an HmScratchMessage. A code of "0"
 * finishes the page; any other message is switched by action to the CallBack and then offered to
 * the Bus. The Bus is one shared map from action to a single listener, which other classes use to
 * wait for specific replies. Native-to-JS traffic goes through onNativeCallJs, which delegates to
 * HmX5JsExecutor.
 */
package com.hm.kids.webview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.webview.mess.HmScratchMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * scratch与app native交互协议类
 * <p>
 * 当状态码为"0"时，表示完全退出和释放scratch页面。
 */
public class HmScratchBridge {
    private static final String TAG = "HmScratchBridge>>>";
    private CallBack mCallBack;
    /**
     * Created lazily by post() and bound to the main looper, so every posted runnable runs on the
     * UI thread.
     */
    private Handler mHandler;

    public HmScratchBridge(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Returns the process-wide Bus, so listeners registered elsewhere receive dispatches from any
     * bridge instance.
     */
    public static Bus bus() {
        return Bus.getInstance();
    }


    /**
     * native调用js方法
     */
    public static void onNativeCallJs(WebView webView, HmScratchMessage message) {
        // Fire-and-forget: the script is evaluated asynchronously and its result is not returned
        // here.
        HmX5JsExecutor.createDefault(webView, message).execute();
    }

    /**
     * 响应js调用的Native方法。
     * WebView添加的接口，作为js能调用的接口，所有以此接口起始编写
     */
    @JavascriptInterface
    public void call(String jsonStr) {
        HmLog.d("->>JS调用了Android", jsonStr);

        // A null or empty string returns before anything is posted, so neither the CallBack nor
        // the Bus sees it.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        // JavascriptInterface methods run on a WebView background thread, so parsing, callbacks
        // and Bus access are moved to the main thread here.
        post(() -> {
            try {
                HmScratchMessage message = HmGsonUtils.jsonToBean(jsonStr, HmScratchMessage.class);
                // A null parse result or an unset callback drops the message entirely, including
                // the Bus dispatch below.
                if (message == null || mCallBack == null) {
                    return;
                }
                // Code "0" wins over the action: a message with code "0" and action "share" only
                // finishes the page and never reaches share() or the Bus.
                if ("0".equals(message.getCode())) {
                    mCallBack.finishPage();
                } else {
                    //根据协议枚举分发到各事件
                    switch (message.getAction()) {
                        case "exitEditor":
                            mCallBack.finishPage(jsonStr);
                            break;
                        // The reply to HmScratchMan's exit request has no CallBack method; it
                        // reaches its one-shot listener through the Bus dispatch below.
                        case "requireExitEditor":
                            //只通过Bus分发给监听者
                            break;
                        case "showCourseSidebar":
                            mCallBack.showCourseSidebar();
                            break;
                        case "share":
                            mCallBack.share(jsonStr);
                            break;
                        case "bi":
                            mCallBack.bi(jsonStr);
                            break;
                        default:
                            HmLog.d("未知协议");
                            break;
                    }
                    // Runs after the switch for every action, known or not, so one action can
                    // reach both a CallBack method and a Bus listener.
                    Bus.getInstance().dispatchOnJsCall(message.getAction(), message);
                }
            } catch (Exception e) {
                // Exceptions from parsing, callbacks or listeners are logged here and do not
                // escape into the main looper.
                HmLog.e(TAG, e);
            }
        });
    }

    /**
     * Handler.post()，子线程下使用Handler代替runOnUiThread()
     */
    public void post(Runnable runnable) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Always queues the runnable, even when already on the main thread, so it never runs
        // inline.
        mHandler.post(runnable);
    }

    /**
     * 事件总线
     */
    public static class Bus {
        /**
         * Holds at most one listener per action key.
         */
        private Map<String, OnScratchCallBack> listenerMap = new HashMap<>();
        private static Bus sINSTANCE;

        public static Bus getInstance() {
            if (sINSTANCE == null) {
                sINSTANCE = new Bus();
            }
            return sINSTANCE;
        }

        public void addOnJsCallListener(String action, OnScratchCallBack onScratch) {
            // put replaces any earlier listener for the same action, so only the latest
            // registration is called.
            listenerMap.put(action, onScratch);
        }

        /**
         * 触发js指令，分发到对应的监听者
         */
        public void dispatchOnJsCall(String action, HmScratchMessage scratchMessage) {
            // A null result covers both a missing action and one registered with a null listener;
            // the remove clears the latter and changes nothing otherwise.
            OnScratchCallBack onScratchCallBack = listenerMap.get(action);
            if (onScratchCallBack != null) {
                // The listener runs synchronously on the dispatching thread, which is the main
                // thread when reached from call().
                onScratchCallBack.onCall(scratchMessage);
            } else {
                //已经失效的监听，需要清除
                listenerMap.remove(action);
            }
        }

        public void removeAllOnJsCallListener() {
            listenerMap.clear();
        }

        public void removeOnJsCallListener(String action) {
            listenerMap.remove(action);
        }

        public void removeOnJsCallListener(OnScratchCallBack onScratchCallBack) {
            try {
                // The iterator's own remove avoids ConcurrentModificationException. The == test
                // matches only this instance, and every action mapped to it is removed.
                Iterator<Map.Entry<String, OnScratchCallBack>> iterator = listenerMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    if (onScratchCallBack == iterator.next().getValue()) {
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                HmLog.e(TAG, "移除监听失败", e);
            }
        }
    }

    /**
     * scratch调用java的回调方法
     */
    public interface CallBack {
        /**
         * 完全释放scratch
         */
        @Deprecated
        void finishPage();

        /**
         * Receives the raw JSON string of an exitEditor call.
         */
        void finishPage(String message);

        /**
         * 开启引导页
         */
        void showCourseSidebar();

        /**
         * 开启分享功能页
         */
        void share(String message);

        void bi(String message);

        void sendScratchMessToEgret(String message);
    }
}
