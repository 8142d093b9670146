/*
 * Generic list adapter that keeps its items in a list created on first insert and sends the
 * matching change notice after each change. Subclasses create holders from the inner ViewHolder
 * type. getItemCount reports 0 while the list is still null.
 */
package com.fendadex.obberen.pad.base;

import android.content.Context;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.fendadex.obberen.core.base.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MyRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<MyRecyclerViewAdapter.ViewHolder> {

    /**
     * May be null until setItems or the first insert. setItems keeps the caller's list itself, so
     * later inserts and removals change that same list.
     */
    private List<T> items;
    private int layoutType = 1;

    /**
     * An index at or past the end appends and reports size minus one. With 3 items, inserting at
     * 10 puts the item at 3 and notifies position 3. A negative index reaches List.add and throws.
     */
    public void insertItem(int index, T t) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (index < items.size()) {
            items.add(index, t);
        } else {
            items.add(t);
            index = items.size() - 1;
        }
        notifyItemInserted(index);
    }

    public void addItem(T t) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.insertItem(items.size(), t);
    }

    /**
     * No notice is sent when the list is null or already empty.
     */
    public void clearItems() {
        if (items != null && items.size() != 0) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Nullable
    public List<T> getItems() {
        return items;
    }

    /**
     * Needs a non-null list and an index in range; otherwise the list call throws before any
     * notice is sent.
     */
    public void removeItem(int index) {
        this.items.remove(index);
        notifyItemRemoved(index);
    }

    public T getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Passing null is allowed and makes the count 0. Every call triggers a full refresh rather
     * than a per-item notice.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /***
     * 可供显示的普通文本的输出调用。
     */
    public interface Selectable {
        /***
         * 需要显示的内容。
         */
        String getSelectString();
    }

    /**
     * Holder that binds nothing, for rows whose layout needs no data.
     */
    public  class SimpleHolder extends ViewHolder {

        /**
         * The constructor of ViewHolder class.
         *
         * @param layoutRes the item layout resource
         */
        public SimpleHolder(@LayoutRes int layoutRes) {
            super(layoutRes);
        }

        @Override
        public void onBindView(int position) {

        }
    }

    /**
     * Inner rather than static, so each holder needs the adapter instance. It is built from either
     * a layout resource or an existing view.
     */
    public abstract class ViewHolder extends BaseRecyclerViewAdapter<MyRecyclerViewAdapter.ViewHolder>.ViewHolder {

        /**
         * The constructor of ViewHolder class.
         *
         * @param layoutRes the item layout resource
         */
        public ViewHolder(@LayoutRes int layoutRes) {
            super(layoutRes);
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Constructor
     *
     * @param context a Context.
     */
    public MyRecyclerViewAdapter(Context context) {
        super(context);

    }


}
