package com.fendadex.obberen.pad.ui.view.calendar.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.fendadex.obberen.pad.ui.view.calendar.view.CalendarView;
import com.fendadex.obberen.pad.ui.view.calendar.view.CustomDayView;
import com.fendadex.obberen.pad.ui.view.calendar.view.MonthViewPager;
import com.fendadex.obberen.pad.ui.view.calendarkit.listener.CalendarCallback;
import com.fendadex.obberen.pad.ui.view.calendarkit.model.CalendarDate;

import java.util.ArrayList;

/**
 * Pages of the month pager: three month views reused around the current page; the page at
 * MonthViewPager.CURRENT_DAY_INDEX shows the seed month, and each page away is a month away.
 */
public class CalendarViewAdapter extends PagerAdapter {

    private final ArrayList<CalendarView> calendarViews = new ArrayList<>();
    private CalendarDate seedDate;
    private int seedPosition = MonthViewPager.CURRENT_DAY_INDEX;
    private int currentPosition = MonthViewPager.CURRENT_DAY_INDEX;

    public CalendarViewAdapter(Context context, CalendarCallback callback, CalendarWeekType.WeekDay weekStart, CustomDayView dayView) {
        seedDate = dayView.getToday();
        for (int i = 0; i < 3; i++) {
            calendarViews.add(new CalendarView(context, callback, weekStart, dayView));
        }
    }

    public ArrayList<CalendarView> getCalendarViews() {
        return calendarViews;
    }

    /** Shows the month of the given date on the current page and its neighbours around it. */
    public void notifyDataChanged(CalendarDate date) {
        seedDate = date;
        seedPosition = currentPosition;
        for (int p = currentPosition - 1; p <= currentPosition + 1; p++) {
            calendarViews.get(p % calendarViews.size()).showDate(seedDate.addMonths(p - seedPosition));
        }
    }

    @Override
    public int getCount() {
        return MonthViewPager.CURRENT_DAY_INDEX * 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        CalendarView view = calendarViews.get(position % calendarViews.size());
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.showDate(seedDate.addMonths(position - seedPosition));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The three views are reused; a view still in use by another page stays.
    }
}
