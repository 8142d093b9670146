package com.fendadex.obberen.core.spans;

/**
 * dp/sp 换算, 同 DeviceUtils2
 */
public class DeviceUtils extends DeviceUtils2 {
}
