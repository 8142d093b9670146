/*
 * Handles the confirm and cancel buttons of the exit dialog built in
 * CoursePreviewFragment.onClick, using the fragment's package-visible pageData, previewMode and
 * mediaPausedByDialog. Both buttons stop Laya audio and send a tracking event; confirm then leaves
 * the page, and cancel dismisses the dialog and resumes any video it paused.
 */
package com.fendadex.think.preview;

import android.app.Dialog;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.util.DateUtils;
import com.fendadex.obberen.R;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;

class ExitDialogListener implements DialogButtonListener
{
    final CoursePreviewFragment fragment;

    ExitDialogListener(final CoursePreviewFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(final Dialog dialog)
    {
        fragment.getLayaController().stop();
        // Event 62 sends the remark as the course name and the video URL as the course id, with
        // the confirm label as the button name.
        EventTracker.track(62,
                "courseCategory", fragment.pageData.getCourseCategory(),
                "courseName",fragment.pageData.getRemark(),
                "courseStep",fragment.pageData.getCourseStep(),
                "courseID",fragment.pageData.getVideoUrl(),
                "button_name",StringUtils.getString(R.string.common_confirm));
        if(1 == fragment.previewMode)
        {
            // Mode 1 logs the leave time, the same way the direct back exit does.
            ExtraEvent.trackAll(9,"leaveTime", DateUtils.now(),"courseId",fragment.pageData.getImageUrl());
        }
        fragment.callExitPage();
    }

    @Override
    public void onCancel(final Dialog dialog)
    {
        dialog.dismiss();
        fragment.getLayaController().stop();
        // Resets the video only if the back press paused it, and clears the flag so a later dialog
        // doesn't reset it again.
        if(fragment.mediaPausedByDialog)
        {
            fragment.mediaPausedByDialog = false;
            CourseVideoViewInstance.getInstance().reset();
        }
        EventTracker.track(63,
                "courseCategory", fragment.pageData.getCourseCategory(),
                "courseName",fragment.pageData.getRemark(),
                "courseStep",fragment.pageData.getCourseStep(),
                "courseID",fragment.pageData.getVideoUrl(),
                "button_name","取消");
    }
}
