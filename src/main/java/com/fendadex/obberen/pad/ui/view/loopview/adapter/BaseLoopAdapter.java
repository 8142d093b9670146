/*
 * Holds the item list for a looping view adapter and tells the one registered
 * DataSetChangeListener whenever setItems or notifyDataChanged is called; subclasses supply the
 * views through ItemViewCreator.getView.
 */
package com.fendadex.obberen.pad.ui.view.loopview.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限循环adapter
 */
public abstract class BaseLoopAdapter<T> implements ItemViewCreator {
    private List<T> getItems;

    private DataSetChangeListener dataSetListener;

    public BaseLoopAdapter() {
    }

    public int getCount() {
        // Reports 0 while no list exists and does not create one; getItems() creates and keeps an
        // empty ArrayList instead, so items later added to that list are counted.
        return getItems == null ? 0 : getItems.size();
    }

    public List<T> getItems() {
        if (getItems == null) {
            getItems = new ArrayList<>();
        }
        return getItems;
    }

    public void notifyDataChanged() {
        if (dataSetListener != null) {
            dataSetListener.notifyDataSetChanged();
        }
    }

    public void setItems(List<T> items) {
        this.getItems = items;
        notifyDataChanged();
    }

    public void setDataSetListener(DataSetChangeListener listener) {
        this.dataSetListener = listener;
    }

    /**
     * 数据变化的监听
     */
    public interface DataSetChangeListener {
        void notifyDataSetChanged();
    }
}
