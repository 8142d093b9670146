package com.fendadex.common.theme;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * 弹框填充 View 用的 Context: 带上宿主 Context 的主题 (宿主没有主题时为 AppCompat 默认主题)
 */
public class ThemeContextWrapper extends ContextThemeWrapper {

    public ThemeContextWrapper(Context base) {
        super(base, 0);
        getTheme().setTo(base.getTheme());
    }
}
