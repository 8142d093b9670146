/*
 * Holds the lesson score info and the submission result for CourseScoreDialog, and hands each
 * request to LiveScoreController with the logged-in user id parsed to an int. Both streams are
 * SingleEventLiveDate instances exposed as MutableLiveData. The controller receives them to post
 * into, along with this view model.
 */
package com.fendadex.obberen.pad.ui.dialog2.score;

import androidx.lifecycle.MutableLiveData;

import com.fendadex.common.util.NetworkTypes;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.core.livedata.SingleEventLiveDate;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.LiveScoreInfoBean;
import com.fendadex.obberen.pad.controller.LiveScoreController;

public class CourseScoreViewModel extends LoadingViewModel {

    private MutableLiveData<Integer> resultLiveData;

    private MutableLiveData<LiveScoreInfoBean> scoreInfoLiveData;

    public CourseScoreViewModel() {
        resultLiveData = new SingleEventLiveDate<>();
        scoreInfoLiveData = new SingleEventLiveDate<>();
    }

    /**
     * The controller call takes service before quality, the reverse of this method's parameter
     * order. chapterId carries whatever the dialog passes, which is its teacher id.
     */
    public void submitScore(int lessonId, int chapterId, int quality, int service, int clz, int difficulty, String remark) {
        LiveScoreController.submitLiveScore(NetworkTypes.parseInt(RouterServices.getLoginService().getUid()), lessonId, chapterId, service, quality, clz, difficulty, remark, getResultLiveData(), this);
    }

    public void updateScore(int lessonId, int chapterId, int quality, int service, int clz, int difficulty, String remark) {
        // Like submitScore, but the score info LiveData is passed as well, so the controller can
        // post into the stream the dialog loads from.
        LiveScoreController.fetchAndSubmitLiveScore(NetworkTypes.parseInt(RouterServices.getLoginService().getUid()), lessonId, chapterId, service, quality, clz, difficulty, remark, getResultLiveData(), getScoreInfoLiveData(), this);
    }

    public MutableLiveData<Integer> getResultLiveData() {
        return resultLiveData;
    }

    public void loadScoreInfo(int lessonId) {
        LiveScoreController.fetchLiveScore(NetworkTypes.parseInt(RouterServices.getLoginService().getUid()), lessonId, getScoreInfoLiveData(), this);
    }

    public MutableLiveData<LiveScoreInfoBean> getScoreInfoLiveData() {
        return scoreInfoLiveData;
    }
}
