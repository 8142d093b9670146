/*
 * The fragment is read when confirm is pressed, so the tracked course name and question number are
 * the ones current at that moment, not at construction.
 */
package com.fendadex.think.airecord.lesson;

import android.app.Dialog;

import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;

/**
 * Confirm tracks event 118 with the 1-based question number, then exits the page; cancel does
 * nothing.
 */
class GoOverExitDialogListener implements DialogButtonListener {
    final GoOverCourseFragment fragment;

    GoOverExitDialogListener(GoOverCourseFragment goOverCourseFragment) {
        this.fragment = goOverCourseFragment;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        // questionIndex counts from 0, so index 4 is sent as "5".
        PageEvent.trackEventLastWith(118, "courseName", this.fragment.courseConfig.getName(),
                "questionID", String.valueOf(this.fragment.questionIndex + 1));
        this.fragment.callExitPage();
    }

    @Override
    public void onCancel(Dialog dialog) {
    }
}
