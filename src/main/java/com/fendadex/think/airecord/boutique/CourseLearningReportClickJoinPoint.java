package com.fendadex.think.airecord.boutique;

import android.view.View;

import g.b.b.a.a_2;

/**
 * Holds the arguments that handleOnClick needs until the aspect proceeds.
 */
public class CourseLearningReportClickJoinPoint extends a_2 {
    public CourseLearningReportClickJoinPoint(Object[] args) {
        super(args);
    }

    @Override
    public Object c(Object[] args) {
        // Uses the constructor's array, ignoring the args parameter. The order must be dialog,
        // view, join point.
        Object[] actualArgs = this.a;
        CourseLearningReportDialog.handleOnClick((com.fendadex.think.airecord.boutique.CourseLearningReportDialog)actualArgs[0], (View)actualArgs[1], (g.b.a.a_2)actualArgs[2]);
        return null;
    }
}
