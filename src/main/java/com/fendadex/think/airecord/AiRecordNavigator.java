/*
 * Registers with ARouter, under /airecord/navigator, an implementation of RouterNavigator.AiRecord
 * that supplies this module's screens. Each method passes its arguments unchanged to a single
 * static factory and returns the Intent or fragment it builds, so code holding the interface needs
 * no reference to these activity and fragment classes.
 */
package com.fendadex.think.airecord;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.think.airecord.boutique.BoutiqueVideoActivity;
import com.fendadex.think.airecord.course.CourseReportActivity;
import com.fendadex.think.airecord.lesson.AiVideoCourseFragment;
import com.fendadex.think.airecord.lesson.GoOverCourseFragment;
import com.fendadex.think.airecord.lesson.VipCourseFragment;
import com.fendadex.think.airecord.lesson.makeup.AiMakeUpLessonFragment;
import com.fendadex.think.airecord.medal.MedalReportActivity;
import com.fendadex.think.airecord.parent.ParentsClassActivity;
import com.fendadex.think.airecord.report.CourseAiReportActivity;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.arouter.RouterNavigator;
import com.fendadex.obberen.pad.bean.BoutiqueConfigBean;
import com.fendadex.obberen.pad.bean.NewAIRecordBean;
import com.fendadex.obberen.pad.bean.VipCourseConfigBean;

@Route(path = "/airecord/navigator")
public class AiRecordNavigator implements RouterNavigator.AiRecord {

    @Override
    public void init(Context context) { }

    @Override
    public Intent buildRecordIntent(int courseId, int stageId, int moduleId) {
        return CourseReportActivity.newIntent(courseId, stageId, moduleId);
    }

    @Override
    public BaseFragment<?> createCourseFragment(VipCourseConfigBean bean) {
        return AiVideoCourseFragment.newInstance(bean);
    }

    @Override
    public BaseFragment<?> createCourseDetailFragment(VipCourseConfigBean bean) {
        // This takes the same bean type as createCourseFragment but builds a different fragment.
        return VipCourseFragment.newInstance(bean);
    }

    @Override
    public Intent buildRecordDetailIntent(int courseId, int stageId) {
        // Despite the record-detail name, this returns MedalReportActivity's intent.
        return MedalReportActivity.createIntent(courseId, stageId);
    }

    @Override
    public Intent buildBoutiqueIntent(String title, String image, BoutiqueConfigBean bean) {
        return BoutiqueVideoActivity.createIntent(title, image, bean);
    }

    @Override
    public Intent buildBoutiqueLinkIntent(String title, String url, BoutiqueConfigBean bean) {
        // The url argument becomes ParentsClassActivity's second parameter.
        return ParentsClassActivity.createIntent(title, url, bean);
    }

    @Override
    public Intent buildRecordIntentWithFlag(int courseId, int stageId, int moduleId, boolean needJump) {
        // Unlike buildRecordIntent, which opens CourseReportActivity, this opens
        // CourseAiReportActivity and also passes needJump.
        return CourseAiReportActivity.createIntent(courseId, stageId, moduleId, needJump);
    }

    @Override
    public BaseFragment<?> createNewRecordFragment(NewAIRecordBean bean) {
        // The new-record fragment is AiMakeUpLessonFragment.
        return AiMakeUpLessonFragment.newInstance(bean);
    }

    @Override
    public BaseFragment<?> createCourseReviewFragment(VipCourseConfigBean bean) {
        return GoOverCourseFragment.newInstance(bean);
    }
}
