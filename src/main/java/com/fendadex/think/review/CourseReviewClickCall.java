/*
 * AspectJ around-closure: when the click advice proceeds, run hands the fragment, View and
 * JoinPoint stored in its state array to CourseReviewFragment.handleClick and returns null.
 */
package com.fendadex.think.review;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CourseReviewClickCall extends AroundClosure {
    public CourseReviewClickCall(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CourseReviewFragment.handleClick((CourseReviewFragment) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
