/*
 * Returns the app to its root page by finishing every activity except the container, walking the
 * container's fragment stack back towards root, and, when a Laya fragment was on that stack,
 * waiting for the Laya engine to be released and restarted before popping to the root fragment.
 * The callback runs once the root page is shown, either at once or after a 500 ms delay on the UI
 * thread. The static flag isFinishingToRoot is true while this trip is under way and can be read
 * through isFinishing or overridden through setFinishing.
 */
package com.fendadex.obberen.pad.util.app;

import android.app.Activity;

import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.FragmentUtils;
import com.fendadex.obberen.pad.ui.activity.live.VoiceWaveManager;
import com.fendadex.obberen.pad.ui.laya2.BaseLayaFragment;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;
import com.fendadex.obberen.pad.ui.laya2.LayaState;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;

import java.util.List;

import layaair.game.LayaInstance;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

public class ActivityUtil {

    /**
     * Set true at the start of finishActivitiesToRoot. Each branch clears it before the root is
     * restored; on the Laya-enabled path it stays true until the engine reports STATE_STARTED
     * after a release.
     */
    private static boolean isFinishingToRoot;

    /**
     * 关闭其它页面，及laya回Root页面，回到Root页面
     *
     * @param callback 结束回调
     */
    public static void finishActivitiesToRoot(final RootPageCallback callback) {
        LogFacade.info("ActivityUtil", "finishActivityAndLayaToRootPage()");
        isFinishingToRoot = true;
        List<Activity> activityList = ActivityUtils.getActivityList();
        boolean hasLaya = false;
        ContainerActivity containerActivity = null;
        // If the list holds several ContainerActivity instances, the last one is kept, and hasLaya
        // reflects only that one's fragment stack.
        for (int i = 0; i < activityList.size(); i++) {
            Activity activity = activityList.get(i);
            if (activity instanceof ContainerActivity) {
                containerActivity = (ContainerActivity) activity;
                VoiceWaveManager.getInstance().clearStates();
                // Pops Laya fragments from the top fragment downwards and reports whether any
                // non-root Laya fragment was met.
                hasLaya = popFragmentsToRoot(containerActivity.getTopFragment());
            } else {
                activity.finish();
            }
        }
        // hasLaya can only be true after a ContainerActivity was found, so containerActivity is
        // non-null on this branch.
        if (hasLaya && !FragmentUtils.isRootFragment(containerActivity.getLayaVase())) {
            LogFacade.info("ActivityUtil", "hasLaya&instanceOfRoot");
            if (containerActivity.isLayaEnable2()) {
                containerActivity.callExitPage();
                LogFacade.info("ActivityUtil", "等待Laya卸载");
                final ContainerActivity innerActivity = containerActivity;
                // The observer is bound to the activity's lifecycle. It first waits for
                // STATE_RELEASED and then for the following STATE_STARTED.
                LayaInstance.getLiveData().observe(containerActivity, new Observer<LayaState>() {
                    // Stops a STARTED state seen before any release from finishing early, and
                    // keeps the reload event from being posted twice.
                    boolean released = false;

                    @Override
                    public void onChanged(LayaState state) {
                        if (state == LayaState.STATE_RELEASED && !released) {
                            released = true;
                            EventBus.getInstance().post("", "reload_laya_call_key");
                        } else if (state == LayaState.STATE_STARTED && released) {
                            // Removed so that later engine restarts do not pop to root and call
                            // the callback again.
                            LayaInstance.getLiveData().removeObserver(this);
                            // The flag is cleared here once Laya has restarted; the non-enabled
                            // path clears it before calling finishOnRelease().
                            isFinishingToRoot = false;
                            finishOnRelease(callback, innerActivity);
                        }
                    }
                });
            } else {
                // Laya is not enabled here, so there is nothing to wait for and the root is
                // restored at once.
                isFinishingToRoot = false;
                finishOnRelease(callback, containerActivity);
            }
        } else {
            LogFacade.info("ActivityUtil", "safeToRoot");
            isFinishingToRoot = false;
            LayaBoxWrapper.postHideEvent();
            if (containerActivity != null) {
                // With false as the second argument, the Fragmentation library keeps the root
                // fragment and pops only the fragments above it.
                containerActivity.popTo(KLConfigs.getRootFragmentClass(), false);
                containerActivity.resumeLaya();
                containerActivity.setLayaVisible(true);
                if (callback != null) {
                    LogFacade.info("ActivityUtil", "function#onToRootPageEnd()");
                    containerActivity.resumeLaya();
                    callback.onEnd();
                }
            } else {
                // With no container activity the callback is never called.
                LogUtil.logNativeInfo("finishActivityAndLayaToH5时未有 ContainerActivity");
            }
        }


    }

