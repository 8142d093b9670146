/*
 * Loads camp and medal report pages from the API and posts each result to one shared LiveData,
 * tagged with an integer key so observers can tell which report arrived. Each request runs on the
 * io scheduler, delivers on the main thread and passes through LifecycleBinder.bind(this). Its
 * HttpResponseObserver is built with this ViewModel.
 */
package com.fendadex.think.airecord;

import androidx.lifecycle.MutableLiveData;

import base.rx.lifecycle.LifecycleBinder;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;
import com.fendadex.obberen.pad.bean.ReportMedalDataBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;
import com.fendadex.obberen.pad.enums.LiveDataKey;

public class AIReportViewModel extends LoadingViewModel {

    /**
     * Created lazily by getLiveData; the onSuccess handlers write to it directly, so getLiveData
     * must have been called before a response arrives.
     */
    private MutableLiveData<LiveDataKey> liveData;

    public void loadCampReport(int pageIndex, int pageSize, int type) {
        // The uid comes from the login service, whereas loadMedalReport uses the id from the
        // locally stored user data.
        String uid = RouterServices.getLoginService().getUid();
        ApiService.getInstance()
                .getBaseApi().getCampReport(uid, pageIndex, pageSize, type)
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).as(LifecycleBinder.bind(this))
                .subscribe(new HttpResponseObserver<HttpResponse<ReportCampDataBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ReportCampDataBean> response) {
                        // Key 4 marks camp report data; loadCampReportByPage posts under the same
                        // key, so observers cannot tell the two calls apart.
                        liveData.setValue(new LiveDataKey().setKey(4).setValue(response.getData()));
                    }
                });
    }

    public void loadMedalReport(int pageIndex, int pageSize) {
        UserBean.DataBean data = UserBeanDoKV.newInstance().getData();
        // With no stored user data no request is sent and nothing is posted.
        if (data != null) {
            String userId = data.getId();
            ApiService.getInstance().getBaseApi()
                    .getMedalReport(userId, pageIndex, pageSize)
                    .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread())
                    .as(LifecycleBinder.bind(this)).subscribe(new HttpResponseObserver<HttpResponse<ReportMedalDataBean>>(this) {
                @Override
                public void onSuccess(HttpResponse<ReportMedalDataBean> response) {
                    // Key 5 marks medal report data.
                    liveData.setValue(new LiveDataKey().setKey(5).setValue(response.getData()));
                }
            });
        }
    }





    public MutableLiveData<LiveDataKey> getLiveData() {
        if (liveData == null) {
            liveData = new MutableLiveData<>();
        }
        return liveData;
    }

    public void loadCampReportByPage(int pageNumber, int pageSize) {
        String uid = RouterServices.getLoginService().getUid();
        ApiService.getInstance()
                .getBaseApi().getCampReportByPage(uid, pageNumber, pageSize)
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).as(LifecycleBinder.bind(this))
                .subscribe(new HttpResponseObserver<HttpResponse<ReportCampDataBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ReportCampDataBean> response) {
                        liveData.setValue(new LiveDataKey().setKey(4).setValue(response.getData()));
                    }
                });
    }
}
