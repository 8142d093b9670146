/*
 * Hosts a Laya game engine view inside an activity and steers it through a state machine held in
 * layaState. A page supplies a LayaVase. initLaya records its URL and stage parameters and builds
 * the shadow view and container through the subclass hooks. startInit then either creates the
 * engine view or reloads the existing one, and positions it over the page's container. Lifecycle
 * callbacks pause and resume the engine. releaseLaya polls through the handler, backed by a
 * five-second timer, until the engine reaches SDK-ready, then asks the script side to clear
 * resources and finishes in onRelease and onCanExit.
 */
package com.fendadex.obberen.pad.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.reactivex.Observable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.js.JSCommonAPI;
import com.fendadex.js.JSInterface;
import com.fendadex.obberen.pad.launch.CurrentStage;
import com.fendadex.obberen.pad.launch.LaunchParams;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.FragmentUtils;
import com.fendadex.obberen.pad.helper2.OrientationHelper;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.laya2.LayaManager;
import com.fendadex.obberen.pad.ui.laya2.LayaState;
import com.fendadex.obberen.pad.ui.laya2.LayaVase;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import layaair.game.LayaInstance;
import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

/**
 * 管理laya
 */
public abstract class LayaManageActivity extends LottieAnimationActivity implements LayaManager {

    /**
     * Handler message codes. The first polls sdkReady before starting, the second polls for
     * STATE_SDK_READY before exiting, and the third polls every 100 ms until the engine can take a
     * resize.
     */
    private static final int MSG_LAYA_INIT_DELAY = 1886;
    private static final int MSG_WAIT_FOR_RELEASE = 1887;
    private static final int MSG_WAIT_FOR_LAYOUT = 1888;
    /**
     * Seconds scheduleRelease waits before forcing onRelease when the engine never reaches a state
     * that lets it exit.
     */
    private static final long TIMEOUT_RELEASE = 5;

    /**
     * Holds the last activity that ran onCreate and is cleared in onDestroy, so getInstance can
     * return null.
     */
    private static LayaManageActivity sInstance;
    private FrameLayout layaContainer; //渲染父容器
    protected View layaView;  //laya绑定的渲染view
    protected LayaInstance layaInstance;
    private LayaVase layaVase;


    /**
     * onRelease resets this to false; it is read through isPendingRelease.
     */
    protected boolean pendingRelease = false; //待销毁
    /**
     * Checked by most operations through isLayaEnable2; setLayaState also publishes each change,
     * but some direct assignments below do not.
     */
    private LayaState layaState = LayaState.STATE_UNINIT;
    private ViewGroup shadowView;

    /**
     * Set by callReloadLaya when a reload with a non-empty URL starts; startInit reads it to
     * choose loadUrl over reload.
     */
    private boolean reloading;
    private String layaUrl;
    /**
     * When false, pauseLaya does nothing; resumeLaya always sets it back to true.
     */
    private boolean resumable = true; //laya是否可以恢复
    /**
     * While paused, state updates from the bus land here instead of in layaState, so resumeLaya
     * restores the latest one.
     */
    private LayaState pausedState = LayaState.STATE_UNINIT; //暂停前的状态,用于恢复
    /**
     * Set by LayaReadyEvent and cleared by sendShutDownMsg; the MSG_LAYA_INIT_DELAY loop polls it.
     */
    private boolean sdkReady;
    private boolean started; //已执行startInit
    /**
     * While true, initLayaContainer defers startInit until sdkReady; onShutDownSucceed clears it.
     */
    private boolean mShutDownSent = false;//是否已发送ShutDownMsg消息

    private io.reactivex.disposables.Disposable releaseTimer;
    /**
     * Static, so the message outlives this activity instance; onShutDownSucceed clears it.
     */
    private static ShutDownMessage shutDownMessage;
    /**
     * sendReleaseMsg runs only when canClick returns true; constructed with 1000L.
     */
    private ClickThrottle rateLimiter = new ClickThrottle(1000L);

