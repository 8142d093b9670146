/*
 * Extends LayaHost with the controls a page uses to run its Laya instance. These cover the
 * lifecycle steps (init, start, pause, resume, reload, reset, refresh, release), shutdown
 * messaging, visibility and interactivity switches, and state queries such as getLayaState and
 * isReady.
 */
package com.fendadex.obberen.pad.ui.laya2;

import com.fendadex.obberen.pad.base.LayaManageActivity;

public interface LayaManager extends LayaHost {

    void setLayaVisible(boolean isShow);

    void setShutDownMessage(LayaManageActivity.ShutDownMessage message);

    void onShutDownSucceed();

    /**
     * 恢复Laya
     */
    void resumeLaya();

    void setResumable(boolean isResumable);

    boolean isLayaEnable2();

    LayaState getLayaState();

    void callReloadLaya(LayaVase vase, boolean shouldFill);

    void initLaya(LayaVase vase);

    void callExitPage();

    void onShadowDestroy();

    void pauseLaya();

    void sendShutDownMsg();

    void refreshShadowLocation();

    // Forwarded from the page (LayaManagerFragment) to its host.
    void onLayaEvent(LayaView view);

    void onLayaBound(LayaVase vase);

    void onLayaStart();

    void resetLaya();

    void refreshLaya();

    void releaseLaya();

    void setInteractive(boolean interactive);

    boolean isReady();

    void onManageEvent(LayaManageActivity.ShutDownMessage message);
}
