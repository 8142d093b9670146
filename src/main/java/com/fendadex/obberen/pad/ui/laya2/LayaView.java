/*
 * A Laya view attaches to a LayaHost, toggles activation and exposes its root View.
 */
package com.fendadex.obberen.pad.ui.laya2;

import android.view.View;

public interface LayaView {
    void attach(LayaHost host);
    void activate();
    void deactivate();
    boolean isRunning();
    boolean isReady();
    View getRootView();
}
