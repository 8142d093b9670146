/*
 * Holds the submission result and the course dimension data for a scoring screen, and forwards
 * requests to ScoreDataController, which posts into these LiveData. Unlike CourseScoreViewModel,
 * it uses plain MutableLiveData, so an observer that attaches later still receives the last posted
 * value.
 */
package com.fendadex.obberen.pad.ui.dialog2.score;

import androidx.lifecycle.MutableLiveData;

import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.bean.CourseDimensionBean;
import com.fendadex.obberen.pad.bean.ScoreDataBean;
import com.fendadex.obberen.pad.controller.ScoreDataController;

import java.util.List;

public class ParentCourseScoreViewModel extends LoadingViewModel {

    private MutableLiveData<Integer> resultLiveData;

    private MutableLiveData<CourseDimensionBean> courseDimensionLiveData;

    public ParentCourseScoreViewModel() {
        resultLiveData = new MutableLiveData<>();
        courseDimensionLiveData = new MutableLiveData<>();
    }

    /**
     * The nullable Integer ratings and the per-dimension list go to the controller unchanged, and
     * the outcome arrives on resultLiveData.
     */
    public void submitScore(int type, Integer quality, Integer service, Integer clz, List<ScoreDataBean> list, String remark) {
        ScoreDataController.submitScoreData(type, quality, service, clz, list, remark, getResultLiveData(), this);
    }

    public MutableLiveData<Integer> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * Fetched dimensions arrive on getCourseDimensionLiveData; the chapter, teacher and score type
     * arguments are boxed and may be passed as null.
     */
    public void loadCourseDimension(int courseId, Integer chapterId, Integer teacherId, Integer scoreType) {
        ScoreDataController.fetchCourseDimension(courseId, chapterId, teacherId, scoreType, getCourseDimensionLiveData(), this);
    }

    public MutableLiveData<CourseDimensionBean> getCourseDimensionLiveData() {
        return courseDimensionLiveData;
    }
}
