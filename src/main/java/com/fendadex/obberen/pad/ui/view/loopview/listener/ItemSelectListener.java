package com.fendadex.obberen.pad.ui.view.loopview.listener;

import android.view.View;

/**
 * Reports the item that has just become selected, with its position and view.
 */
public interface ItemSelectListener {
    /**
     * 选择事件
     *
     * @param position 选中的位置
     * @param view     选中的子视图
     */
    void onItemSelect(int position, View view);
}
