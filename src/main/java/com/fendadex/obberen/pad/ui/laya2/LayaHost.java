package com.fendadex.obberen.pad.ui.laya2;

import android.content.Context;

/**
 * Holds LayaView instances and provides their Context.
 */
public interface LayaHost {

    void attachLayaView(LayaView view);

    void detachLayaView(LayaView view);

    Context getContext();

    /** A Laya view (layer) tells its host that something happened on it. */
    void dispatchEvent(LayaView view);
}
