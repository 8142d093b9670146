/*
 * An AspectJ around closure that replays a report dialog click. When the advice proceeds, run
 * reads the stored state array in the order dialog, view, join point, and passes these to
 * handleOnClick.
 */
package com.fendadex.think.airecord.boutique;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class CourseLearningReportClickJoinPoint extends AroundClosure {
    public CourseLearningReportClickJoinPoint(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] actualArgs = this.state;
        CourseLearningReportDialog.handleOnClick((com.fendadex.think.airecord.boutique.CourseLearningReportDialog)actualArgs[0], (View)actualArgs[1], (org.aspectj.lang.JoinPoint)actualArgs[2]);
        return null;
    }
}
