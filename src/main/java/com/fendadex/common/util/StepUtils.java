package com.fendadex.common.util;

/**
 * 学段文字用于埋点: null 记为空串, 前后空白去掉
 */
public class StepUtils {

    public static String format(String step) {
        return step == null ? "" : step.trim();
    }
}
