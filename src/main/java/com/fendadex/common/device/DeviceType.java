package com.fendadex.common.device;

import com.fendadex.common.util.DeviceUtils2;

/**
 * 设备类型, 同 common.util.DeviceUtils2
 */
public class DeviceType {

    public static boolean isPad() {
        return DeviceUtils2.isPad();
    }
}
