/*
 * Replaces null with the empty string and returns other values unchanged.
 */
package com.fendadex.common.util;

/**
 * 埋点参数值: null 记为空串
 */
public class TrackValue {

    public static String of(String value) {
        return value == null ? "" : value;
    }
}
