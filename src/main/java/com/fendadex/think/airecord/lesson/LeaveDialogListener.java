/*
 * Listener for the leave-lesson dialog. Confirming records the leave time and a second page event
 * with the fragment's campStatCode, course name and resource id, then exits the page. Cancelling
 * does nothing.
 */
package com.fendadex.think.airecord.lesson;

import android.app.Dialog;

import com.fendadex.common.util.DateUtils;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;

class LeaveDialogListener implements DialogButtonListener {
    final VipCourseFragment fragment;

    LeaveDialogListener(VipCourseFragment vipCourseFragment) {
        this.fragment = vipCourseFragment;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        ExtraEvent.trackAll(14, "leaveTime", DateUtils.getNowString());
        // Reads the fragment's package-private campStatCode and courseConfig, which its initData2
        // sets.
        PageEvent.trackEventSecondWith(this.fragment.campStatCode, "campName", this.fragment.courseConfig.getName(), "courseName", this.fragment.courseConfig.getCourseResourceId());
        this.fragment.callExitPage();
    }

    @Override
    public void onCancel(Dialog dialog) {
    }
}
