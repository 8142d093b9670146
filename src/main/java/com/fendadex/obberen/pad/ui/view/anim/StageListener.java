/*
 * Callbacks that StarField invokes when a whole star run begins and ends.
 */
package com.fendadex.obberen.pad.ui.view.anim;

public interface StageListener {
    void onStart();
    void onEnd();
}
