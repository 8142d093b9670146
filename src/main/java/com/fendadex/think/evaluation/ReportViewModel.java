/*
 * Each load method reads the logged-in uid and calls one report endpoint. It subscribes on the io
 * scheduler, observes on the main thread and binds the subscription to this view model through
 * AutoDispose. On success it sets a new LiveDataKey on the single shared liveData. Only onSuccess
 * is overridden, so a failed request sets nothing here. Every report shares one LiveData that
 * keeps only its latest value, so an observer that is inactive while two results arrive receives
 * just the last one and must branch on the key to know which report it got.
 */
package com.fendadex.think.evaluation;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.fendadex.obberen.pad.bean.ReportStageBean;
import com.fendadex.obberen.pad.bean.ReportTopicDataBean;
import com.fendadex.obberen.pad.bean.TopicStateBean;
import com.fendadex.obberen.pad.enums.LiveDataKey;

/**
 * Loads the evaluation reports and publishes every result through one LiveData, tagged by key:
 * 1 grade/phase report (ReportDataBean in value), 2 topic report (ReportTopicDataBean in value),
 * 3 topic answer state (TopicStateBean in data), -1 stage report (ReportStageBean in value).
 */
public class ReportViewModel extends LoadingViewModel {

    private MutableLiveData<LiveDataKey> liveData;

    public MutableLiveData<LiveDataKey> getLiveData() {
        // Created on first use, so an observer registered before any load and the later results
        // share the same instance.
        if (liveData == null) {
            liveData = new MutableLiveData<>();
        }
        return liveData;
    }

    /**
     * 获取年级评估报告
     */
    public void loadReport(int evaId) {
        // The uid is read when the request starts; a later login change does not affect this
        // request.
        String uid = RouterServices.getLoginService().getUid();
        ApiService.getInstance().getBaseApi().getGradeEvaluationDetail(uid, evaId)
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<ReportDataBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ReportDataBean> response) {
                        // setValue is usable here because observeOn delivers onSuccess on the main
                        // thread, which LiveData requires for setValue.
                        getLiveData().setValue(new LiveDataKey().setKey(1).setValue(response.getData()));
                    }
                });
    }

    /**
     * 获取阶段(学科)评估报告: same ReportDataBean shape as loadReport, so it posts key 1 too.
     */
    public void loadSubjectReport(int evaId) {
        String uid = RouterServices.getLoginService().getUid();
        // Uses getReportData instead of getGradeEvaluationDetail; otherwise the flow matches
        // loadReport step for step.
        ApiService.getInstance().getBaseApi().getReportData(uid, evaId)
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<ReportDataBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ReportDataBean> response) {
                        getLiveData().setValue(new LiveDataKey().setKey(1).setValue(response.getData()));
                    }
                });
    }

    /**
     * 获取阶段测评报告
     */
    public void loadStageReport(int evaId) {
        String uid = RouterServices.getLoginService().getUid();
        ApiService.getInstance().getBaseApi().getStageEvaluationDetail(uid, evaId)
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<ReportStageBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ReportStageBean> response) {
                        // Key -1 keeps the stage report's ReportStageBean apart from the
                        // ReportDataBean results under key 1.
                        getLiveData().setValue(new LiveDataKey().setKey(-1).setValue(response.getData()));
                    }
                });
    }

    /**
     * 获取专题评估报告
     */
    public void loadTopicReport(int evaId) {
        String uid = RouterServices.getLoginService().getUid();
        ApiService.getInstance().getBaseApi().getReportTopicData(uid, evaId)
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<ReportTopicDataBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ReportTopicDataBean> response) {
                        // Key 2 marks the topic report, whose ReportTopicDataBean is the same type
                        // ChineseEvaluationService builds its dialog from.
                        getLiveData().setValue(new LiveDataKey().setKey(2).setValue(response.getData()));
                    }
                });
    }

    /**
     * 拉取评估答题详情
     */
    public void loadTopicState(int evaId) {
        String uid = RouterServices.getLoginService().getUid();
        ApiService.getInstance().getBaseApi().pullEvaluationDetail(uid, evaId)
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<TopicStateBean>(this) {
                    @Override
                    public void onSuccess(TopicStateBean response) {
                        getLiveData().setValue(new LiveDataKey().setKey(3).setData(response));
                    }
                });
    }
}
