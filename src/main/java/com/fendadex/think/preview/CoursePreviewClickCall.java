/*
 * AspectJ around-closure: when the click advice proceeds, run casts state[0] to
 * CoursePreviewFragment and state[1] to View, calls onClick on them, and returns null.
 */
package com.fendadex.think.preview;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CoursePreviewClickCall extends AroundClosure {
    public CoursePreviewClickCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ((CoursePreviewFragment) state[0]).onClick((View) state[1]);
        return null;
    }
}
