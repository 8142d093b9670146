/*
 * Callback through which LessonTypeDialog reports the chosen tab index, 0 or 1.
 */
package com.fendadex.think.mainpage.introduction;

public interface OnTabSelectListener {
    void onTabSelected(int position);
}
