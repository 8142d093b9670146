package com.fendadex.common.util;

/**
 * 设备类型, 同 DeviceUtils2
 */
public class DeviceUtils extends DeviceUtils2 {
}
