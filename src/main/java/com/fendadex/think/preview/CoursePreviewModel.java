/*
 * ViewModel that sends course-preview requests through the shared Retrofit service. Each request
 * runs on the io scheduler, delivers on the main thread, and is disposed with this model through
 * AutoDispose. A page-list load publishes into pages, while a successful progress submit or view
 * report posts 1 into refreshState. Both LiveData fields are created lazily by their getters. The
 * load callbacks dereference pages without a null check, so getPages must be called before
 * loadPreviewPages delivers. refreshState is null-checked instead. sourceType should be set first,
 * since it decides whether load failures are tracked.
 */
package com.fendadex.think.preview;

import androidx.lifecycle.MutableLiveData;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.BaseObserver;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.api.RetrofitRequest;
import com.fendadex.obberen.pad.bean.CoursePreviewBean;

import java.util.List;

import com.uber.autodispose.AutoDispose;
import io.reactivex.functions.Consumer;

/**
 * @desc ：课程预习
 */
public class CoursePreviewModel extends LoadingViewModel {

    /**
     * Only the value 1 enables the error tracking event in loadPreviewPages; the default 0 and
     * every other value skip it.
     */
    private int sourceType;


    private MutableLiveData<List<CoursePreviewBean.DataBean>> pages;
    private MutableLiveData<Integer>  refreshState;


    public void loadPreviewPages(String courseCode, String courseName) {
        RetrofitRequest.getInstance().getService()
                .getPreviewList(courseCode, courseName)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<CoursePreviewBean>() {
                    @Override
                    public void onNext(CoursePreviewBean previewBean) {
                        List<CoursePreviewBean.DataBean> dataBeanList = previewBean.getData();
                        // setValue is allowed here because observeOn(mainThread) delivers onNext
                        // on the main thread.
                        pages.setValue(dataBeanList);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (1 == sourceType) {
                            ExtraEvent.trackArgs(12, "msg",throwable.getMessage());
                        }
                        // A failed load is published as null, which observers can tell apart from
                        // a successful response carrying an empty list.
                        pages.setValue(null);
                    }
                });

    }

    public void submitProgress(String  courseCode) {
        RetrofitRequest.getInstance().getService()
                .completePreview(courseCode)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new Consumer<HttpResponse>() {
                    @Override
                    public void accept(HttpResponse response) throws Exception {
                        // Only response code 200 counts as success; other codes and the errors
                        // swallowed by the empty lambda below leave refreshState untouched.
                        if (response != null && response.getCode()== 200) {
                            if(refreshState != null){
                                refreshState.postValue(1);
                            }
                        }

                    }
                }, throwable -> {
                });

    }

    /**
     * courseId is parsed before the request is built, so a non-numeric id throws
     * NumberFormatException on the calling thread; BaseObserver consumes the result.
     */
    public void uploadStudyRecord(String courseId, int stepNo, int recordSeconds, long studyId) {
        RetrofitRequest.getInstance().getService()
                .uploadStudyRecord(Integer.parseInt(courseId), stepNo, recordSeconds, studyId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new BaseObserver<>());
    }

    /**
     * Success handling matches submitProgress, so observers of refreshState receive the same value
     * 1 from either call and cannot tell which one succeeded.
     */
    public void reportCourseView(String courseCode){
        RetrofitRequest.getInstance().getService()
                .reportCourseView(courseCode)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new Consumer<HttpResponse>() {
                    @Override
                    public void accept(HttpResponse response) throws Exception {
                        if (response != null && response.getCode()== 200) {
                            if(refreshState != null){
                                refreshState.postValue(1);
                            }
                        }

                    }
                }, throwable -> {
                });
    }

    public void setSourceType(int sourceType){
        this.sourceType = sourceType;
    }

    /**
     * Created on first call and then reused, so every observer shares one LiveData instance.
     */
    public MutableLiveData<List<CoursePreviewBean.DataBean>> getPages() {
        if (pages == null) {
            pages = new MutableLiveData<>();
        }
        return pages;
    }

    public MutableLiveData<Integer> getRefreshState() {
        if (refreshState == null) {
            refreshState = new MutableLiveData<>();
        }
        return refreshState;
    }
}
