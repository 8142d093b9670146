/*
 * Sends editor commands from native code to the Scratch WebView through the held
 * HmWebViewActivity, and forwards serialized messages to Egret. get() keeps one static instance
 * bound to the activity that first created it and registers it for that activity's lifecycle.
 * ON_DESTROY clears both the static and the activity, so the next get() binds a new activity.
 * Sends made with no activity are logged and dropped, except that Egret messages fall back to
 * HmRemoteWebServer. An exit request posts "requireExitEditor" to JavaScript and waits for the
 * reply through a one-shot HmScratchBridge Bus listener; the two-argument form also starts a
 * 10-second timer.
 */
package com.hm.kids.webview;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.JsonObject;
import com.hm.kids.bean.HmBaseEgretMessage;
import com.hm.kids.service.HmRemoteWebServer;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.webview.mess.HmScratchMessage;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * scratch框架，用于向scratch编辑器发送消息
 * 对应应用机一端：HmWebViewActivity.class
 * 跟随HmWebViewActivity的生命周期，OnDestroy时自动释放资源
 */
public class HmScratchMan implements LifecycleObserver {
    private static HmScratchMan sSingle;
    private String TAG = "HmScratchMan->>>";
    /**
     * Set to null on ON_DESTROY; every sending method checks it first.
     */
    private HmWebViewActivity mActivity;

    public HmScratchMan(HmWebViewActivity webViewActivity) {
        mActivity = webViewActivity;
    }

    public static HmScratchMan get(HmWebViewActivity activity) {
        // While an instance exists, the argument is ignored and the returned object keeps talking
        // to the first activity until its ON_DESTROY.
        if (sSingle == null) {
            sSingle = new HmScratchMan(activity);
            activity.getLifecycle().addObserver(sSingle);
        }
        return sSingle;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        mActivity = null;
        // Clearing the static lets the next get() create an instance for a new activity;
        // references still held to this one then only log.
        sSingle = null;
        HmLog.i(TAG, ">>>destory player.");
    }

    public void sendResumeMess() {
        // sendResumeMess and sendPauseMess differ only in the string handed to HmScratchMessage,
        // and both drop the message if the activity is gone.
        HmScratchMessage scratchMessage = new HmScratchMessage("resume");
        sendToScratch(scratchMessage);
    }

    public void sendPauseMess() {
        HmScratchMessage scratchMessage = new HmScratchMessage("pause");
        sendToScratch(scratchMessage);
    }

    private void sendToScratch(HmScratchMessage scratchMessage) {
        if (mActivity == null) {
            HmLog.e(TAG, "activity 为空，无法执行Action");
            return;
        }
        mActivity.sendJsMessage(scratchMessage);
    }

    public void sendJsMessage(HmScratchMessage scratchMessage) {
        if (mActivity == null) {
            HmLog.e(TAG, "activity 为空，无法消息发送到编辑器webView");
            return;
        }
        mActivity.sendJsMessage(scratchMessage);
    }

    /**
     * 请求与js交互获取需要退出舞台的添加
     *
     * @param onScratchCallBack 通过JavascriptInterface接口调用，由于是在线程池执行的，要回到主线程去回调
     */
    public void requestExitScratchWithJsCall(OnScratchCallBack onScratchCallBack) {
        // While the error page is shown the callback fires at once on the caller's thread, with an
        // empty JsonObject payload; nothing is sent to JavaScript and no listener is added.
        if (mActivity != null && mActivity.isOnShowingUnavailableErrorPage()) {
            //正在显示错误页，编辑器无法响应，直接回调
            onScratchCallBack.onCall(new HmScratchMessage("requireExitEditor", new JsonObject()));
            return;
        }
        // When this runs on the main thread the reply cannot be dispatched before the listener
        // below exists, because call() defers its dispatch with a main-looper post.
        sendJsMessage(new HmScratchMessage("requireExitEditor"));

        // Replaces any pending listener for this action, so with overlapping requests only the
        // latest callback receives the reply.
        HmScratchBridge.bus().addOnJsCallListener("requireExitEditor", (message) -> {
            //调用后取消监听该方法
            HmScratchBridge.bus().removeOnJsCallListener("requireExitEditor");
            onScratchCallBack.onCall(message);
        });
    }

    public void requestConfigFloatVideoToEgret() {

    }

    public void sendMessToEgret(HmBaseEgretMessage mess) {
        if (mActivity == null) {
            HmLog.e(TAG, "activity 为空，尝试通过服务发送");
            // With no activity the message is serialized and sent through the service instead.
            HmRemoteWebServer.sendToEgret(HmGsonUtils.beanToJson(mess));
            return;
        }
        mActivity.sendMessToEgret(HmGsonUtils.beanToJson(mess));
    }

    /**
     * 请求与js交互获取需要退出舞台的添加
     *
     * @param onScratchDelayCallBack 延时销毁去的调用返回
     */
    public void requestExitScratchWithJsCall(OnScratchCallBack callBack, OnScratchDelayCallBack onScratchDelayCallBack) {
        //使用定长为10秒的延时任务
        requestExitScratchWithJsCall(callBack);

        TimeUnit unit = TimeUnit.SECONDS;
        // Without an activity there is no lifecycle to bind the timer to, so onDelay is called
        // immediately on the caller's thread.
        if (mActivity == null) {
            onScratchDelayCallBack.onDelay(10, unit);
            return;
        }

        // Emits once after 10 seconds on RxJava's computation scheduler by default. AutoDispose
        // cancels it at the activity's ON_DESTROY, so onDelay is not called after destruction.
        Observable.timer(10, unit)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mActivity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // The timer runs independently of the Bus reply, so onDelay fires even if
                        // the editor answered, always with the fixed 10 and SECONDS.
                        onScratchDelayCallBack.onDelay(10, unit);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The error path also reports the delay, so the caller is notified either
                        // way.
                        onScratchDelayCallBack.onDelay(10, unit);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public interface OnScratchDelayCallBack {
        void onDelay(int period, TimeUnit unit);
    }
}
