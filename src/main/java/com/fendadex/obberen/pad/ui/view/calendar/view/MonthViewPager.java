package com.fendadex.obberen.pad.ui.view.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of month pages. Swiping can be locked while a month's data loads, and its height
 * can be fixed to the measured one.
 */
public class MonthViewPager extends ViewPager {

    /** The page of the current month; pages before and after are the months before and after. */
    public static final int CURRENT_DAY_INDEX = 1000;

    public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private boolean scrollable = true;

    public MonthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public int getCurrentPosition() {
        return getCurrentItem();
    }

    public void setViewHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
