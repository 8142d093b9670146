/*
 * Declares the AIC microservice backend calls as Retrofit endpoints that return RxJava
 * Observables, covering evaluation, homework, login and account, version update, live class and
 * frame upload. Every method is a POST: the body bean becomes the request body, and the reply is
 * mapped into the declared type. That type is mostly the HttpResponse envelope, but wechatLogin
 * uses HttpSourceResponse and getAppConfig returns a bare JsonObject that the caller must unwrap
 * itself. ApiService builds this client from service type 12, the AIC gateway host. Paths with a
 * leading slash resolve from that host's root, while getAppConfig and frameDataFinish, which have
 * none, are appended to the base URL path.
 */
package com.fendadex.obberen.pad.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.obberen.pad.bean.AnswerQuestionBean;
import com.fendadex.obberen.pad.bean.Captcha;
import com.fendadex.obberen.pad.bean.EditInfoBean;
import com.fendadex.obberen.pad.bean.GoClassBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;
import com.fendadex.obberen.pad.bean.HttpSourceResponse;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.SendCodeBean;
import com.fendadex.obberen.pad.bean.SetAnswerImgBean;
import com.fendadex.obberen.pad.bean.SetEvaluationImgBean;
import com.fendadex.obberen.pad.bean.UpdateBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.VerificationCodeRequestBean;
import com.fendadex.obberen.pad.bean.VerificationCodeResponseBean;
import com.fendadex.obberen.pad.bean.WechatLoginAicBean;
import com.fendadex.obberen.pad.bean.WxBindInfoBean;
import com.fendadex.obberen.pad.bean.request.RecordingFinishBean;
import com.fendadex.obberen.pad.bean.request.RequestAppConfig;
import com.fendadex.obberen.pad.bean.request.RequestChineseEvaluationDetail;
import com.fendadex.obberen.pad.bean.request.RequestCourseWareNet;
import com.fendadex.obberen.pad.bean.request.RequestEvaluationChineseAnswer;
import com.fendadex.obberen.pad.bean.request.RequestGoClass;
import com.fendadex.obberen.pad.bean.request.RequestGradeEvaluationLogList;
import com.fendadex.obberen.pad.bean.request.RequestHomeWorkDetail;
import com.fendadex.obberen.pad.bean.request.RequestHomeworkResult;
import com.fendadex.obberen.pad.bean.request.RequestIncDownload;
import com.fendadex.obberen.pad.bean.request.RequestPassword;
import com.fendadex.obberen.pad.bean.request.RequestVersionUpdate;
import com.fendadex.obberen.pad.bean.request.RequestWxBind;
import com.fendadex.obberen.pad.api.annotation.RetryControl;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 统一的微服务后台
 */
public interface AicApi {


    /**
     * 获取课程详情（评测）
     *
     * @param bean RequestChineseEvaluationDetail
     * @return HttpResponse<JsonObject>
     */
    @POST("/api/aic-evaluation/open-api/v1/evaluation/center/getChineseEvaluationDetail")
    Observable<HttpResponse<JsonObject>> getChineseEvaluationDetail(@Body RequestChineseEvaluationDetail bean);

    /**
     * 获取评测状态列表
     *
     * @param requestBean RequestGradeEvaluationLogList
     * @return HttpResponse<JsonArray>
     */
    @POST("/api/aic-evaluation/open-api/v1/evaluation_log/student/gradeEvaluationLogList")
    Observable<HttpResponse<JsonArray>> getGradeEvaluationLogList(@Body RequestGradeEvaluationLogList requestBean);

    /**
     * 获取最新版本
     */
    @POST("/api/aic-config/client-api/v1/version-update/getNewVid")
    Observable<HttpResponse<UpdateBean>> getNewVid(@Body RequestVersionUpdate bean);

    /**
     * 微信登录
     */
    @POST("/api/aic-student/client-api/login/wechatLogin")
    Observable<HttpSourceResponse<UserBean>> wechatLogin(@Body WechatLoginAicBean bean);

    /**
     * Sends no body, and the raw HttpResponse leaves the data payload untyped, so callers can read
     * the envelope but get no typed data.
     */
    @POST("/api/aic-student/client-api/user/wechatUnBind")
    Observable<HttpResponse> unbindWechat();


    /**
     * 返回一份app config
     */
    @POST("api/aic-config/open-api/appConfig")
    Observable<JsonObject> getAppConfig(@Body RequestAppConfig requestAppConfig);


    /**
     * Despite the method name, this posts to setUserOnlineWorkStatus, so calling it sets a
     * homework status on the server; the reply data is mapped to HomeworkResultBean.
     */
    @POST("/api/aic-homework/open-api/v1/online-work/setUserOnlineWorkStatus")
    Observable<HttpResponse<HomeworkResultBean>> requestHomeworkResult(@Body RequestHomeworkResult bean);

