/*
 * Drives H5 resource updates and reports to the UI through two channels. downloadH5Resources turns
 * the server's resource list into ResourceConfigBean entries and hands them to
 * CourseManager.checkAndDownload. Its DownloadListener posts LiveDataKey values to statusLiveData
 * and pushes state codes into stateSubject: 1 on subscribe, 2 on success, 3 on failure.
 * startResourceUpdate separately asks a routed IUpdateRes service to check resources and binds its
 * result through toSingleDataObserver. The listener posts to statusLiveData, which only
 * getStatusLiveData creates, so that getter has to be called before a download starts. onCleared
 * stops downloads through CourseManager.
 */
package com.fendadex.think.mainpage.splash;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.common.viewmodel.SingleDataBinder;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.analytics.event.PreviewBridge;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.course.CourseManager;

import java.util.ArrayList;
import java.util.List;

public class UpDateResourcesModel extends LoadingViewModel {

    /**
     * PublishSubject keeps no replay, so only subscribers attached before downloadH5Resources runs
     * receive state 1.
     */
    private PublishSubject<Integer> stateSubject = PublishSubject.create();

    public PublishSubject<Integer> getStateSubject() {
        return stateSubject;
    }

    private MutableLiveData<LiveDataKey> statusLiveData;

    /**
     * The service is looked up by route path "/mainpage/updateresimpl" on each call. The check
     * runs on the io scheduler and its result is delivered on the main thread.
     */
    public SingleDataBinder<Long> startResourceUpdate(List<AppConfigBean.ResList> resList) {
        return ((RouterService.IUpdateRes) ARouter.getInstance().build("/mainpage/updateresimpl").navigation())
                .checkUpdateResources(resList)
                .subscribeOn(Schedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(toSingleDataObserver());
    }

    /**
     * H5资源更新
     */
    public void downloadH5Resources(ArrayList<AppConfigBean.ResList> h5List) {
        // An empty list still reaches checkAndDownload, just with no entries.
        Observable
                .fromIterable(h5List)
                .map(resListBean -> {
                    ResourceConfigBean resourceConfigBean = new ResourceConfigBean();
                    // The resource name is used as both download key and resource key, and every
                    // entry is typed H5_JS.
                    resourceConfigBean.setDownloadKey(resListBean.getName());
                    resourceConfigBean.setResourceKey(resListBean.getName());
                    resourceConfigBean.setUrl(resListBean.getRes_url());
                    resourceConfigBean.setMd5(resListBean.getMd5());
                    resourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.H5_JS);
                    resourceConfigBean.setVersion(resListBean.getVersion());
                    return resourceConfigBean;
                })
                .toList()
                .subscribeOn(RxSchedulers.ioToMain())
                .doOnSubscribe(new Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public void accept(io.reactivex.disposables.Disposable disposable) throws Exception {
                        // State 1 is pushed when the pipeline is subscribed, before any bean is
                        // built.
                        getStateSubject().onNext(1);
                    }
                })
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new Consumer<List<ResourceConfigBean>>() {
                    @Override
                    public void accept(List<ResourceConfigBean> resourceConfigBeans) throws Exception {
                        ArrayList<ResourceConfigBean> needDownload = new ArrayList<>(resourceConfigBeans);
                        CourseManager.getInstance().checkAndDownload(ResourceType.H5, "H5", needDownload, new DownloadListener() {
                            @Override
                            public void onProgress(ResourceType resType, String when, int progress) {
                                // Each progress report is posted as key 12 with the progress
                                // value. postValue allows this callback to run off the main
                                // thread.
                                statusLiveData.postValue(new LiveDataKey()
                                        .setKey(12)
                                        .setValue(progress));
                            }

                            @Override
                            public void afterCheckResources(ResourceType resType, Boolean haveFile, List<DownloadAction> downloadActions) {
                                // When haveFile is true, head-check tracking ends as a success and
                                // download-stage timing begins. When it is false, key 16 is
                                // posted, the same key onSuccess posts, so observers get one key
                                // for both outcomes.
                                if (haveFile) {
                                    PreviewBridge.endTrack(21, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "");
                                    SlsEventLogger.stop("start_h5_resource_head").state(1).send();
                                    PreviewBridge.startTrack(22, "spent_Time");
                                    SlsEventLogger.start("start_h5_resource_down");
                                } else {
                                    statusLiveData.postValue(new LiveDataKey()
                                            .setKey(16));
                                }
                            }

                            @Override
                            public void onStatistics(DownloadAction downloadAction, long connectTime, long speed, long fileSize, String failMessage) {
                                // An empty or null failMessage marks the download as successful.
                                // Size is logged in whole KiB, so fileSize 2,560,000 gives "2500".
                                PreviewBridge.endTrack(22, "spent_Time", "0", "Isitsuccessful", TextUtils.isEmpty(failMessage) ? "成功" : "失败", "reason", StringUtils.null2Length0(failMessage), "size", fileSize, "connectTime", connectTime, "speed", speed);

                                if (TextUtils.isEmpty(failMessage)) {
                                    SlsEventLogger.stop("start_h5_resource_down").state(1)
                                            .put("size", String.valueOf(fileSize / 1024))
                                            .put("connectTime", String.valueOf(connectTime))
                                            .put("speed", String.valueOf(speed))
                                            .send();
                                } else {
                                    SlsEventLogger.stop("start_h5_resource_down").state(0)
                                            .put("size", String.valueOf(fileSize / 1024))
                                            .put("connectTime", String.valueOf(connectTime))
                                            .put("speed", String.valueOf(speed))
                                            .errorType("E1")
                                            .errorCode("E100000001")
                                            .errorMsg(StringUtils.null2Length0(failMessage))
                                            .send();
                                }
                            }

                            @Override
                            public void onFailed(ResourceType resType, ErrorStage errorStage, Throwable e) {
                                // State 3 is pushed first, then the stage-specific text from
                                // getFailureMessage is posted as key 14.
                                getStateSubject().onNext(3);
                                String message = getFailureMessage(errorStage);
                                AppLog.warn("update tag onFailed");
                                statusLiveData.postValue(new LiveDataKey()
                                        .setKey(14)
                                        .setValue(message));
                            }

                            @Override
                            public void onSuccess(ResourceType type) {
                                getStateSubject().onNext(2);
                                statusLiveData.postValue(new LiveDataKey()
                                        .setKey(16));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }, this::onDownloadError);
    }

    /**
     * Handles errors from building the bean list itself. It sends the same state 3 and key 14 as
     * onFailed, but with the generic download-failed text.
     */
    private void onDownloadError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        getStateSubject().onNext(3);
        String message = StringUtils.getString(com.fendadex.obberen.pad.R.string.download_resource_failed);
        AppLog.warn("update tag onFailed");
        statusLiveData.postValue(new LiveDataKey()
                .setKey(14)
                .setValue(message));
    }

    /**
     * Maps each listed ErrorStage to its own string resource. Any other stage, including null,
     * falls through to the generic failure text.
     */
    private String getFailureMessage(ErrorStage errorStage) {
        if (errorStage == ErrorStage.INIT) {
            return StringUtils.getString(com.fendadex.obberen.pad.R.string.download_resource_init_failed);
        } else if (errorStage == ErrorStage.ZIP) {
            return StringUtils.getString(com.fendadex.obberen.pad.R.string.download_resource_zip_failed);
        } else if (errorStage == ErrorStage.STORAGE) {
            return StringUtils.getString(com.fendadex.obberen.pad.R.string.download_resource_save_failed);
        } else if (errorStage == ErrorStage.RESOURCE) {
            return StringUtils.getString(com.fendadex.obberen.pad.R.string.download_resource_manager_failed);
        } else if (errorStage == ErrorStage.ZIP_MD5) {
            return StringUtils.getString(com.fendadex.obberen.pad.R.string.download_resource_md5_failed);
        } else {
            return StringUtils.getString(com.fendadex.obberen.pad.R.string.download_resource_failed);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops downloads through CourseManager once the model is cleared, so callbacks are not
        // left posting after it is cleared.
        CourseManager.getInstance().cancelAllTasks();
    }

    public MutableLiveData<LiveDataKey> getStatusLiveData() {
        // Created on the first call and seeded with null. Later calls return the same instance.
        if (statusLiveData == null) {
            statusLiveData = new MutableLiveData<>();
            statusLiveData.setValue(null);
        }
        return statusLiveData;
    }
}
