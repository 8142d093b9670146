package com.fendadex.obberen.pad.ui.view.loopview.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 创建子视图的接口
 */
public interface ItemViewCreator {

    /**
     * Return the View needed to display.
     *
     * @param position supplies the position of the item to be displayed.
     * @param parent   supplies the parent group verticalView which the View will be placed.
     * @return Return the View needed to display.
     */
    View getView(int position, View convertView, ViewGroup parent);

}
