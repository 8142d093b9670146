package com.fendadex.common.bus.event;

import com.fendadex.common.rx.bus.EventBus;

/**
 * The app's one event bus (rx.bus.EventBus) under this name.
 */
public final class EventHub extends EventBus {

    private EventHub() {
    }
}
