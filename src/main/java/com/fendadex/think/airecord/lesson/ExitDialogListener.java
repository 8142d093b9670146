/*
 * Listens to the buttons of the confirm dialog that the fragment opens when the back button is
 * tapped. Confirming tracks leave events, using the fragment's exitCode and config, and exits the
 * page. Cancelling resumes the video if it was playing when the dialog opened.
 */
package com.fendadex.think.airecord.lesson;

import android.app.Dialog;

import com.fendadex.common.util.DateUtils;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;

 class ExitDialogListener implements DialogButtonListener {

        final AiVideoCourseFragment fragment;

        ExitDialogListener(AiVideoCourseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onConfirm(Dialog dialog) {
            ExtraEvent.trackAll(14, "leaveTime", DateUtils.getNowString());
            PageEvent.trackEventSecondWith(fragment.exitCode, "campName", fragment.courseConfig.getName(), "courseName", fragment.courseConfig.getCourseResourceId());
            fragment.callExitPage();
        }

        @Override
        public void onCancel(Dialog dialog) {
            // wasPlaying was set in onClick just before the dialog opened, so only a video that
            // the back tap paused is resumed.
            if (fragment.wasPlaying) {
                CourseVideoViewInstance.getInstance().resume();
            }
        }
    }
