/*
 * Base for course list item holders: subclasses inflate item views into the stored parent and
 * report clicks through dispatchClick, which forwards them to the ActionDispatcher last passed to
 * setClickListener.
 */
package com.fendadex.think.mainpage.introduction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendadex.obberen.pad.bean.CourseAdapterBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;

public abstract class BaseCourseViewHolder<T extends CourseAdapterBean> implements CourseItemHolder<T> {

    private ViewGroup parent;
    private Context context;
    private CourseAdapter.ActionDispatcher clickListener;

    public BaseCourseViewHolder(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * attachToRoot is false, so the parent only supplies layout parameters; the caller that
     * receives the returned view adds it.
     */
    protected View inflateItem(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    public final void dispatchClick(View v, CourseAdapterType type, T bean, int position) {
        // With no dispatcher set, the click is dropped.
        if (clickListener != null) {
            clickListener.onItemAction(v, type, bean, position);
        }
    }

    public final void setClickListener(CourseAdapter.ActionDispatcher dispatcher) {
        this.clickListener = dispatcher;
    }
}
