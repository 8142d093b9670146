package com.fendadex.common.reactive.bus;

import com.fendadex.common.rx.bus.EventBus;

/**
 * The app's one event bus (rx.bus.EventBus) under this name.
 */
public final class RxBus extends EventBus {

    private RxBus() {
    }
}
