/*
 * ViewModel for the comment-video screen. It runs two network calls on the IO scheduler and posts
 * their results on the main thread through one shared LiveData of LiveDataKey. Key 10 carries the
 * LittleTeacherBean loaded by loadLittleTeacher, and key 20 carries a boolean that says whether
 * submitRating succeeded. Both result handlers write into a field that only getLiveData creates,
 * so getLiveData must have been called before either response arrives. Both subscriptions are
 * bound with AutoDispose to this ViewModel.
 */
package com.fendadex.think.homework.litteteacher;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.LittleTeacherBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.LiveDataKey;

/**
 * Title: 小老师点评视频查看-ViewModel
 */
public class LittleTeacherModel extends LoadingViewModel {

    /**
     * Created lazily in getLiveData and shared by both requests, so observers tell the results
     * apart by key.
     */
    private MutableLiveData<LiveDataKey> liveData;

    /**
     * 处理提交结果
     */
    private void handleSubmitResponse(HttpResponse response) throws Exception {
        // Any response code other than 200 gives false, and the screen then keeps its unread
        // marker.
        liveData.setValue(new LiveDataKey().setKey(20)
                .setData(response.getCode() == 200));
    }

    private void handleError(Throwable throwable) throws Exception {
        // The stack trace is printed only when KLConfigs reports a debug build; in every build the
        // observer receives false.
        if (KLConfigs.isDebug()) {
            throwable.printStackTrace();
        }
        liveData.setValue(new LiveDataKey().setKey(20).setData(false));
    }

    /**
     * 加载点评视频详情
     */
    public void loadLittleTeacher(String key) {
        // The logged-in user's uid is sent together with the record key.
        String uid = RouterServices.getLoginService().getUid();
        ApiService.getInstance().getBaseApi()
                .getLittleTeacherDetail(uid, key)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<LittleTeacherBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<LittleTeacherBean> response) {
                        LittleTeacherBean data = response.getData();
                        // The data may be null; the activity's observer ignores a key-10 value
                        // that has no data.
                        liveData.setValue(new LiveDataKey().setKey(10).setData(data));
                    }
                });
    }

    /**
     * Called when the comment voice note finishes playing while it is still labelled unread.
     * Success and failure both arrive as key 20, because errors are routed to handleError, which
     * emits false.
     */
    public void submitRating(int commentId) {
        ApiService.getInstance().getBaseApi().markCommentRead(commentId, 2)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(response -> handleSubmitResponse(response),
                        throwable -> handleError(throwable));
    }

    public MutableLiveData<LiveDataKey> getLiveData() {
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            // Seeds the LiveData with null so that a new observer first receives null, which
            // onDataChanged in the activity skips.
            liveData.setValue(null);
        }
        return liveData;
    }
}
