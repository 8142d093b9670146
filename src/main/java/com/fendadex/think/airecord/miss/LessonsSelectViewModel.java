/*
 * Holds two lazily created LiveData fields for the make-up lesson screen and fills them from
 * network calls. loadLessonType delivers the lesson type data; reserveMakeUpLesson delivers a
 * SelectResult. Both requests subscribe on the io scheduler, deliver on the main thread and are
 * disposed with this view model through AutoDispose. The getters must be called before the loads,
 * because the callbacks write to the fields directly.
 */
package com.fendadex.think.airecord.miss;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import com.fendadex.common.exception.ExceptionHandler;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.bean.MakeUpMissLessonTypeBean;

public class LessonsSelectViewModel extends LoadingViewModel {

    private MutableLiveData<MakeUpMissLessonTypeBean> lessonType;
    private MutableLiveData<SelectResult> selectResult;


    public MutableLiveData<MakeUpMissLessonTypeBean> getLessonType() {
        if (null == lessonType) {
            lessonType = new MutableLiveData<>();
        }
        return lessonType;
    }

    public void loadLessonType(int liveId, int remedialTeachChapterId) {
        ApiService.getInstance()
                .getBaseApi()
                .getMissLessonType(liveId, remedialTeachChapterId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<MakeUpMissLessonTypeBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<MakeUpMissLessonTypeBean> response) {
                        MakeUpMissLessonTypeBean data = response.getData();
                        // The response data is passed on as is, even when it is null.
                        lessonType.setValue(data);
                    }
                });
    }

    public MutableLiveData<SelectResult> getSelectResult() {
        if (null == selectResult) {
            selectResult = new MutableLiveData<>();
        }
        return selectResult;
    }

    public void reserveMakeUpLesson(int liveId, int remedialTeachChapterId) {
        ApiService.getInstance()
                .getBaseApi()
                .makeUpMissLesson(liveId, remedialTeachChapterId, 1)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse>(this) {
                    // An ApiException with code 201 becomes a failed SelectResult carrying the
                    // server message, and returning true marks it handled. Any other error returns
                    // false and is left to HttpResponseObserver's own handling.
                    @Override
                    public boolean handleError(Throwable e) {
                        if (e instanceof ExceptionHandler.ApiException
                                && 201 == (((ExceptionHandler.ApiException) e).code)) {
                            // postValue queues delivery to the main thread; onSuccess uses
                            // setValue because it already runs there.
                            selectResult.postValue(new SelectResult(false, e.getMessage()));
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onSuccess(HttpResponse httpResponse) {
                        selectResult.setValue(new SelectResult(true, null));
                    }
                });
    }

    /**
     * A success carries a null message; a failure carries the error text shown to the user.
     */
    public static class SelectResult {
        public boolean success;
        public String message;

        public SelectResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }
}
