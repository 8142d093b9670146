/*
 * Callbacks the learning report dialog fires for continue, replay, homework and close actions.
 */
package com.fendadex.think.airecord.boutique;

import com.fendadex.obberen.pad.bean.CourseReportBean;

public interface CourseLearningReportListener {
    void onContinue(CourseReportBean report);

    void onRestart();

    void onHomework(int onlineWorkId);

    void onFinish();
}
