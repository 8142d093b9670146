package com.fendadex.obberen.pad.api;

import io.reactivex.Observable;
import io.reactivex.Single;

import com.google.gson.JsonObject;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.obberen.pad.api.annotation.RetryControl;
import com.fendadex.obberen.pad.bean.GoOverAnswerResultBean;
import com.fendadex.obberen.pad.bean.RefreshAuthBean;
import com.fendadex.obberen.pad.bean.request.CourseRemind;
import com.fendadex.obberen.pad.bean.request.GoOverBean;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Paths are relative, so the host comes from whatever builds this interface. The review, token and
 * course calls return an Observable; the two Abtest calls return a Single.
 */
public interface ApiService2 {

    /**
     * 完成复核
     */
    @FormUrlEncoded
    @POST("api_index.php/index/review/setReviewFinish")
    Observable<HttpResponse<GoOverAnswerResultBean>> setReviewFinish(@Field("subjectId") int subjectId);

    /**
     * 提交复核结果
     */
    @RetryControl(needRetry = false)
    @POST("api_index.php/index/review/setAnswer")
    Observable<HttpResponse<GoOverAnswerResultBean>> submitAnswer(@Body GoOverBean bean);


    /**
     * 刷新 token
     */
    @POST("route_student/token/refresh")
    Observable<HttpResponse<RefreshAuthBean>> refreshToken();

    /**
     * 获取当前课程的剩余时间
     */
    @POST("api_index.php/magic/user/courseRemain")
    Observable<HttpResponse<CourseRemind>> getCheckDeviceApi();

    /**
     * 获取开关情况
     */
    @POST("api_index.php/student/Abtest/getUserModulesStatus")
    Single<HttpResponse<JsonObject>> getUserModulesStatus();

    /**
     * 更新激活状态
     */
    @FormUrlEncoded
    @POST("api_index.php/student/Abtest/updateActivationStatus")
    Single<HttpResponse<JsonObject>> updateActivationStatus(@Field("code") String code);
}
