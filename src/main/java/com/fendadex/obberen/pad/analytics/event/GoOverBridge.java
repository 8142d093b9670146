/*
 * TrackEvent subclass with only a protected constructor, which passes id 0 and a null key and
 * value.
 */
package com.fendadex.obberen.pad.analytics.event;

import com.fendadex.common.event.TrackEvent;

public class GoOverBridge extends TrackEvent {

    protected GoOverBridge() {
        super(0, null, null);
    }

}
