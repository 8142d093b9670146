/*
 * Fetches an evaluation's guide from the backend for the current user and exposes it through a
 * lazily created LiveData; EvaluationGuideActivity observes getGuideLiveData and then calls
 * loadGuide.
 */
package com.fendadex.think.evaluation.guide;

import androidx.lifecycle.MutableLiveData;

import base.rx.lifecycle.RxLifecycleUtils;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.BaseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.EvaluationGuideBean;
import com.fendadex.obberen.pad.api.ApiService;

public class EvaluationModel extends LoadingViewModel {
    private MutableLiveData<EvaluationGuideBean> guideLiveData;

    public void loadGuide(int evaId) {
        // The request runs on the io scheduler, results arrive on the main thread, and the
        // subscription is bound to this view model's lifecycle; each response's data is posted to
        // the LiveData.
        ApiService.getInstance().getBaseApi().getEvaluationGuide(evaId, NetworkTypes.parseInt(RouterServices.getLoginService().getUid()))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(RxLifecycleUtils.bindLifecycle(this))
                .subscribe(new BaseObserver<HttpResponse<EvaluationGuideBean>>() {
                    @Override
                    public void onNext(HttpResponse<EvaluationGuideBean> httpResponse) {
                        getGuideLiveData().postValue(httpResponse.getData());
                    }
                });
    }

    public MutableLiveData<EvaluationGuideBean> getGuideLiveData() {
        // Created on first access so the observer and loadGuide share one instance.
        if (guideLiveData == null)
            guideLiveData = new MutableLiveData<>();
        return guideLiveData;
    }
}
