/*
 * AspectJ around-closure that holds the activity, the clicked view and the join point, and passes
 * them to LittleTeacherVideoActivity.onViewClicked when the aspect proceeds.
 */
package com.fendadex.think.homework.litteteacher;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnClickInvocation extends AroundClosure {
    public OnClickInvocation(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] args = this.state;
        LittleTeacherVideoActivity.onViewClicked((LittleTeacherVideoActivity) args[0], (View) args[1], (JoinPoint) args[2]);
        return null;
    }
}
