package com.fendadex.common.widget.grid;

import android.view.View;
import android.view.ViewGroup;

/**
 * GridLayout 的适配器: 每个位置创建一个子 View
 */
public class GridAdapter {

    private Runnable observer;

    /** 条目数; 子类覆盖 getCount 或 getItemCount 之一 */
    public int getCount() {
        return getItemCount();
    }

    public int getItemCount() {
        return 0;
    }

    /** 创建 position 处的子 View; 子类覆盖 getView 或 createView 之一 */
    public View getView(int position, ViewGroup parent) {
        return createView(position, parent);
    }

    public View createView(int position, ViewGroup parent) {
        return null;
    }

    void setObserver(Runnable observer) {
        this.observer = observer;
    }

    /** 数据变化后让 GridLayout 重新创建子 View */
    public void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }
}
