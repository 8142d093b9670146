package com.fendadex.obberen.core.util;

import com.fendadex.obberen.core.spans.DeviceUtils2;

/**
 * dp/sp 换算, 同 core.spans.DeviceUtils2
 */
public class DisplayUtils extends DeviceUtils2 {
}
