/*
 * Parses numeric strings leniently. Each parser trims the input and returns zero for null or for
 * text its Java parse method rejects, so callers never see an exception. parseProgress strips
 * percent signs and then reuses parseFloat.
 */
package com.fendadex.common.util;

/**
 * 把接口/登录信息里的字符串数值转换成数字, 空串或非数字时为 0
 */
public class NetworkTypes {

    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // " 42 " parses to 42, while "4.2" or a value beyond the int range yields 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long toLong(String value) {
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static float parseFloat(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** 百分比文本 (可带 %) → 进度值 */
    public static float parseProgress(String percent) {
        // "75%" gives 75f, not 0.75.
        return percent == null ? 0f : parseFloat(percent.replace("%", ""));
    }
}
