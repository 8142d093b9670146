/*
 * Wraps fragmentation navigation for an activity that also shows Laya overlay layers. Overlays are
 * LayaView masks, kept in a list and added to a container view supplied by setMaskContainer.
 * attachLayaView rejects views that are already running or attached, and for ready views it also
 * rejects a second instance of the same class. pop, popActivity and startForResult clear the
 * overlays first and then decide whether the Laya view or a cloud animation shows. popTo and
 * startForResult are deferred through runWhenStateSafe until the fragment manager's state is no
 * longer saved, because FragmentManager throws on transactions committed after state saving.
 */
package com.fendadex.obberen.pad.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.fendadex.common.aop.LogTag;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.FragmentUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.laya2.LayaVase;
import com.fendadex.obberen.pad.ui.laya2.LayaView;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * 为Laya包装fragmentation的pop()功能
 */
public abstract class LayaManageActivityWrapper extends LayaManageActivity {

    /**
     * Null until setMaskContainer is called; until then attach and detach only log a warning and
     * do nothing.
     */
    private ViewGroup maskContainer;
    private List<LayaView> masks;

    // 3: 上一页是 Laya 容器；1: 上一页是 LayaVase；0: 其他
    private int getTopFragmentType() {

        // Example: with isLayaEnable2 true and the previous fragment equal to getLayaVase(), the
        // result is 3. With it false and the previous fragment a root LayaVase, the result is 1.
        // Any other case gives 0.
        ISupportFragment top = getTopFragment();
        if (top instanceof SupportFragment) {
            ISupportFragment pre = ((SupportFragment) top).getPreFragment();
            if (isLayaEnable2()) {
                return pre == getLayaVase() ? 3 : 0;
            } else if (FragmentUtils.isRootFragment(pre)) {
                return pre instanceof LayaVase ? 1 : 0;
            }
        }
        return 0;
    }
    /**
     * When state is saved, an observer runs the task once, at the first lifecycle event after
     * saving ends, and then removes itself. On ON_DESTROY it is dropped without running the task.
     */
    private void runWhenStateSafe(Runnable runnable) {
        boolean stateSaved = getSupportFragmentManager().isStateSaved();
        if (!stateSaved) runnable.run();
        else {
            getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        getLifecycle().removeObserver(this);
                        return;
                    }

                    if (!getSupportFragmentManager().isStateSaved()) {
                        getLifecycle().removeObserver(this);
                        runnable.run();
                    }
                }
            });
        }
    }

    private void updateCloudAnim() {
        // Hides the Laya view when the new top fragment is not a LayaVase.
        if (!(getTopFragment() instanceof LayaVase)) setLayaVisible(false
        );
    }

    private void startForResultDeferred(ISupportFragment fragment, int requestCode) {
        startForResultNow(fragment, requestCode);
    }

    private void startForResultNow(ISupportFragment fragment, int requestCode) {
        super.startForResult(fragment, requestCode);
        // Posted rather than run inline, so getTopFragment is read after the start has been
        // handled.
        getSupportDelegate().post(() -> updateCloudAnim());
    }

    private boolean ensureMaskList() {
        if (maskContainer == null) {
            LogFacade.warnNative("mMaskContent == null!");
            return false;
        }
        if (masks == null) masks = new ArrayList<>();
        return true;
    }

    @LogTag
    @Override
    public void attachLayaView(LayaView mask) {
        if (ensureMaskList()) {
            mask.attach(this);
            View maskView = mask.getRootView();

            if (mask.isRunning() || maskView.isAttachedToWindow()) {
                LogUtil.logNativeWarnRecord("mask已在显示中或被添加过", false);
                return;
            }

            // The class check applies only to ready masks; isInstance also matches a mask that is
            // a subclass of one already shown.
            if (mask.isReady()) {
                for (LayaView v : masks) {
                    if (v.getClass().isInstance(mask)) {
                        LogUtil.logNativeWarn("mask.isSingle(),已有相同mask");
                        return;
                    }
                }
            }

            // The mask is listed, its view is added, and only then is it activated.
            masks.add(mask);
            maskContainer.addView(maskView);
            mask.activate();
        }
    }

    @LogTag
    @Override
    public void detachLayaView(LayaView mask) {
        if (ensureMaskList()) {
            // Removal and deactivate happen even if the mask was never in the list.
            masks.remove(mask);
            maskContainer.removeView(mask.getRootView());
            mask.deactivate();
        }
    }

    @Override
    public void onLayaEvent(LayaView view) {
        attachLayaView(view);
    }

    /**
     * A layer tells its host it is done (e.g. its close button): it is taken off.
     */
    @Override
    public void dispatchEvent(LayaView view) {
        detachLayaView(view);
    }

    /**
     * Each listed view is removed and deactivated before the list is emptied.
     */
    public synchronized void clearMasks() {
        if (maskContainer == null || masks == null) return;
        for (LayaView v : masks) {
            maskContainer.removeView(v.getRootView());
            v.deactivate();
        }

        masks.clear();
    }

    protected void setMaskContainer(ViewGroup viewGroup) {
        maskContainer = viewGroup;
    }

    @Override public void popActivity() {
        clearMasks();
        super.popActivity();
    }

    @Override
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(targetFragmentClass, includeTargetFragment, null);
    }

    @Override
    public Context getContext() {
        // The activity serves as its own context.
        return this;
    }

    @Override public FragmentAnimator onCreateFragmentAnimator() {
        // Turns off transition animations for every fragment start and pop.
        return new DefaultNoAnimator();
    }

    @Override public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode)
            ToastHelper.showInfo("应用不支持分屏哦,建议退出分屏功能");
    }

    @Override
    public void pop() {
        clearMasks();
        // The type must be read before popping, because it looks at the fragment below the current
        // top.
        int type = getTopFragmentType();

        setLayaVisible(false);
        // Type 1 plays the progress cloud animation, then pops and posts reload_laya_call_key.
        // Type 3 shows the Laya view again before popping. Other types pop at once, and both non-1
        // paths disperse the cloud afterwards.
        if (type == 1) {
            enterProgressCloudAnim(new LottieAnimationActivity.AnimationEndCallback() {
                @Override
                public void endAnimation() {
                    LayaManageActivityWrapper.super.pop();
                    EventBus.getInstance().post("", "reload_laya_call_key");
                }
            });
        } else {
            if(type==3) setLayaVisible(true);
            super.pop();
            disperseCloudAnim();
        }
    }

    @Override
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        // At the root nothing is popped and the runnable runs at once.
        if (FragmentUtils.isRootFragment(getTopFragment())) {
            if (afterPopTransactionRunnable != null)
                afterPopTransactionRunnable.run();

            return;
        }
        runWhenStateSafe(new Runnable() {
            private void popUntil(Class clazz, boolean include, Runnable onFinish) {
                ISupportFragment topFragment = getTopFragment();
                if (topFragment == null) return;

                // Matching uses simple names, so same-named classes in different packages count as
                // the target.
                if (topFragment.getClass().getSimpleName().equals(clazz.getSimpleName())) {
                    if (include) {
                        LayaManageActivityWrapper.super.pop();
                    }
                    if (onFinish != null) onFinish.run();
                } else {
                    if (FragmentUtils.isRootFragment(getTopFragment())) {
                        if(onFinish!=null) onFinish.run();
                        return;
                    }

                    // Each pass pops one fragment and posts the check again. Example: with stack
                    // Root, A, B, C and target A, C is popped, then B, and the loop stops at A;
                    // with include true, A is popped too.
                    LayaManageActivityWrapper.this.popTo(clazz, include, onFinish);
                    disperseCloudAnim();
                }
            }

            @Override
            public void run() {
                ISupportFragment top = getTopFragment();
                // The top is popped unless it already is the target.
                if (top == null || !top.getClass().getSimpleName().equals(targetFragmentClass.getSimpleName()))
                    getSupportDelegate().pop();
                getSupportDelegate().post(() -> popUntil(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable));
            }
        });
    }

    @Override
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable runnable, int popAnim) {
        // popAnim is ignored, since all transitions run without animation.
        popTo(targetFragmentClass, includeTargetFragment, runnable);
    }

    @Override
    public void startForResult(ISupportFragment fragment, int requestCode) {
        clearMasks();
        // Overlays are cleared at once, while the start itself waits until state is no longer
        // saved.
        runWhenStateSafe(() -> startForResultDeferred(fragment, requestCode));
    }
}