    /**
     * Activity栈的产出逻辑
     *
     * @param supportFragment supportFragment
     * @return 是否有过Laya
     */
    private static boolean popFragmentsToRoot(ISupportFragment supportFragment) {
        // Recurses via getPreFragment until it reaches the root fragment or a fragment of neither
        // type. Laya fragments are popped, while plain SupportFragments are only passed through.
        // For example, with root, A (plain), L (Laya) and B (plain, on top), the walk goes B, L,
        // pops L, and returns true.
        boolean hasLaya = false;
        if (supportFragment instanceof BaseLayaFragment && !FragmentUtils.isRootFragment(supportFragment)) {
            hasLaya = true;
            BaseLayaFragment fragment = (BaseLayaFragment) supportFragment;
            fragment.pop();
            ISupportFragment parentFragment = fragment.getPreFragment();
            // 是否还有父Fragment
            if (parentFragment != null && parentFragment != supportFragment) {
                popFragmentsToRoot(parentFragment);
            }
        } else if (supportFragment instanceof SupportFragment && !FragmentUtils.isRootFragment(supportFragment)) {
            // 是否有父Fragment
            SupportFragment supportFragmentIm = (SupportFragment) supportFragment;
            hasLaya = popFragmentsToRoot(supportFragmentIm.getPreFragment());
        }
        return hasLaya;
    }

    /**
     * 获取 ContainerActivity，并关闭其它页面
     *
     * @return containerActivity
     */
    public static ContainerActivity getContainerActivity() {
        // Uses the same loop as finishActivitiesToRoot but leaves fragments alone. It returns the
        // last ContainerActivity in the list, or null.
        List<Activity> activityList = ActivityUtils.getActivityList();
        ContainerActivity containerActivity = null;
        for (int i = 0; i < activityList.size(); i++) {
            Activity activity = activityList.get(i);
            if (activity instanceof ContainerActivity) {
                containerActivity = (ContainerActivity) activity;
            } else {
                activity.finish();
            }
        }
        return containerActivity;
    }

    public interface RootPageCallback {
        /**
         * 当关闭其它页面，Root页面Laya启动后调用
         */
        void onEnd();
    }

    public static boolean isFinishing() {
        return isFinishingToRoot;
    }

    /**
     * Exits the Laya page, hides it and pops to root. Only when a callback is given is Laya
     * resumed, 500 ms later on the UI thread, just before onEnd.
     */
    private static void finishOnRelease(final RootPageCallback callback, final ContainerActivity innerActivity){
        LogFacade.info("ActivityUtil", "onRelease()");
        innerActivity.callExitPage();
        LayaBoxWrapper.postHideEvent();
            innerActivity.popTo(KLConfigs.getRootFragmentClass(), false);
        if (callback != null) {
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    LogFacade.info("ActivityUtil", "function#onToRootPageEnd()");
                    innerActivity.resumeLaya();
                    callback.onEnd();
                }
            }, 500);
        }
    }

    /**
     * Overwrites the shared flag directly, outside the sequence in finishActivitiesToRoot.
     */
    public static void setFinishing(boolean isFinishing) {
        ActivityUtil.isFinishingToRoot = isFinishing;
    }
}
