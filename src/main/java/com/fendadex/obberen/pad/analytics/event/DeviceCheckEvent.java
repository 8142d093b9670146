/*
 * Records device checks through TrackEvent. Code 1 maps to is_x86_device and code 2 to
 * is_x86_in_class; any other code keeps its value with an empty key, which also serves as the
 * value.
 */
package com.fendadex.obberen.pad.analytics.event;

import com.fendadex.common.event.TrackEvent;

public class DeviceCheckEvent extends TrackEvent {
    public DeviceCheckEvent(int id, String key) {
        super(id, key, key);
    }

    public static void record(int id, Object... params) {
        eventOf(id).recordEvent(params);
    }

    private static DeviceCheckEvent eventOf(int eventCode) {
        String eventKey = "";

        if (eventCode == 1) {
            eventKey = "is_x86_device";
        } else if (eventCode == 2) {
            eventKey = "is_x86_in_class";

        }
        return new DeviceCheckEvent(eventCode, eventKey);
    }

}
