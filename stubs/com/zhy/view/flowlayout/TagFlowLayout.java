// Stand-in for hongyang's FlowLayout (com.zhy:flowlayout-lib, not on Maven Central): a FlowLayout
// filled with the adapter's tag views.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> adapter;

    public TagFlowLayout(Context context) { super(context); }

    public TagFlowLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * Tags are added bare, without the library's selection and tag-click handling.
     */
    public <T> void setAdapter(TagAdapter<T> adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            if (tag != null) addView(tag);
        }
    }

    public TagAdapter<?> getAdapter() { return adapter; }
}
