/*
 * Holds one call received from the JS side, as callJsEvent posts it on the event bus: the
 * BridgeAction that was hit and its raw params string, which may be empty or null.
 */
package com.fendadex.js;

import com.fendadex.obberen.pad.enums.BridgeAction;

public class LayaReceive {

    private BridgeAction callEnum;
    private String params;

    public LayaReceive(BridgeAction callEnum, String params) {
        this.callEnum = callEnum;
        this.params = params;
    }

    public BridgeAction getCallEnum() {
        return callEnum;
    }

    public String getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "LayaReceive{" +
                "callEnum=" + callEnum +
                ", params='" + params + '\'' +
                '}';
    }
}
