/*
 * Registered with ARouter at /homework/navigator and implements RouterNavigator.Homework by
 * mapping each factory call to the matching homework fragment's newInstance, or to
 * AnswerViewPageActivity's intent builder. It holds no state, so the methods can be called in any
 * order and init is not needed before them. The only branching is in createHomeworkReviewFragment,
 * which picks a fragment class by Android API level.
 */
package com.fendadex.think.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.think.homework.answer.AnswerViewPageActivity;
import com.fendadex.think.homework.redo.CurrentHomeWorkFragment;
import com.fendadex.think.homework.redo.HomeWorkReportAnswerDetailFragment;
import com.fendadex.think.homework.redo.HomeWorkReportCurrentHomeWorkFragment;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.arouter.RouterNavigator;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;
import com.fendadex.obberen.pad.bean.LittleTeacherBean;
import com.fendadex.obberen.pad.enums.PlayMode;
import com.fendadex.obberen.pad.pagebean.CourseReviewData;

import java.util.ArrayList;

/**
 * ARouter looks this class up by the route path, so callers depend on RouterNavigator.Homework and
 * not on the concrete class.
 */
@Route(path = "/homework/navigator")
public class HomeworkNavigator implements RouterNavigator.Homework {
    @Override
    public BaseFragment<?> createHomeworkFragment(int subjectId, int subjectTag, String textBookNo, String source, boolean simulationTest, PlayMode playMode) {
        return HomeWorkReportCurrentHomeWorkFragment.newInstance(subjectId, subjectTag, textBookNo, source, simulationTest, playMode);
    }

    /**
     * Nothing to set up; every factory works without it.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public BaseFragment<?> createHomeworkReviewFragment(CourseReviewData courseReviewBeans) {
        // Android 5.0 (API 21) and later gets HomeworkLittleVideoFragmentNew; older versions get
        // HomeworkLittleVideoFragment with the same data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return HomeworkLittleVideoFragmentNew.newInstance(courseReviewBeans);
        } else {
            return HomeworkLittleVideoFragment.newInstance(courseReviewBeans);
        }
    }

    @Override
    public BaseFragment<?> createHomeworkAnswerFragment(ArrayList<AnswerViewBean> quesData, int currentIndex, ArrayList<ResourceConfigBean> resources) {
        return HomeWorkReportAnswerDetailFragment.newInstance(quesData, currentIndex, resources);
    }

    @Override
    public BaseFragment<?> createHomeworkReviewWithTeacher(CourseReviewData courseReviewData, LittleTeacherBean littleTeacherBean) {
        // Builds the recording fragment with the course data and the little-teacher bean.
        return HomeworkLittleVideoRecordFragment.newInstance(courseReviewData, littleTeacherBean);
    }

    @Override
    public Intent createAnswerViewPageIntent(ArrayList<AnswerViewBean> quesData, int currentIndex, ArrayList<ResourceConfigBean> resources, String submiserId) {
        return AnswerViewPageActivity.createIntent(quesData, currentIndex, resources,submiserId);
    }

    @Override
    public BaseFragment<?> createHomeworkResultFragment(HomeworkResultBean homeworkResultBean, HomeWorkDetailBean homeWorkDetailBean, boolean isRedo) {
        return HomeworkReportFragment.newInstance(homeworkResultBean, homeWorkDetailBean, isRedo);
    }

    @Override
    public BaseFragment<?> createLittleTeacherFragment(LittleTeacherBean littleTeacherBean, CourseReviewData courseReviewData) {
        // Builds the result page above, with the argument order swapped to match its newInstance.
        return HomeworkLittleVideoSubmitFragment.newInstance(littleTeacherBean,courseReviewData);
    }


    @Override
    public BaseFragment<?> createHomeworkDetailFragment(HomeWorkDetailBean homeWorkDetailBean) {
        return HomeworkFragment.newInstance(homeWorkDetailBean);
    }

    @Override
    public BaseFragment<?> createHomeworkFragmentWithType(int type, int subjectId, String textBookNo, String source, boolean simulationTest, PlayMode playMode, String subjectName) {
        return CurrentHomeWorkFragment.newInstance(type, subjectId, textBookNo, source, simulationTest, playMode, subjectName);
    }
}
