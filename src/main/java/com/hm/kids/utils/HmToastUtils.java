package com.hm.kids.utils;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Short toasts for the programming course.
 */
public class HmToastUtils {

    public static void show(String text) {
        ToastUtils.showShort(text);
    }

    /** A failure or a refusal shown to the child. */
    public static void showError(String text) {
        ToastUtils.showShort(text);
    }
}
