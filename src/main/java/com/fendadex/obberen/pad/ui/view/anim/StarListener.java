/*
 * Callbacks that a Star fires when it first appears and when it finishes.
 */
package com.fendadex.obberen.pad.ui.view.anim;

public interface StarListener {
    void onStarStart(Tickable<?> tickable);
    void onStarEnd(Tickable<?> tickable);
}
