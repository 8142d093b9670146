package com.fendadex.think.mainpage.device;

import b.h.a.q;

/**
 * Immutable holder for the debug flag and callback given to the hint dialog.
 */
public final class DeviceHintOptions implements HintDialogListener {
    public final boolean debugEnabled;
    public final q callback;

    public DeviceHintOptions(boolean debugMode, q callback) {
        this.debugEnabled = debugMode;
        this.callback = callback;
    }
}
