/*
 * Submits user feedback, optionally with uploaded images and app logs, and loads a feedback's
 * details. Images go through the upload utility reached at the router path /mainpage/upload_util,
 * which yields file IDs, and joinIds turns those into a comma list for the feedback API.
 * submitFeedbackWithLogs chains image upload, feedback creation and an optional log upload,
 * reporting true or false on the caller's Subject. uploadAndSubmitFeedback takes the shorter
 * upload-then-submit path. Results reach the main thread through ResponseObservers, which get the
 * view model held here.
 */
package com.fendadex.obberen.pad.controller;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.core.viewmodel.BaseViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.FeedbackDetailBean;
import com.fendadex.obberen.pad.bean.FeedbackResultBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class FeedbackController {
    /**
     * Passed to every ResponseObservers call; whether it is a LoadingViewModel decides which
     * observer type is built.
     */
    private BaseViewModel viewModel;

    public FeedbackController(BaseViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Feedback option label plus a selection flag, passed between components as a Parcelable.
     */
    public static class FeedbackTag implements Parcelable {
        private String dsc;
        public boolean isSelected;

        public String getDsc() {
            return dsc;
        }

        public FeedbackTag() {
        }

        public void setDsc(String dsc) {
            this.dsc = dsc;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        @Override
        public String toString() {
            return "FeedbackTag{" +
                    "dsc='" + dsc + '\'' +
                    ", isSelected=" + isSelected +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here, text then selection byte, must match the read order in the
            // Parcel constructor below.
            dest.writeString(this.dsc);
            dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        }

        public FeedbackTag(String dsc) {
            this.dsc = dsc;
        }

        protected FeedbackTag(Parcel in) {
            this.dsc = in.readString();
            // Any nonzero byte reads back as selected.
            this.isSelected = in.readByte() != 0;
        }

        public static final Parcelable.Creator<FeedbackTag> CREATOR = new Parcelable.Creator<FeedbackTag>() {
            @Override
            public FeedbackTag createFromParcel(Parcel source) {
                return new FeedbackTag(source);
            }

            @Override
            public FeedbackTag[] newArray(int size) {
                return new FeedbackTag[size];
            }
        };
    }

    /**
     * Feedback endpoint used by uploadAndSubmitFeedback; it sends the type, the description and
     * the image IDs joined by joinIds.
     */
    private ObservableSource submitFeedback(int feedbackType, String feedbackDsc, List<Integer> imageIds) throws Exception {
        return ApiService.getInstance().getBaseApi()
                .submitFeedback(feedbackType, feedbackDsc, joinIds(imageIds));
    }

    /**
     * Calls createFeedback, sending uploadLogs as 1 or 0 and both ID lists as comma strings; the
     * boxed attendClass is passed through as given.
     */
    private ObservableSource<HttpResponse<FeedbackResultBean>> submitFeedbackDetail(String feedbackDsc, int type, List<Integer> planFileIds, boolean uploadLogs,
                                   Integer attendClass, String attendClassDsc, List<Integer> uploadFileIds) throws Exception {
        return ApiService.getInstance().getBaseApi()
                .createFeedback(feedbackDsc, type, joinIds(planFileIds), uploadLogs ? 1 : 0, joinIds(uploadFileIds),
                        attendClass, attendClassDsc);
    }

    /**
     * Joins IDs with commas and no trailing separator, so [3, 7, 9] gives "3,7,9" and [5] gives
     * "5"; a null or empty list gives an empty string.
     */
    private String joinIds(List<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                builder.append(ids.get(i));
                if (i != ids.size() - 1) {
                    builder.append(",");
                }
            }
            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * 上传图片后提交反馈，结果为反馈ID
     */
    private Observable<String> uploadFeedbackImages(String feedbackDsc, int type,
                                           List<Integer> planFileIds,
                                           boolean isUploadLog,
                                           List<File> imageFiles,
                                           Integer attendClass,
                                           String attendClassDsc,
                                           io.reactivex.subjects.Subject<String> errorHandler) {
        // Each file is stored under app/student/feedback/ with a name built from the login UID,
        // the file index and the current time, so the first image for UID 42 becomes
        // 42_0_<millis>.jpeg.
        return ((RouterService.IUploadUtil) ARouter.getInstance()
                .build("/mainpage/upload_util")
                .navigation())
                .uploadFiles(imageFiles,
                        "app/student/feedback/",
                        (originName, index) -> String.format("%s_%d_%d.jpeg",
                                "" + RouterServices.getLoginService().getUid(),
                                index,
                                System.currentTimeMillis()))
                .onErrorResumeNext(e -> {
                    // On upload failure the error is logged, a user-facing message is pushed to
                    // errorHandler and the stream completes empty. The later flatMap and map
                    // therefore never run, so no feedback is created and no feedback ID is
                    // emitted.
                    e.printStackTrace();
                    LogUtil.logNativeError("图片上传失败", e);
                    errorHandler.onNext("啊哦~图片上传失败了，请重新上传！");
                    return Observable.empty();
                })
                .flatMap((List<Integer> uploadFileIds) -> submitFeedbackDetail(feedbackDsc, type, planFileIds, isUploadLog,
                        attendClass, attendClassDsc, uploadFileIds))
                .map(feedbackResultHttpResponse ->
                        String.valueOf(feedbackResultHttpResponse.getData().getFeedbackId()));
    }

    /**
     * Creates the feedback first, then uploads logs if isUploadLog is set. subscribe gets true
     * once the chain emits and false on an error. If image upload fails, only errorHandler is
     * told, because the chain completes without a value.
     */
    public void submitFeedbackWithLogs(Context context,
                                       String feedbackDsc, int type,
                                       List<Integer> planFileIds,
                                       boolean isUploadLog,
                                       List<File> imageFiles,
                                       Integer attendClass,
                                       String attendClassDsc,
                                       io.reactivex.subjects.Subject<Boolean> subscribe,
                                       io.reactivex.subjects.Subject<String> errorHandler) {
        uploadFeedbackImages(feedbackDsc, type, planFileIds, isUploadLog, imageFiles, attendClass, attendClassDsc,
                errorHandler)
                .flatMap((String feedbackId) -> {
                    // Without a log upload, the feedback ID is replaced by an empty string so the
                    // success callback still fires.
                    if (!isUploadLog) {
                        return Observable.just("");
                    }

                    RouterService.IUploadUtil helper = ((RouterService.IUploadUtil) ARouter.getInstance()
                            .build("/mainpage/upload_util")
                            .navigation());
                    // A failed log upload does not fail the feedback: this feedback's log status
                    // is set to "2" and an empty string is emitted instead. If that update call
                    // itself fails, the error reaches handleError.
                    return helper.createUploader(context)
                            .onErrorResumeNext(e -> {
                                // Stack traces are printed only in debug builds.
                                // LogUtil.logNativeError records the error in every build.
                                if (KLConfigs.isDebug()) {
                                    e.printStackTrace();
                                }

                                LogUtil.logNativeError("日志上传失败", e);
                                // 日志上传失败时更新该反馈的日志状态
                                return ApiService.getInstance().getBaseApi().updateLogStatus(feedbackId, "2")
                                        .flatMap(i -> Observable.just(""));
                            });
                })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(ResponseObservers.toCallbackObserver(new ResponseObservers.ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // Any emitted value counts as success, including the empty string from the
                        // log-failure path.
                        subscribe.onNext(true);
                    }

                    @Override
                    public boolean handleError(Throwable e) {
                        // False is reported before delegating; the base ResponseCallback returns
                        // false, so the observer is told the error was not handled.
                        subscribe.onNext(false);
                        return super.handleError(e);
                    }
                }, viewModel));
    }

    /**
     * Uploads the files and submits them through submitFeedback. No error hook is attached to the
     * upload here, so an upload error goes straight to the observer's error path.
     */
    public void uploadAndSubmitFeedback(int feedbackType, String feedbackDsc, List<File> files,
                                        io.reactivex.subjects.Subject<Boolean> subscribe) {
        ((RouterService.IUploadUtil) ARouter.getInstance()
                .build("/mainpage/upload_util")
                .navigation())
                .uploadFiles(files,
                        "app/student/feedback/",
                        (originName, index) -> String.format(Locale.getDefault(), "%s_%d_%d.jpeg",
                                RouterServices.getLoginService().getUid(),
                                index,
                                System.currentTimeMillis()))
                .flatMap((List<Integer> fileIds) -> submitFeedback(feedbackType, feedbackDsc, fileIds))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(ResponseObservers.toCallbackObserver(new ResponseObservers.ResponseCallback<HttpResponse<JsonObject>>() {
                    @Override
                    public void onSuccess(HttpResponse<JsonObject> response) {
                        // The response body is not read; any emitted response counts as success.
                        subscribe.onNext(true);
                    }

                    @Override
                    public boolean handleError(Throwable e) {
                        subscribe.onNext(false);
                        return super.handleError(e);
                    }
                }, viewModel));
    }

    /**
     * toLiveDataObserver calls LiveData.setValue, which is only allowed on the main thread, so
     * keep the RxSchedulers.mainThread() step before subscribing.
     */
    public void loadFeedbackDetail(int feedbackId, MutableLiveData<FeedbackDetailBean> feedbackDetailLiveData) {
        // The payload is unwrapped before delivery; unlike the other requests in this class, the
        // chain has no subscribeOn step.
        ApiService.getInstance().getBaseApi()
                .getFeedbackDetail(feedbackId)
                .map(HttpResponse::getData)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(ResponseObservers.toLiveDataObserver(feedbackDetailLiveData, viewModel));
    }
}
