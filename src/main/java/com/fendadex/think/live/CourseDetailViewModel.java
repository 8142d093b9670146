/*
 * Loads an online homework detail over the network, adds the caller's context to it, and publishes
 * it through a lazily created LiveData that observers get from getHomeWorkDetail.
 */
package com.fendadex.think.live;

import androidx.lifecycle.MutableLiveData;

import com.fendadex.common.aop.LogTag;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.request.RequestHomeWorkDetail;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.helper.GlobalState;

import com.uber.autodispose.AutoDispose;

public class CourseDetailViewModel extends LoadingViewModel {
    private MutableLiveData<HomeWorkDetailBean> homeWorkDetail;

    /**
     * Created on first access and then reused, so observers and loadOnlineWorkDetail share one
     * instance.
     */
    public MutableLiveData<HomeWorkDetailBean> getHomeWorkDetail() {
        if (homeWorkDetail == null) {
            homeWorkDetail = new MutableLiveData<>();
        }
        return homeWorkDetail;
    }

    @LogTag(tag = "course")
    public void loadOnlineWorkDetail(int onlineWorkId, int liveId, int campChapterId, int type, String courseResourceId) {
        // Only onlineWorkId, liveId, type and version 1 are sent. campChapterId and
        // courseResourceId are not part of the request; they are copied onto the response data
        // instead.
        RequestHomeWorkDetail homeWorkDetail = new RequestHomeWorkDetail();
        homeWorkDetail.setOnlineWorkId(onlineWorkId);
        homeWorkDetail.setLiveId(liveId);
        homeWorkDetail.setType(type);
        homeWorkDetail.setVersion(1);
        ApiService
                .getInstance()
                .getAicApi()
                .getHomeWorkDetail(homeWorkDetail)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<HttpResponse<HomeWorkDetailBean>>() {
                    @Override
                    public void onNext(HttpResponse<HomeWorkDetailBean> e) {
                        // Clears the shared selection state in GlobalState before a new detail is
                        // published, so selections from an earlier homework do not carry over.
                        GlobalState.selectedIds.clear();
                        GlobalState.pendingIds.clear();
                        HomeWorkDetailBean data = e.getData();
                        data.setCourseResourceId(courseResourceId);
                        data.setLiveId(liveId);
                        data.setCampChapterId(campChapterId);
                        data.setHomeType(type);
                        // postValue hands the value to the main thread. If several posts happen
                        // before it dispatches, observers may see only the latest one.
                        CourseDetailViewModel.this.getHomeWorkDetail().postValue(data);
                    }
                });
    }
}