    private String indexPath;
    private File indexFile;

    public static LayaManageActivity getInstance() {
        return sInstance;
    }

    /**
     * The container's grandparent is the wrapper that setLayaLocation sizes and moves; needs
     * layaContainer, so initLayaContainer must have run.
     */
    private View getLayaRootView() {
        return (View) layaContainer.getParent().getParent();
    }

    private FrameLayout layaParentView;

    private LessonType enterType = LessonType.EMPTY;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        // startInit loads this local copy when the vase gives no URL.
        indexPath = StorageUtils.getResourceDir().getAbsolutePath() + File.separator + "index2.js";
        indexFile = new File(indexPath);
        // Copied only when absent, so an existing file is kept as is; an IOException is logged and
        // may leave the file missing or partial.
        if (!indexFile.exists()) {
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(indexPath));
                 BufferedInputStream bis = new BufferedInputStream(Utils.getApp().getResources().getAssets().open("index2.js"))) {
                // The copy runs in 2 KB chunks until read returns -1.
                byte[] buffer = new byte[2 * 1024];
                int length;
                while ((length = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                }
                bos.flush();
            } catch (IOException e) {
                LogUtil.logNativeError("读取空资源失败", e);
            }
        }
        // Built on the thread running onCreate, so its messages are handled on that thread's
        // looper.
        mHandler = new LayaHandler(this);
        //sdk准备
        EventBus.getInstance().subscribe(this, RxSchedulers.mainThread(), new EventBus.EventListener<LayaReadyEvent>() {
            @Override
            public void onEvent(LayaReadyEvent data) {
                sdkReady = true;
            }
        });
        //laya状态变量
        EventBus.getInstance().subscribe(this, "LayaState", RxSchedulers.mainThread(),
                new EventBus.EventListener<LayaState>() {
                    @Override
                    public void onEvent(LayaState data) {
                        // Overwriting STATE_PAUSE here would make pauseLaya and resumeLaya lose
                        // track of the pause, so the update waits in pausedState.
                        if (layaState == LayaState.STATE_PAUSE) { //暂停中,立即更新pausedState
                            pausedState = data;
                        } else {
                            setLayaState(data);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued polls and the release timer before the engine itself is torn down.
        onShadowDestroy();
        RxUtils.dispose(releaseTimer);
        // The engine is destroyed only from a usable state; from UNINIT, START or the released
        // states it is left untouched.
        if (isLayaEnable2() && layaInstance != null) {
            layaInstance.onDestroy();
        }
        sInstance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseLaya();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeLaya();
    }

    @Override
    public void pop() {
        super.pop();
    }

    @Override
    public void popTo(Class<?> targetClass, boolean includeTarget, Runnable afterAction, int transitionAnimSet) {
        super.popTo(targetClass, includeTarget, afterAction, transitionAnimSet);
    }

    @Override
    public void popTo(Class<?> targetClass, boolean includeTarget, Runnable afterAction) {
        super.popTo(targetClass, includeTarget, afterAction);
    }

    @Override
    public void popTo(Class<?> targetClass, boolean includeTarget) {
        super.popTo(targetClass, includeTarget);
    }

    @Override
    @LogTag(tag = "LayaManageActivity")
    public final synchronized void pauseLaya() {
        // Skipping an already paused engine keeps pausedState from becoming STATE_PAUSE, which
        // resume could never restore.
        if (isLayaEnable2() && resumable && layaState != LayaState.STATE_PAUSE) {
            layaInstance.onPause(this);
            pausedState = layaState;
            setLayaState(LayaState.STATE_PAUSE);
        }
    }

    @Override
    public final void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    @Override
    @LogTag(tag = "LayaManageActivity")
    public final synchronized void resumeLaya() {
        this.resumable = true;
        if (isLayaEnable2() && layaState == LayaState.STATE_PAUSE) {
            // A pausedState of STATE_UNINIT means there is nothing to return to, so the engine
            // stays paused.
            if (pausedState != LayaState.STATE_UNINIT) {
                layaInstance.onResume(this);
                setLayaState(pausedState);
            }
        }
    }

    protected boolean isSdkReadyOrCalled() {
        return layaState == LayaState.STATE_CALL_LAYA || layaState == LayaState.STATE_SDK_READY;
    }

    /**
     * 是否可以进行 laya引擎 相关操作
     */
    @Override
    public final boolean isLayaEnable2() {
        // Any other state, including STATE_PAUSE, STATE_STARTED and STATE_QUEST_RELOAD_RELEASED,
        // counts as usable.
        if (layaState == LayaState.STATE_UNINIT || layaState == LayaState.STATE_RELEASED
                || layaState == LayaState.STATE_QUEST_RELOAD
                || layaState == LayaState.STATE_START
        ) {
            LogFacade.infoNative("isLayaEnable(): false->" + layaState);
            return false;
        }
        return true;
    }

    protected LessonType getEnterType() {
        return enterType;
    }

    public LayaVase getLayaVase() {
        return layaVase;
    }

    @Override
    public final LayaState getLayaState() {
        return layaState;
    }

    public String getLayaUrl() {
        return layaVase.getLayaUrl();
    }

    /**
     * 加载laya,同initLaya()
     *
     * @param layaVase laya的Vase
     * @param isReload 是否重新设置UrL
     */
    @Override
    @LogTag(tag = "LayaManageActivity")
    public final void callReloadLaya(LayaVase layaVase, boolean isReload) {
        setLayaVase(layaVase);
        // A usable engine with isReload false only reloads its script; with isReload true it goes
        // through a full release, and onRelease then reinitializes.
        if (isLayaEnable2()) {
            if (!isReload) { //reload
                JSInterface.reload();
            } else {
                String layaUrl = getLayaUrl();
                if (!StringUtils.isEmpty(layaUrl)) {
                    // Assigned directly, so no live-data update is posted. Because isLayaEnable2
                    // now returns false, releaseLaya takes its STATE_QUEST_RELOAD branch and sends
                    // the clear request.
                    layaState = LayaState.STATE_QUEST_RELOAD;
                    reloading = true;
                    releaseLaya();  //走释放流程
                }
            }
        } else {
            // A null container means initLayaContainer never ran, so nothing can be started and
            // the call only logs.
            if (layaContainer != null) { //第一次进入,或者已完成释放
                initLaya(layaVase);
            } else {
                LogUtil.logNativeVerbose("callReloadLaya mLayaContainer==null ,无法初始化");
            }
        }
    }

    public boolean isPendingRelease() {
        return pendingRelease;
    }

    private void setLayaVase(LayaVase layaVase) {
        this.layaVase = layaVase;
        layaUrl = layaVase.getLayaUrl();
    }

    /**
     * 初始化laya引擎相关变量
     */
    @Override
    @LogTag(tag = "LayaManageActivity")
    public void initLaya(LayaVase layaVase) {
        setLayaVase(layaVase);
        // The vase's onInit runs before its stage params are read.
        layaVase.onInit();
        try {
            StageParams stageParams = layaVase.getStageParams();
            // Without stage params, enterType and the current stage keep their previous values.
            if (stageParams != null) {
                LaunchParams launchParams = new LaunchParams(stageParams);
                CurrentStage.setCurrentName(launchParams.toJson().toString());
                enterType = launchParams.getStageType();
                CurrentStage.setCurrentStage(enterType);
            }
            // Inside the try, so any failure in container setup is logged and swallowed, and
            // layaState stays unchanged.
            initLayaContainer(layaVase.getLayaContainer());
        } catch (Throwable e) {
            LogFacade.errorWithThrowable("native", "laya启动参数出错" + e.getMessage(), e);
        }
    }

    private void initLayaContainer(FrameLayout parentView) {
        shadowView = createShadowView();
        layaContainer = createLayaContainer();
        layaParentView = parentView;
        // Only UNINIT, RELEASED and QUEST_RELOAD_RELEASED are expected. Any other state shows a
        // toast in debug builds, and init continues only if the vase is available.
        if (!(layaState == LayaState.STATE_UNINIT
                || layaState == LayaState.STATE_RELEASED
                || layaState == LayaState.STATE_QUEST_RELOAD_RELEASED)) {
            if (KLConfigs.isDebug()) {
                ToastUtils.show("错误的laya初始化状态");
            }
            LogUtil.logNativeVerbose("错误的laya初始化状态" + layaState);

            if (!FragmentUtils.isAvailable(layaVase)) {
                return;
            }
        }
        // Clears older polls so an earlier wait loop cannot start a second init.
        mHandler.removeCallbacksAndMessages(null);
        // After a shutdown message, sdkReady stays false until LayaReadyEvent arrives, so init
        // polls instead of starting now.
        if (mShutDownSent) { //等待sdk准备后起播
            mHandler.sendEmptyMessage(MSG_LAYA_INIT_DELAY);
        } else { //直接起播
            startInit();
        }
    }

    private LayaHandler mHandler;

    protected abstract ViewGroup createShadowView();

    protected abstract FrameLayout createLayaContainer();

    /**
     * Runs three polling loops for this activity. MSG_LAYA_INIT_DELAY is resent with no delay, so
     * it keeps cycling through the queue until sdkReady.
     */
    public static class LayaHandler extends Handler {
        private final LayaManageActivity layaManageActivity;

        public LayaHandler(LayaManageActivity activity) {
            this.layaManageActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LAYA_INIT_DELAY:
                    if (layaManageActivity.sdkReady) {
                        layaManageActivity.startInit();
                    } else {
                        sendEmptyMessage(MSG_LAYA_INIT_DELAY); //等待初始化完成
                    }
                    break;
                case MSG_WAIT_FOR_RELEASE:
                    // Exits once SDK-ready. It keeps polling while the engine is still starting;
                    // any other state logs and stops polling, leaving the release timer to force
                    // onRelease.
                    if (layaManageActivity.getLayaState() == LayaState.STATE_SDK_READY) {
                        layaManageActivity.callExitPage();
                    } else if (layaManageActivity.getLayaState() == LayaState.STATE_START
                            || layaManageActivity.getLayaState() == LayaState.STATE_STARTED
                            || layaManageActivity.getLayaState() == LayaState.STATE_CALL_LAYA) {
                        sendEmptyMessage(MSG_WAIT_FOR_RELEASE);
                    } else {
                        LogFacade.errorNative("laya处理等待状态错误");
                    }
                    break;
                case MSG_WAIT_FOR_LAYOUT:
                    // Resizes only when the engine is usable and the vase is available or the SDK
                    // is ready or called; otherwise it retries after 100 ms.
                    if (layaManageActivity.isLayaEnable2() && (FragmentUtils.isAvailable(layaManageActivity.layaVase)
                            || layaManageActivity.isSdkReadyOrCalled())) {
                        layaManageActivity.refreshShadowLocation();
                    } else {
                        sendEmptyMessageDelayed(MSG_WAIT_FOR_LAYOUT, 100);
                    }
                    break;
            }
        }
    }

    private void waitForLayout() {
        // A width of zero or less means the parent has not been laid out yet. The listener waits
        // for the first pass with a positive width, then removes itself so positioning runs once.
        if (layaParentView.getWidth() <= 0) {
            layaParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (layaParentView.getWidth() <= 0) return;
                    layaParentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    refreshShadowLocation();
                }
            });
        } else {
            refreshShadowLocation();
        }
    }

    @LogTag(tag = "LayaManageActivity")
    protected void startInit() {
        // Cancels a pending release timeout so it cannot fire onRelease into the new session.
        RxUtils.dispose(releaseTimer);
        shadowView.setVisibility(View.VISIBLE);
        layaInstance = LayaInstance.getInstance(this);
        // Read before the state is overwritten with STATE_START.
        boolean reload = layaState == LayaState.STATE_QUEST_RELOAD_RELEASED;  //完成重载释放
        setLayaState(LayaState.STATE_START);
        layaView = layaInstance.getGameView();
        // When StringUtils.isEmpty(layaUrl) holds, the bundled index2.js copied in onCreate is
        // loaded instead.
        final String url = StringUtils.isEmpty(layaUrl) ? indexPath : layaUrl;
        LogUtil.logInfo("LayaManageActivity", "laya加载地址:" + url);
        EventBus.getInstance().post(url, "laya_gameurl_call_key");
        BuglyUtils.setGameUrl(url);
        waitForLayout();
        if (!FragmentUtils.isAvailable(layaVase)) {
            LayaBoxWrapper.postShowEvent();
        }
        // With no game view yet, the URL is set and the view is fetched again, detached from any
        // former parent and added to fill the container.
        if (layaView == null) {
            layaInstance.setUrl(url);
            layaView = layaInstance.getGameView();
            layaInstance.removeParent(layaView);
            layaContainer.addView(layaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // layaState is STATE_START here, so isLayaEnable2 is false and resumeLaya only
            // restores resumable.
            resumeLaya();
            // Trace: callReloadLaya(vase, true) sets reloading, onRelease sets
            // QUEST_RELOAD_RELEASED, and here reload is true and reloading is true, so loadUrl
            // runs. A plain init with reload false also uses loadUrl.
            if (reloading || !reload) {
                JSInterface.loadUrl(url);
            } else {
                JSInterface.reload();
            }
        }
        setLayaState(LayaState.STATE_STARTED);
        // Script calls are turned on only for an available vase; setLayaDestroy turns them off
        // again.
        if (FragmentUtils.isAvailable(layaVase)) {
            JSInterface.setCallJSEnable(true);
        }
        started = true;
    }

    @Override
    @LogTag(tag = "LayaManageActivity")
    public void setLayaVisible(boolean visible) {
        if (shadowView != null) {
            shadowView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @LogTag(tag = "LayaManageActivity")
    public void onCanExit() {
        // Resets the stage type and crash URL before the vase's exit callback runs.
        CurrentStage.setCurrentStage(enterType = LessonType.EMPTY);
        BuglyUtils.setGameUrl("");
        if (layaVase != null) {
            layaVase.setActive(false);
            if (layaVase.isLayaFixed()) fixLayaWindowLocation();
            layaVase.onCanExit();//退出回调逻辑

            // Re-checked after the callback, which may reactivate the vase; only a vase that is
            // still inactive is dropped, along with its parent view.
            if (layaVase != null && !layaVase.isActive()) {
                layaParentView = null;
                layaVase = null;
            }
            // The shadow is hidden whenever a vase was present.
            if (shadowView != null) shadowView.setVisibility(View.GONE);
        } else {
            LogFacade.warn("LayaManageActivity", "#onCanExit() mLayaVase == null");
            // With no vase there is nothing to hand the exit to, so the page is popped directly.
            pop();
        }
    }

    @Override
    @LogTag(tag = "LayaManageActivity")
    public void callExitPage() {
        releaseLaya();
    }

    @Override
    public void setShutDownMessage(ShutDownMessage message) {
        shutDownMessage = message;
    }

    @Override
    @LogTag(tag = "LayaManageActivity")
    public void onShutDownSucceed() {
        shutDownMessage = null;
        mShutDownSent = false;
        setLayaDestroy();
        EventBus.getInstance().post(new LayaReadyEvent()); //sdk准备
    }

    @LogTag(tag = "LayaManageActivity")
    private void sendReleaseMsg() {
        // Builds {"action":"mate","args":{"mainType":2,"minorType":"clearRes"}} for the
        // script-side callLaya handler.
        JsonObject data = new JsonObject();
        data.addProperty("action", "mate");
        JsonObject args = new JsonObject();
        args.addProperty("mainType", 2);
        args.addProperty("minorType", "clearRes");
        data.add("args", args);
        ExportJavaFunction.CallBackToJS(JSInterface._apiMap.get(JSCommonAPI.class.getName()), "callLaya", data.toString());
        // onRelease follows on the UI thread after 300 ms, without waiting for any script reply.
        ThreadUtils.runOnUiThreadDelayed(this::onRelease, 300L);
    }

    @Override
    @LogTag(tag = "LayaManageActivity")
    public void sendShutDownMsg() {
        // Nothing is sent unless the vase is available.
        if (!FragmentUtils.isAvailable(getLayaVase())) return;
        // Sent at most once until onShutDownSucceed clears mShutDownSent; clearing sdkReady makes
        // the next init wait for the ready event.
        if (!mShutDownSent && shutDownMessage != null) {
            // Resumes first so the message does not reach a paused engine.
            resumeLaya();
            mShutDownSent = true;
            sdkReady = false;
            LogUtil.logInfo("LayaManageActivity", "发送ShutDownMsg");
            JSInterface.nativeCallJSB64(shutDownMessage.payload.toString());
        } else {
            LogUtil.logInfo("LayaManageActivity", "未发送ShutDownMsg");
        }
    }

    @LogTag(tag = "LayaManageActivity")
    public synchronized void releaseLaya() {
        if (isLayaEnable2()) {
            resumeLaya();
            // While the engine is still starting, exit waits for SDK-ready and the five-second
            // timeout is armed as a fallback.
            if (layaState == LayaState.STATE_START
                    || layaState == LayaState.STATE_STARTED
                    || layaState == LayaState.STATE_CALL_LAYA) { //等待laya就绪后再退出
                mHandler.sendEmptyMessage(MSG_WAIT_FOR_RELEASE);
                scheduleRelease();
                return;
            }
            //执行退出逻辑
            if (rateLimiter.canClick()) sendReleaseMsg();
        } else { //laya未启动
            // STATE_QUEST_RELOAD is the unusable state set by callReloadLaya; it still needs the
            // clear request. Other unusable states exit at once.
            if (layaState == LayaState.STATE_QUEST_RELOAD) {
                //执行退出逻辑
                if (rateLimiter.canClick()) sendReleaseMsg();
            } else {
                onCanExit();
            }
        }
    }

    /**
     * laya关闭逻辑可能超时
     */
    @SuppressLint("AutoDispose")
    private void scheduleRelease() {
        // Disposes the previous timer so only one timeout is ever pending.
        RxUtils.dispose(releaseTimer);
        releaseTimer = Observable.timer(TIMEOUT_RELEASE, TimeUnit.SECONDS)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(this::releaseAfterDelay);
    }

    @LogTag(tag = "LayaManageActivity")
    public final void onRelease() {
        // Cancels both the timeout and any queued polls, since release is finishing now.
        RxUtils.dispose(releaseTimer);
        mHandler.removeCallbacksAndMessages(null);
        if (layaState == LayaState.STATE_QUEST_RELOAD) {
            // Assigned directly so that initLaya passes the state check in initLayaContainer and
            // startInit treats the start as a reload.
            layaState = LayaState.STATE_QUEST_RELOAD_RELEASED; //修复状态
            if (layaContainer != null) { //重新初始化
                initLaya(layaVase);
            } else { //出现异常,退出页面
                LogUtil.logNativeWarn("laya容器为空,退出页面");
                onCanExit();
            }
        } else {
            setLayaState(LayaState.STATE_RELEASED);  //完成关闭
            onCanExit();
        }
        // Reset after either branch, including the reinitialize path.
        pendingRelease = false;
    }

    public void popActivity() {
        super.pop();
    }

    @LogTag(tag = "LayaManageActivity")
    protected final synchronized void setLayaLocation(View shadow, View layaWrapper) {
        // The cast requires the wrapper to sit in a ConstraintLayout; a different parent throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) layaWrapper.getLayoutParams();
        lp.width = shadow.getWidth();
        lp.height = shadow.getHeight();
        layaWrapper.setLayoutParams(lp);
        int[] location = new int[2];
        // Example: a shadow at window position (120, 80) with a rotation offset of 0 puts the
        // wrapper at X 120, Y 80.
        shadow.getLocationInWindow(location);
        layaWrapper.setX(location[0] + OrientationHelper.getActivityRotationOffset(this));
        layaWrapper.setY(location[1]);
        if (isLayaEnable2() && (FragmentUtils.isAvailable(layaVase) || isSdkReadyOrCalled())) {
            // 更新laya的画布大小，仅当Laya已就绪时进行
            LogUtil.logNativeInfo("call Laya.stage.setScreenSize()");
            // An 800 by 600 shadow sends "Laya.stage.setScreenSize(800, 600)".
            ConchJNI.RunJS(String.format("Laya.stage.setScreenSize(%d, %d)", shadow.getWidth(), shadow.getHeight()));
        }
    }

    /**
     * 刷新laya数据绑定的布局
     */
    @Override
    @LogTag(tag = "LayaManageActivity")
    public void refreshShadowLocation() {
        // Without a vase there is no target to follow, so nothing moves.
        if (layaVase != null) {
            setLayaLocation(layaVase.getLayaContainer(), getLayaRootView());
        }
    }

    // The page's (LayaManagerFragment's) names for the calls above.
    @Override
    public void onLayaBound(LayaVase vase) {
        initLaya(vase);
    }

    @Override
    public void onLayaStart() {
        onSdkReady();
    }

    @Override
    public void resetLaya() {
        refreshShadowLocation();
    }

    @Override
    public void refreshLaya() {
        // Passes false, so a usable engine only reloads its script, with no release.
        if (layaVase != null) callReloadLaya(layaVase, false);
    }

    @Override
    public void setInteractive(boolean interactive) {
        setResumable(interactive);
    }

    @Override
    public boolean isReady() {
        return isLayaEnable2();
    }

    @Override
    public void onManageEvent(ShutDownMessage message) {
        setShutDownMessage(message);
    }

    @LogTag(tag = "LayaManageActivity")
    private void setLayaDestroy() {
        try {
            // Exceptions are swallowed so that script calls below are always disabled.
            if (isLayaEnable2()) setLayaState(LayaState.STATE_RELEASED);
        } catch (Exception e) { //忽略状态更新异常

        }
        JSInterface.setCallJSEnable(false);
    }

    @Override
    @LogTag(tag = "LayaManageActivity")
    public final void onShadowDestroy() {
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    public static class ShutDownMessage {
        /**
         * Sent as a string through nativeCallJSB64 by sendShutDownMsg.
         */
        public JsonObject payload;

        public ShutDownMessage(JsonObject payload) {
            this.payload = payload;
        }
    }



    /**
     * The timer tick value is ignored; only the timeout matters.
     */
    private void releaseAfterDelay(Long aLong) throws Exception {
        onRelease(); //等待laya退出超时
    }

    @LogTag(tag = "LayaManageActivity")
    public synchronized void fixLayaWindowLocation() {
        View layaRootView = getLayaRootView();
        ViewGroup parent = ((ViewGroup) layaRootView.getParent());
        ViewGroup.LayoutParams lp = layaRootView.getLayoutParams();
        parent.removeView(layaRootView);
        parent.addView(layaRootView, lp);
    }

    /**
     * laya初始化回调
     */
    public static class LayaReadyEvent {
    }

    public final void onSdkReady() {
        // This is the state the MSG_WAIT_FOR_RELEASE poll waits for before exiting.
        setLayaState(LayaState.STATE_SDK_READY);
    }

    @LogTag(tag = "LayaManageActivity")
    private void setLayaState(LayaState state) {
        this.layaState = state;
        // postValue delivers on the main thread later; if several states are posted before
        // delivery, observers see only the last.
        LayaInstance.getSingleLiveData().postValue(state);//变更laya状态通知
    }

}
