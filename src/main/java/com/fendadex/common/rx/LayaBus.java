package com.fendadex.common.rx;

/**
 * The bus between the Laya/H5 side and the native screens: the app's one event bus
 * (rx.bus.EventBus), reached as LayaBus.getInstance() or LayaBus.EventBus.getInstance().
 */
public final class LayaBus extends com.fendadex.common.rx.bus.EventBus {

    private LayaBus() {
    }

    public static final class EventBus extends com.fendadex.common.rx.bus.EventBus {
        private EventBus() {
        }
    }
}
