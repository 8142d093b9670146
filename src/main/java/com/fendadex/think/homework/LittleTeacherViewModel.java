/*
 * Fetches data for the video feature and publishes it through four LiveData fields. Two calls look
 * up agreement records by fixed names and post their file URLs. One loads the detail bean, and one
 * sends video metadata and posts failures to uploadError. Every subscription uses AutoDispose with
 * this view model as its scope. Results use postValue, so a value set before the main thread runs
 * can be replaced by a later one.
 */
package com.fendadex.think.homework;

import androidx.lifecycle.MutableLiveData;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.obberen.core.viewmodel.BaseViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.bean.AgreementBean;
import com.fendadex.obberen.pad.bean.LittleTeacherBean;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.ToastHelper;

public class LittleTeacherViewModel extends BaseViewModel {

    /**
     * Receives only non-null URLs. A missing fileUrl posts nothing, so observers keep any earlier
     * value.
     */
    public final MutableLiveData<String> themeAnimationUrl = new MutableLiveData<>();
    public final MutableLiveData<String> guideVideoUrl = new MutableLiveData<>();
    public final MutableLiveData<LittleTeacherBean> littleVideoDetail = new MutableLiveData<>();
    /**
     * Holds either the server message for a non-200 upload or a throwable's message, and either
     * can be null. A successful upload posts nothing.
     */
    public final MutableLiveData<String> uploadError = new MutableLiveData<>();

    /**
     * Scheduling and error handling come from RxUtils.transformer and HttpObserver's default
     * onError. Only the success path is handled here.
     */
    public void loadThemeAnimation(){
        ApiService.getInstance().getBaseApi().getAgreement(null,"\u5c0f\u8001\u5e08\u4e3b\u9898\u52a8\u753b")
                .compose(RxUtils.transformer())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<AgreementBean>() {
                    @Override
                    public void onNext(AgreementBean agreementBean) {
                        String fileUrl = agreementBean.getFileUrl();
                        if(fileUrl == null) return;
                        themeAnimationUrl.postValue(fileUrl);
                    }
                });
    }

    /**
     * Mirrors loadThemeAnimation but queries a different record name and feeds guideVideoUrl.
     */
    public void loadGuideVideo(){
        ApiService.getInstance().getBaseApi().getAgreement(null,"\u5c0f\u8001\u5e08\u5f15\u5bfc\u8bb2\u89e3\u89c6\u9891")
                .compose(RxUtils.transformer())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<AgreementBean>() {
                    @Override
                    public void onNext(AgreementBean agreementBean) {
                        String fileUrl = agreementBean.getFileUrl();
                        if(fileUrl == null) return;
                        guideVideoUrl.postValue(fileUrl);
                    }
                });
    }

    /**
     * Requests on the io scheduler and delivers on the main thread. Only a code-200 response with
     * non-null data reaches littleVideoDetail; any other response is logged and dropped.
     */
    public void loadLittleVideoDetail(String onlineWorkId,String onlineWorkHomeworkId,String onlineWorkQuestionId){
        ApiService.getInstance().getBaseApi().getLittleVideoDetail(onlineWorkId,onlineWorkHomeworkId,onlineWorkQuestionId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<HttpResponse<LittleTeacherBean>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // The base handling runs first, then the error is logged and shown to the
                        // user as a toast.
                        super.onError(throwable);
                        LogUtil.logError("homework","---getLittleVideoDetail \u9519\u8bef---"+throwable.getMessage());
                        ToastHelper.showError("\u83b7\u53d6\u6570\u636e\u51fa\u9519\u4e86\uff01\u53ef\u4ee5\u9000\u51fa\u91cd\u8bd5");
                    }

                    @Override
                    public void onNext(HttpResponse<LittleTeacherBean> littleVideoDetailBeanHttpResponse) {
                        LogUtil.debugLog("homework","---getLittleVideoDetail---"+littleVideoDetailBeanHttpResponse.toString());
                        // Non-200 codes are ignored silently here, unlike the upload call, which
                        // reports them.
                        if(littleVideoDetailBeanHttpResponse.getCode()==200){
                            if(littleVideoDetailBeanHttpResponse.getData()==null){
                                return;
                            }
                            LittleTeacherBean littleVideoDetailBean = littleVideoDetailBeanHttpResponse.getData();
                            littleVideoDetail.postValue(littleVideoDetailBean);
                        }
                    }
                });
    }

    /**
     * Sends the file details as plain string arguments. This view model does not read or transfer
     * the file itself.
     */
    public void uploadLittleVideo(String onlineWorkId,String onlineWorkHomeworkId,String onlineWorkQuestionId,String fileName,String filePath,String fileSize,String timeLength){
        ApiService.getInstance().getBaseApi().uploadLittleVideo(onlineWorkId,onlineWorkHomeworkId,onlineWorkQuestionId,fileName,filePath,fileSize,timeLength)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<HttpResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtil.logError("uploadFile","---uploadLittleVideo \u5931\u8d25---"+e.getMessage());
                        uploadError.postValue(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResponse httpResponse) {
                        if(httpResponse.getCode()!=200){
                            uploadError.postValue(httpResponse.getMsg());
                        }
                    }
                });
    }

}
