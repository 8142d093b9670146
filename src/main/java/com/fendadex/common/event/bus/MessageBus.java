package com.fendadex.common.event.bus;

import com.fendadex.common.rx.bus.EventBus;

/**
 * The app's one event bus (rx.bus.EventBus) under this name.
 */
public final class MessageBus extends EventBus {

    private MessageBus() {
    }
}
