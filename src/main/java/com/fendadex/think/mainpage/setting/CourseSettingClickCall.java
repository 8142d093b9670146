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
        // Arguments must be the fragment, then the view, or the casts fail; the click runs through
        // the fragment's onClick.
        ((CourseSettingFragment) joinPoint[0]).onClick((View) joinPoint[1]);
        return null;
    }
}
