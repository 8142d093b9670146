/*
 * Base fragment that forwards every Laya call to the activity it is attached to while active, and
 * to a default manager while inactive. onAttach captures the activity as the controller, and
 * setActive decides which target each later call reaches. Visibility and lifecycle callbacks turn
 * into resume, pause and release calls on that target. Stage parameters are built lazily by the
 * subclass, cached, and dropped on onInit and onLayaBound so the next read rebuilds them.
 */
package com.fendadex.obberen.pad.ui.laya2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fendadex.common.aop.LogTag;
import com.fendadex.obberen.pad.base.LayaManageActivity;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.util.app.ActivityUtil;

/**
 * 需要嵌入Laya页面的Fragment继承这个类实现
 * 激活时Laya相关调用转发给宿主Activity，未激活时转发给空实现
 */
public abstract class LayaManagerFragment extends LottieAnimationFragment<ContainerActivity> implements LayaManager, LayaVase {

    /**
     * Assigned only in onAttach and null before it. Because active starts true, any forwarded call
     * made before attach reaches a null controller.
     */
    private LayaManager controller;
    private LayaManager defaultController = new EmptyLayaManager(this);
    private StageParams layaHelper;
    /**
     * Starts true, so calls go to the host from the moment of attach without an explicit initLaya.
     */
    private boolean active = true;

    // region   远程方法
    // 激活时交给宿主Activity，否则交给空实现
    private LayaManager getController() {
        // The target is chosen per call. Switching active moves later calls without notifying
        // either manager.
        return active ? controller : defaultController;
    }
    // endregion

    // region 入口方法
    @Override
    public void onInit() {
        // Clearing the cache makes the next getStageParams call createLayaHelper again.
        layaHelper = null;
    }

    @LogTag
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // resumeLaya also runs from onResume, so the target may see it more than once in one
        // cycle.
        resumeLaya();
    }

    @LogTag
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        pauseLaya();
    }

    protected abstract StageParams createLayaHelper();

    @Override
    @LogTag(tag = "LayaManagerFragment")
    public void onCanExit() {
        // No pop is attempted while the app is finishing. Without a container activity, the
        // fragment's own delegate pops instead.
        if (!ActivityUtil.isFinishing()) {
            ContainerActivity activity = getBaseActivity();
            if (activity != null) {
                activity.pop();
            } else {
                getSupportDelegate().pop();
            }
        }
    }
    // endregion

    // region Activity入口方法
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to any context that is not a LayaManager fails at once with a
        // RuntimeException.
        if (context instanceof LayaManager) {
            this.controller = (LayaManager) context;
        } else {
            throw new RuntimeException(context.getClass().getSimpleName() + " must implements ILayaController!");
        }

    }
    // endregion


    // region Activity生命周期

    @LogTag(tag = "LayaManagerFragment")
    public void initLaya() {
        // Activation comes first so that the bound notification reaches the host rather than the
        // default manager.
        setActive(true);
        onLayaBound(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeLaya();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseLaya();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release goes to whichever target is current, so a fragment made inactive before
        // destruction releases through the default manager.
        releaseLaya();
    }
    // endregion

    // region Reactive
    @Override
    public void onLayaEvent(LayaView view) {
        getController().onLayaEvent(view);
    }

    @Override
    public void onLayaBound(LayaVase vase) {
        // Binding drops the cached parameters, so they are rebuilt with the state current at the
        // next read.
        this.layaHelper = null;
        getController().onLayaBound(vase);
    }

    @Override
    public void onLayaStart() {
        getController().onLayaStart();
    }
    // endregion

    // region ILayaVase  转发控制虚拟方法
    @Override
    public final LayaState getLayaState() {
        return getController().getLayaState();
    }

    @Override
    public final StageParams getStageParams() {
        if (layaHelper == null) {
            // Built on first read and reused until onInit or onLayaBound clears it.
            layaHelper = createLayaHelper();
        }
        return layaHelper;
    }

    @Override
    public void resetLaya() {
        getController().resetLaya();
    }

    @Override
    public void refreshLaya() {
        getController().refreshLaya();
    }

    @Override
    public final void resumeLaya() {
        getController().resumeLaya();
    }

    @Override
    public final void pauseLaya() {
        getController().pauseLaya();
    }

    @Override
    public final void releaseLaya() {
        getController().releaseLaya();
    }

    @Override
    public final void setInteractive(boolean interactive) {
        getController().setInteractive(interactive);
    }

    @Override
    @LogTag(tag = "LayaManagerFragment")
    public void setLayaVisible(boolean visible) {
        getController().setLayaVisible(visible);
    }

    @Override
    public final boolean isReady() {
        return getController().isReady();
    }

    @Override
    public boolean isLayaFixed() {
        // Not final, so subclasses can report a fixed layer.
        return false;
    }

    @Override
    @LogTag(tag = "LayaManagerFragment")
    public final void callReloadLaya(LayaVase vase, boolean changeUrl) {
        // Always passes this fragment, not the vase argument, so the reload is for this page.
        getController().callReloadLaya(this, changeUrl);
    }

    @Override
    public LayaStyle getLayaStyle() {
        return LayaTracer.styleOf(this);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @LogTag(tag = "LayaManagerFragment")
    @Override
    public void setActive(boolean active) {
        // Only stores the flag, and nothing is forwarded on the switch itself.
        this.active = active;
    }

    @LogTag(tag = "LayaManagerFragment")
    @Override
    public void callExitPage() {
        getController().callExitPage();
    }

    public final void showLaya() {
        // Activates first so the reload, which passes changeUrl false, goes to the host activity.
        setActive(true);
        callReloadLaya(this, false);
    }

    @Override
    public void dispatchEvent(LayaView view) {
        getController().dispatchEvent(view);
    }

    @Override
    public void onManageEvent(LayaManageActivity.ShutDownMessage message) {
        getController().onManageEvent(message);
    }
    // endregion

    // region LayaManager  其余方法转发给宿主
    @Override
    public void attachLayaView(LayaView view) {
        getController().attachLayaView(view);
    }

    @Override
    public void detachLayaView(LayaView view) {
        getController().detachLayaView(view);
    }

    @Override
    public void setShutDownMessage(LayaManageActivity.ShutDownMessage message) {
        getController().setShutDownMessage(message);
    }

    @Override
    public void onShutDownSucceed() {
        getController().onShutDownSucceed();
    }

    @Override
    public void setResumable(boolean isResumable) {
        getController().setResumable(isResumable);
    }

    @Override
    public boolean isLayaEnable2() {
        return getController().isLayaEnable2();
    }

    @Override
    public void initLaya(LayaVase vase) {
        getController().initLaya(vase);
    }

    @Override
    public void onShadowDestroy() {
        getController().onShadowDestroy();
    }

    @Override
    public void sendShutDownMsg() {
        getController().sendShutDownMsg();
    }

    @Override
    public void refreshShadowLocation() {
        getController().refreshShadowLocation();
    }
    // endregion
}
