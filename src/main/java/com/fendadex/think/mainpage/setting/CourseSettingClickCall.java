package com.fendadex.think.mainpage.setting;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class CourseSettingClickCall extends AroundClosure {
    public CourseSettingClickCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        final Object[] joinPoint = state;
        // Arguments must be the fragment, the view, then the JoinPoint, or the casts fail.
        CourseSettingFragment.handleClick((CourseSettingFragment) joinPoint[0], (View) joinPoint[1], (org.aspectj.lang.JoinPoint) joinPoint[2]);
        return null;
    }
}
