/*
 * Holder contract: createView builds the item view, bind fills it.
 */
package com.fendadex.think.mainpage.introduction;

import android.view.View;

public interface CourseItemHolder<T> {
    View createView();
    void bind(T bean);
}
