/*
 * Adds a severity of "error" or "warn" and the given message to an SlsEventLogger event named
 * "log"; the two static methods differ only in that level string.
 */
package com.fendadex.obberen.pad.analytics.event;

import com.fendadex.common.event.TrackEvent;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;

public class AlertLogger extends TrackEvent {

    public static void logError(String msg) {
        SlsEventLogger
                .createEvent("log")
                .put("log_error_level", "error")
                .put("msg", msg);
    }

    public static void logWarn(String msg) {
        SlsEventLogger
                .createEvent("log")
                .put("log_error_level", "warn")
                .put("msg", msg);
    }

    /**
     * Passes code 0 and a null key and value to TrackEvent; neither static method needs an
     * instance.
     */
    protected AlertLogger() {
        super(0, null, null);
    }
}
