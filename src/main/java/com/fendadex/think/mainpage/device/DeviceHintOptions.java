/*
 * Bundles the caller's debug flag and AutoDispose scope, passed to DeviceHintDialog as its
 * HintDialogListener.
 */
package com.fendadex.think.mainpage.device;

import com.uber.autodispose.ScopeProvider;

public final class DeviceHintOptions implements HintDialogListener {
    public final boolean debugEnabled;
    public final ScopeProvider callback;

    public DeviceHintOptions(boolean debugMode, ScopeProvider callback) {
        this.debugEnabled = debugMode;
        this.callback = callback;
    }
}
