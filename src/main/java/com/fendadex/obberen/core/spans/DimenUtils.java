package com.fendadex.obberen.core.spans;

/**
 * dp/sp 换算, 同 DeviceUtils2
 */
public class DimenUtils extends DeviceUtils2 {
}
