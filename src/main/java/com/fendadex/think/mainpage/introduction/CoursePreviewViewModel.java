/*
 * Loads one course preview over the network and publishes it through a lazily created LiveData
 * that the preview dialog observes.
 */
package com.fendadex.think.mainpage.introduction;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.bean.PerviewCourseBean;

public class CoursePreviewViewModel extends LoadingViewModel {

    private MutableLiveData<PerviewCourseBean> courseLiveData;

    public MutableLiveData<PerviewCourseBean> getCourseLiveData() {
        if (courseLiveData == null) {
            courseLiveData = new MutableLiveData<>();
        }
        return courseLiveData;
    }

    /**
     * The request runs on the io scheduler and delivers on the main thread, and the subscription
     * is disposed with this view model's scope.
     */
    public void loadCourse(long courseId) {
        ApiService
                .getInstance()
                .getBaseApi()
                .getCoursePreview(courseId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<PerviewCourseBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<PerviewCourseBean> response) {
                        // The field is used directly, so getCourseLiveData must have been called
                        // before a response arrives.
                        courseLiveData.postValue(response.getData());
                    }
                });
    }
}