    /**
     * 上传中文评测的答案
     */
    @POST("/api/aic-evaluation/open-api/v1/evaluation_answer/student/setEvaluationChineseAnswer")
    Observable<HttpResponse<JsonElement>> setChineseEvaluationAnswer(@Body RequestEvaluationChineseAnswer answer);

    /**
     * 发送验证码
     */
    @POST("/api/aic-student/client-api/login/sendCode")
    Observable<HttpResponse<VerificationCodeResponseBean>> sendVerificationCode(@Body VerificationCodeRequestBean requestBean);

    /**
     * Pairs with FrameUploadApi.uploadFrame: both clients are built on service type 12 and sit
     * under the same frame-data path, this one ending in finish. The data is typed only as Object.
     */
    @POST("api/rxd-server/v1/video/frame-data/finish")
    Observable<HttpResponse<Object>> frameDataFinish(@Body RecordingFinishBean bean);

    /**
     * 发送验证码
     */
    @POST("/api/aic-student/client-api/login/sendCode")
    Observable<HttpResponse<Captcha>> sendCode(@Body SendCodeBean codeBean);

    /**
     * Posts RequestWxBind to the changeWechat path and maps the reply to WxBindInfoBean; removing
     * a binding goes through unbindWechat instead, which takes no body.
     */
    @POST("/api/aic-student/client-api/user/changeWechat")
    Observable<HttpResponse<WxBindInfoBean>> bindWechat(@Body RequestWxBind wxBind);

    /**
     * Shares RequestPassword with resetPassword. The two differ in path, this one in the user
     * service and resetPassword in the login service, and both map the reply to UserBean.
     */
    @POST("/api/aic-student/client-api/user/changePassword")
    Observable<HttpResponse<UserBean>> changePassword(@Body RequestPassword bean);

    /**
     * Goes to the same version-update service as getNewVid, but leaves the reply as a JsonObject
     * for the caller to read.
     */
    @POST("/api/aic-config/client-api/v1/version-update/setIncDownload")
    Observable<HttpResponse<JsonObject>> setIncDownload(@Body RequestIncDownload bean);

    /**
     * Like unbindWechat, this returns a raw HttpResponse, so only the envelope is typed.
     */
    @POST("/api/aic-student/client-api/user/editInfo")
    Observable<HttpResponse> editInfo(@Body EditInfoBean infoBean);

    /**
     * Homework answer images go to the homework service. Evaluation images use
     * setChineseEvaluationImage, whose path also ends in setAnswerImg but lives under the
     * evaluation service.
     */
    @POST("/api/aic-homework/open-api/v1/online-work/setAnswerImg")
    Observable<HttpResponse<JsonElement>> setAnswerImg(@Body SetAnswerImgBean bean);

    /**
     * Uses the same online-work path prefix as submitAnswer and setAnswerImg; the detail is
     * selected by RequestHomeWorkDetail.
     */
    @POST("/api/aic-homework/open-api/v1/online-work/onlineWorkDetail")
    Observable<HttpResponse<HomeWorkDetailBean>> getHomeWorkDetail(@Body RequestHomeWorkDetail bean);

    /**
     * Lives in the live service under the same live/student path as coursewareNet, which fetches
     * the latest socket for a class.
     */
    @POST("/api/aic-live/v1/live/student/goClass")
    Observable<HttpResponse<GoClassBean>> goClass(@Body RequestGoClass bean);

    /**
     * 获取用户信息
     */
    @POST("/api/aic-student/client-api/user/info")
    Observable<HttpResponse<MyInfoBean>> getUserInfo();

    /**
     * 获取当前课节最新的 socket 信息
     *
     * @param net RequestCourseWareNet
     * @return HttpResponse<JsonObject>
     */
    @POST("/api/aic-live/v1/live/student/studentGetClassLatestSocket")
    Observable<HttpResponse<JsonObject>> coursewareNet(@Body RequestCourseWareNet net);


    /**
     * 答题卡数据上传，请求失败时不重试
     *
     * @param answerQuestionBean AnswerQuestionBean
     * @return Observable<HttpResponse<JsonObject>>
     */
    @RetryControl(needRetry = false)
    @POST("/api/aic-homework/open-api/v1/online-work/answerQuestion")
    Observable<HttpResponse<JsonObject>> submitAnswer(@Body AnswerQuestionBean answerQuestionBean);


    /**
     * 评测图片上传
     *
     * @param setEvaluationImgBean SetEvaluationImgBean
     * @return Observable<HttpResponse<JsonObject>>
     */
    @POST("/api/aic-evaluation/open-api/v1/evaluation_answer/student/setAnswerImg")
    Observable<HttpResponse<JsonObject>> setChineseEvaluationImage(@Body SetEvaluationImgBean setEvaluationImgBean);


    /**
     * 忘记密码: reset by SMS code (one of the signed login paths).
     */
    @POST("/api/aic-student/client-api/login/forgotPassword")
    Observable<HttpResponse<UserBean>> resetPassword(@Body RequestPassword bean);

}
