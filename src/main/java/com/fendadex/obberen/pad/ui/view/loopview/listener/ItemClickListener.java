package com.fendadex.obberen.pad.ui.view.loopview.listener;

import android.view.View;

/**
 * 子视图的点击事件
 */
public interface ItemClickListener {
    /**
     * 点击事件
     *
     * @param position 点击的位置
     * @param view     点击的子视图
     */
    void onItemClick(int position, View view);
}
