/*
 * Declares the student client's HTTP endpoints as a Retrofit service interface: each method maps
 * to one request, and its RxJava Observable sends that request only when subscribed. Most calls
 * return the server's HttpResponse wrapper around a typed bean or raw Gson tree; a few are parsed
 * straight into a bean, a JsonObject or a status-only Response<Void>. Parameters travel as query
 * strings, form fields, field maps or a serialized @Body object, and postJson lets the caller
 * supply both the path and extra headers. Several submitting calls carry RetryControl(needRetry =
 * false). Some paths are shared by more than one method with different argument or result types.
 */
package com.fendadex.obberen.pad.api;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.obberen.pad.api.annotation.RetryControl;
import com.fendadex.obberen.pad.bean.ADBean;
import com.fendadex.obberen.pad.bean.AgreementBean;
import com.fendadex.obberen.pad.bean.AliLogToken;
import com.fendadex.obberen.pad.bean.AliToken;
import com.fendadex.obberen.pad.bean.AnswerCarnieDailyImgBean;
import com.fendadex.obberen.pad.bean.AnswerCarnieQuestionImgBean;
import com.fendadex.obberen.pad.bean.AnswerChallengeQuestionBean;
import com.fendadex.obberen.pad.bean.BaseJsonBean;
import com.fendadex.obberen.pad.bean.CarnieDailyQuestionBean;
import com.fendadex.obberen.pad.bean.CarnieQuestionBean;
import com.fendadex.obberen.pad.bean.ChallengeFinishBean;
import com.fendadex.obberen.pad.bean.ChangeAvatarBean;
import com.fendadex.obberen.pad.bean.ChapterLevelBean;
import com.fendadex.obberen.pad.bean.ClassNotifySettingBean;
import com.fendadex.obberen.pad.bean.CorrectBean;
import com.fendadex.obberen.pad.bean.CourseCalendarBean;
import com.fendadex.obberen.pad.bean.CourseDemoBean;
import com.fendadex.obberen.pad.bean.CourseDetailBean;
import com.fendadex.obberen.pad.bean.CourseDimensionBean;
import com.fendadex.obberen.pad.bean.CoursePreviewBean;
import com.fendadex.obberen.pad.bean.CourseReportBean;
import com.fendadex.obberen.pad.bean.ElfConfig;
import com.fendadex.obberen.pad.bean.EvaluationGuideBean;
import com.fendadex.obberen.pad.bean.FeedbackAndSuggestBean;
import com.fendadex.obberen.pad.bean.FeedbackDetailBean;
import com.fendadex.obberen.pad.bean.FeedbackListBean;
import com.fendadex.obberen.pad.bean.FeedbackResultBean;
import com.fendadex.obberen.pad.bean.GetUserIsSubscribe;
import com.fendadex.obberen.pad.bean.GoOverAnswerResultBean;
import com.fendadex.obberen.pad.bean.HomeworkCarnieResultBean;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;
import com.fendadex.obberen.pad.bean.LittleTeacherBean;
import com.fendadex.obberen.pad.bean.LiveScoreInfoBean;
import com.fendadex.obberen.pad.bean.MakeUpMissLessonTypeBean;
import com.fendadex.obberen.pad.bean.MissCourseWrapperBean;
import com.fendadex.obberen.pad.bean.OssConfigBean;
import com.fendadex.obberen.pad.bean.OssNotifySaveBean;
import com.fendadex.obberen.pad.bean.OssSignatureBean;
import com.fendadex.obberen.pad.bean.PerviewCourseBean;
import com.fendadex.obberen.pad.bean.PhoneAreaBean;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.fendadex.obberen.pad.bean.ReportMedalDataBean;
import com.fendadex.obberen.pad.bean.ReportStageBean;
import com.fendadex.obberen.pad.bean.ReportTopicDataBean;
import com.fendadex.obberen.pad.bean.Robot;
import com.fendadex.obberen.pad.bean.RobotRequest;
import com.fendadex.obberen.pad.bean.ScoreDataDataWrapperBean;
import com.fendadex.obberen.pad.bean.ScreenshotBean;
import com.fendadex.obberen.pad.bean.SetAnswerChallengeImgBean;
import com.fendadex.obberen.pad.bean.SetEvaluationAnswerBean;
import com.fendadex.obberen.pad.bean.SetEvaluationImgBean;
import com.fendadex.obberen.pad.bean.SetRecordBean;
import com.fendadex.obberen.pad.bean.TeamDetailBean;
import com.fendadex.obberen.pad.bean.TopicStateBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.WxBindInfoBean;
import com.fendadex.obberen.pad.bean.request.GoOverBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

public interface StudentApi {

    /**
     * Sends a GET whose only parameter is appended as a query string. For example, sizeType 2
     * requests "api_index.php/index/publics/appInit?sizeType=2". Because the parameter is a
     * primitive int, it is always present.
     */
    @GET("api_index.php/index/publics/appInit")
    Observable<HttpResponse<ADBean>> getAdData(@Query("sizeType") int sizeType);

    @POST("api_index.php/index/publics/countryPrefixList")
    Observable<HttpResponse<List<PhoneAreaBean>>> getCountryPrefixList();

    /**
     * 注册账号
     */
    @FormUrlEncoded
    @Headers("DEVICE_TYPE:ApadStudent")
    @POST("api_index.php/index/account/register")
    Observable<UserBean> register(@Header("DEVICEID") String deviceId, @Field("mobile") String mobile,
                         @Field("areaCode") int areaCode, @Field("source") String source,
                         @Field("smsCode") int smsCode);

    /**
     * 获取上课提醒配置
     */
    @POST("api_index.php/student/parent_center/getGoClassRemindConfig")
    @FormUrlEncoded
    Observable<HttpResponse<ClassNotifySettingBean>> getClassNotifySetting(@Field("userId") int userId);

    /**
     * 获取小精灵配置信息
     */
    @POST("api_index.php/student/parent_center/getSpriteConfig")
    @FormUrlEncoded
    Observable<HttpResponse<ElfConfig>> getElfConfig(@Field("userId") int userId, @Field
            ("version") int version);

    /**
     * 设置小精灵配置信息
     */
    @POST("api_index.php/student/parent_center/setSpriteConfig")
    Observable<HttpResponse<ElfConfig>> saveElfConfig(@Body ElfConfig elfConfig);

    /**
     * 设置小精灵场景时间
     * @param type 类型
     * @param sceneId 场景id
     */
    @POST("api_index.php/sprite/index/setSceneTime")
    @FormUrlEncoded
    Observable<JsonObject> updateCourseState(@Field("type") int type, @Field("sceneId") int sceneId);


    /**
     * 设置上课提醒配置
     */
    @POST("api_index.php/student/parent_center/setGoClassRemindConfig")
    @FormUrlEncoded
    Observable<Response<Void>> saveClassNotifySetting(@Field("userId") int userId, @Field
            ("switch") int switchFlag, @Field("config") int config);

    /**
     * 获取某月的课程列表
     */
    @POST("api_index.php/student/parent_center/monthCourseList")
    @FormUrlEncoded
    Observable<HttpResponse<CourseCalendarBean>> getCourseCalendar(@Field("userId") int userId, @Field
            ("year") int year, @Field("month") int month);

    //region 课堂演示
    @POST("api_index.php/index/course_content/contentList")
    Observable<HttpResponse<CourseDemoBean>> getEvaluationList();

    /**
     * 获取课程内容信息.
     */
    @FormUrlEncoded
    @POST("api_index.php/index/course_content/contentDetail")
    Observable<HttpResponse<PerviewCourseBean>> getCoursePreview(@Field("id") long
                                                                                 previewCourseId);
    //endregion

    //region 评估
    /**
     * 获取评估指引数据.
     */
    @FormUrlEncoded
    @POST("api_index.php/index/evaluation_center/getGuide")
    Observable<HttpResponse<EvaluationGuideBean>> getEvaluationGuide(@Field("evaId") int evaId,
                                                                              @Field("userId") int userId);

    /**
     * 设置评估当前第几题回答时间.
     */
    @FormUrlEncoded
    @POST("/api_index.php/index/evaluation_center/setAnswerTime")
    Observable<HttpResponse<JsonElement>> setEvaluationAnswerTime(@Field("evaId") int evaId,
                                                                           @Field("userId") String userId, @Field("questionIndex") int questionIndex);

    /**
     * 提交评估答案.
     */
    @RetryControl(needRetry = false)
    @POST("api_index.php/index/evaluation_center/setevaluationanswer")
    Observable<HttpResponse<JsonElement>> setEvaluationAnswer(@Body SetEvaluationAnswerBean setEvaluationAnswerBean);

    /**
     * 重置评估.
     */
    @RetryControl(needRetry = false)
    @FormUrlEncoded
    @POST("api_index.php/index/evaluation_center/resetEvaluation")
    Observable<HttpResponse<JsonElement>> resetEvaluation(@Field("userId") String userId, @Field("evaId") String evaId);

    /**
     * 提交评估答题图片.
     */
    @POST("/api_index.php/index/evaluation_center/setAnswerImg")
    Observable<HttpResponse<JsonElement>> setEvaluationImage(@Body SetEvaluationImgBean setEvaluationImgBean);

    /**
     * 拉取评估答题详情.
     */
    @GET("api_index.php/student/evaluate/pullDetail")
    Observable<TopicStateBean> pullEvaluationDetail(@Query("studentId") String studentId,
                                           @Query("evaluationId") int evaluationId);

    /**
     * Has the same form shape (userId as a String, evaId as an int) and the same ReportDataBean
     * result as getGradeEvaluationDetail below. Only the path differs, so the caller's choice of
     * method picks the report kind. Other endpoints in this interface take userId as an int, so
     * the two are not interchangeable without conversion.
     */
    @POST("api_index.php/index/evaluation_center/getPhaseEvaluationDetail")
    @FormUrlEncoded
    Observable<HttpResponse<ReportDataBean>> getReportData(@Field("userId") String
                                                                                userId, @Field("evaId") int evaId);

    /**
     * 获取年级评估报告
     */
    @POST("api_index.php/index/evaluation_center/getGradeEvaluationDetail")
    @FormUrlEncoded
    Observable<HttpResponse<ReportDataBean>> getGradeEvaluationDetail(@Field("userId") String
                                                                                userId, @Field("evaId") int evaId);
    /**
     * 获取阶段测评报告
     */
    @POST("api_index.php/index/evaluation_center/getStageEvaluationDetail")
    @FormUrlEncoded
    Observable<HttpResponse<ReportStageBean>> getStageEvaluationDetail(@Field("userId") String
                                                                                 userId, @Field("evaId") int evaId);

    /**
     * 获取专题评估报告
     */
    @POST("api_index.php/index/evaluation_center/getSubjectEvaluationDetail")
    @FormUrlEncoded
    Observable<HttpResponse<ReportTopicDataBean>> getReportTopicData(@Field("userId") String
                                                                                       userId, @Field("evaId") int evaId);

    /**
     * 获取毕业评估报告
     */
    @POST("api_index.php/index/evaluation_center/getGraduateEvaluationDetail")
    @FormUrlEncoded
    Observable<HttpResponse<ReportCampDataBean>> getGraduateEvaluationDetail(@Field
                                                                                       ("userId") String userId, @Field("evaId") int evaId, @Field
                                                                                       ("recordCid") int recordCid, @Field("campId") int campId);

    /**
     * 获取直播毕业评估报告
     */
    @POST("api_index.php/index/evaluation_center/getLiveGraduateEvaluationDetail")
    @FormUrlEncoded
    Observable<HttpResponse<ReportCampDataBean>> getLiveGraduateEvaluationDetail(@Field
                                                                                           ("userId") String userId, @Field("evaId") int evaId);

    /**
     * 更新阶段末测评退出后生成的快照图
     *
     * @param evaId 测评ID
     */
    @POST("/api_index.php/index/evaluation_center/updateStageEvaExitSnap")
    @FormUrlEncoded
    Observable<HttpResponse<JsonElement>> getStageEvaluationResult(@Field("evaId") int evaId);
    //endregion

    /**
     * 获取用户是否订阅.
     */
    @POST("api_index.php/index/record/getUserIsSubscribe")
    Observable<HttpResponse<GetUserIsSubscribe>> getUserIsSubscribe();


    //region 小老师
    /**
     * 获取小老师详情
     */
    @POST("/api_index.php/student/little_teacher/getLittleTeacherDetailV2")
    @FormUrlEncoded
    Observable<HttpResponse<LittleTeacherBean>> getLittleVideoDetail(
            @Field("liveId") String liveId, @Field("page") String page, @Field("index") String index);

    /**
     * 获取小老师详情
     */
    @POST("api_index.php/student/little_teacher/getLittleTeacherDetail")
    @FormUrlEncoded
    Observable<HttpResponse<LittleTeacherBean>> getLittleTeacherDetail(
            @Field("userId") String userId, @Field("liveId") String liveId);

    /**
     * 视频作品上传成功
     * @param similarLiveId 直播id
     * @param videoId 作品ID
     */
    @POST("/api_index.php/student/little_teacher/uploadLittleTeacher")
    @FormUrlEncoded
    Observable<HttpResponse> uploadLittleVideo(@Field("liveId") String similarLiveId,
                                                          @Field("page")  String page,
                                                          @Field("index") String indexStr,
                                                          @Field("videoId") String videoId,
                                                          @Field("videoUrl") String videoUrl,
                                                          @Field("coverId") String coverId,
                                                          @Field("coverUrl") String coverUrl);

    /**
     * 标记评论已读
     * @param commentId  评论id
     * @param type       类型
     */
    @POST("api_index.php/student/little_teacher/readComment")
    @FormUrlEncoded
    Observable<HttpResponse> markCommentRead(@Field("commentId") int commentId,
                                                      @Field("type") int type);

    /**
     * 记录升级奖励
     * @param liveId        直播id
     * @param needRecord    是否升级
     * @param rewardId      奖励id
     */
    @POST("route_student/upgrade/rewardRecord")
    @FormUrlEncoded
    Observable<HttpResponse<JsonObject>> ascendReward(@Field("liveId") int liveId,
                                                              @Field("isUpgrade") int needRecord,
                                                              @Field("rewardId") int rewardId);

    //endregion

    /**
     * 设置挑战的图片答案。
     */
    @POST("/api_index.php/student/young_challenge/setAnswerImg")
    Observable<HttpResponse<JsonElement>> setAnswerChallengeImg(
            @Body SetAnswerChallengeImgBean setAnswerChallengeImgBean);

    /**
     * 提交嘉年华线上作业题目的图片
     */
    @POST("/api_index.php/student/Carnie_online_work/answerCarnieQuestionImg")
    Observable<HttpResponse<JsonElement>> setCarnieQuestionImg(
            @Body AnswerCarnieQuestionImgBean answerQuestionImgBean);

    /**
     * 提交嘉年华每日作业题目的图片
     */
    @POST("/api_index.php/student/Carnie_Daily_Work/answerImage")
    Observable<HttpResponse<JsonElement>> setCarnieDailyImg(
            @Body AnswerCarnieDailyImgBean answerCarnieDailyImgBean);

    /**
     * 回答挑战的题目。
     */
    @POST("api_index.php/student/young_challenge/answerQuestion")
    @RetryControl(needRetry = false)
    Observable<HttpResponse<JsonObject>> answerChallengeQuestion(@Body AnswerChallengeQuestionBean answerChallengeQuestionBean);

    /**
     * 完成挑战
     *
     * @param logId  记录ID
     * @param playId 玩法ID
     */
    @POST("api_index.php/student/young_challenge/setChallengeFinish")
    @FormUrlEncoded
    Observable<HttpResponse<ChallengeFinishBean>> setChallengeFinish(@Field("logId") int logId, @Field
            ("playId") int playId);


    //region 直播评价
    /**
     * 获取直播评价信息
     */
    @POST("api_index.php/index/my/getLiveEvaluateInfo")
    @FormUrlEncoded
    @Deprecated
    Observable<HttpResponse<LiveScoreInfoBean>> getLiveScoreInfo(@Field("userId") int userId, @Field
            ("liveId") int liveId);

    /**
     * 提交直播评价.
     */
    @POST("api_index.php/index/my/setLiveEvaluateInfo")
    @FormUrlEncoded
    @Deprecated
    Observable<HttpResponse> submitLiveScore(@Field("userId") int userId, @Field
            ("liveId") int liveId, @Field("teacherId") int teacherId, @Field
                                                                 ("evaluateClass") int evaluateClass, @Field("evaluateQuality") int evaluateQuality, @Field
                                                                 ("chapterDifficulty") int chapterDifficulty, @Field("evaluateServe") Integer evaluateServe,
                                                         @Field
                                                                 ("remark") String remark);
    //endregion

    /**
     * 获取课程详情
     */
    @POST("api_index.php/index/my/getCourseDetail")
    @FormUrlEncoded
    Observable<HttpResponse<CourseDetailBean>> getCourseDetail(@Field("liveCnListId") int liveCnListId,
                                                      @Field("liveStudentId") int liveStudentId,
                                                      @Field("liveId") int liveId);

    //region 补课相关
    /**
     * 补课列表.
     *
     * @param classStatus 课程状态
     */
    @POST("api_index.php/index/missed_lesson/list")
    @FormUrlEncoded
    Observable<MissCourseWrapperBean> getCourseList(@Field("status") int classStatus, @Field
            ("catePid") Integer catePid);

    /**
     * 补课直播信息
     */
    @POST("api_index.php/index/missed_lesson/liveInfo")
    @FormUrlEncoded
    Observable<HttpResponse<MakeUpMissLessonTypeBean>> getMissLessonType(@Field("liveId")
                                                                                         int liveId, @Field("remedialTeachChapterId") int remedialTeachChapterId);

    /**
     * 预约补课
     */
    @POST("api_index.php/index/missed_lesson/reserveMissedLesson")
    @FormUrlEncoded
    Observable<HttpResponse> makeUpMissLesson(@Field("liveId") int liveId, @Field
            ("remedialTeachChapterId") int remedialTeachChapterId,
                                                          @Field("type") int type);
    /**
     * 获取补课学习报告.
     */
    @POST("api_index.php/index/missed_lesson/getReport")
    @FormUrlEncoded
    Observable<HttpResponse<CourseReportBean>> getMissedRecordStudyReport(@Field("userId") String
                                                                               userId, @Field("reportId") String reportId);

    //endregion

    /**
     * 获取小老师可复习章节
     */
    @POST("api_index.php/student/little_teacher/getReviewChapter")
    @FormUrlEncoded
    Observable<HttpResponse<JsonObject>> getReviewChapter(@Field("liveId") int liveId);

    /**
     * 添加功能灰度白名单
     */
    @POST("api_index.php/student/function_gray/createWhiteList")
    @FormUrlEncoded
    Observable<HttpResponse<JsonObject>> preheat(@Field("functionCode") String functionCode);

    /**
     * 更新反馈已读状态
     * @param feedbackId 反馈ID
     */
    @POST("api_index.php/index/feedback/upReadStatus")
    @FormUrlEncoded
    Observable<HttpResponse<Object>> markFeedbackRead(@Field("feedbackId") String feedbackId);

    @POST("api_index.php/index/publics/getStudentContent")
    @FormUrlEncoded
    Observable<HttpResponse<AgreementBean>> getAgreement(@Field("type") Integer type, @Field("title") String title);


    /**
     * Sends the OssNotifySaveBean as a serialized body rather than as form fields. The
     * OssSignatureBean comes back inside HttpResponse.
     */
    @POST("api_index.php/index/my/notifySaveAttachment")
    Observable<HttpResponse<OssSignatureBean>> notifySaveAttachment(@Body OssNotifySaveBean body);

    /**
     * Takes the same body and returns the same result type as notifySaveAttachment. The only
     * difference is the "New" path, so the caller decides which server handler receives the
     * notification.
     */
    @POST("api_index.php/index/my/notifySaveAttachmentNew")
    Observable<HttpResponse<OssSignatureBean>> notifySaveAttachmentNew(@Body OssNotifySaveBean body);


    /**
     * A GET with no parameters. The whole feedback list is returned in one FeedbackListBean, with
     * no paging arguments sent.
     */
    @GET("api_index.php/index/feedback/list")
    Observable<HttpResponse<FeedbackListBean>> getFeedbackList();

    /**
     * pageKey is a String query parameter. If it is null, Retrofit omits it from the URL, and the
     * request goes out with no query string at all.
     */
    @GET("api_index.php/index/feedback/tags")
    Observable<HttpResponse<FeedbackAndSuggestBean>> getFeedback(@Query("pageKey") String pageKey);

    /**
     * The id is an int here, while markFeedbackRead and updateLogStatus send feedbackId as a
     * String. Form and query encoding both write the decimal text, so the value on the wire has
     * the same shape either way.
     */
    @GET("api_index.php/index/feedback/detail")
    Observable<HttpResponse<FeedbackDetailBean>> getFeedbackDetail(@Query("feedbackId") int feedbackId);


    /**
     * Posts a reply to an existing feedback thread as three form fields. imgIds is a single String
     * sent as-is, and a null description or imgIds drops that field from the body. The result is
     * left as a raw JsonObject for the caller to read.
     */
    @POST("api_index.php/index/feedback/reply")
    @FormUrlEncoded
    Observable<HttpResponse<JsonObject>> submitFeedback(@Field("feedbackId") int feedbackId, @Field("description") String description, @Field("imgIds")  String imgIds);

    /**
     * 设置反馈日志状态
     */
    @POST("api_index.php/index/feedback/setLogStatus")
    @FormUrlEncoded
    Observable<HttpResponse<JsonObject>> updateLogStatus(@Field("feedbackId") String feedbackId, @Field("status") String status);

    /**
     * 提交反馈
     *
     * @param description 反馈描述
     * @param typeId 反馈类型
     * @param tagIds 标签ID列表
     * @param systemLog 是否传系统日志
     * @param imgIds  图片ID
     */
    @POST("api_index.php/index/feedback/commit")
    @FormUrlEncoded
    Observable<HttpResponse<FeedbackResultBean>> createFeedback(@Field("description") String description, @Field
            ("typeId") int typeId, @Field("tagIds") String tagIds, @Field
            ("systemLog") int systemLog, @Field("imgIds") String imgIds, @Field
                                                                          ("liveId") Integer liveId, @Field("page") String page);
    /**
     * 备课
     */
    @POST("api_index.php/index/my/prepareLessons")
    @FormUrlEncoded
    Observable<HttpResponse> reportCourseView(@Field("live_id") String liveId);

    /**
     * 上传直播截图
     */
    @POST("api_index.php/index/live/screenshot")
    Observable<HttpResponse<Object>> saveScreenshot(@Body ScreenshotBean bean);

    /**
     * 获取课前提示
     */
    @POST("api_index.php/index/my/preClassTips")
    Observable<HttpResponse<JsonObject>> preClassTips();

    /**
     * Field names are snake_case, unlike most endpoints here, and are sent exactly as written.
     * class_start_time and class_end_time are Strings passed through unchanged, so the caller
     * chooses their format. The raw HttpResponse type leaves the payload untyped.
     */
    @POST("api_index.php/index/live/classReportInfo")
    @FormUrlEncoded
    Observable<HttpResponse> uploadLiveStatus(
            @Field("student_id") int student_id,
            @Field("class_id") int class_id,
            @Field("class_type") int class_type,
            @Field("class_start_time") String class_start_time,
            @Field("class_end_time") String class_end_time,
            @Field("device_info") String device_info,
            @Field("live_type") int live_type
    );

    /**
     * (直播) 上报用户 cpb
     */
    @POST("api_index.php/student/live_video/reportUserCpb")
    @FormUrlEncoded
    Observable<HttpResponse<JsonObject>> reportStudyState(@Field("cpb") int cpb);

    /**
     * H5 请求，路径由调用方传入
     */
    @POST("{key}")
    @Headers("h5Request:true")
    Observable<JsonObject> postJson(@HeaderMap Map<String, String> options, @Path
            (value = "key", encoded = true) String key, @Body RequestBody body);

    /**
     * 获取机器人url
     */
    @POST("/api_index.php/index/sobot/h5Url")
    @Headers("Content-type:application/json;charset=UTF-8")
    Observable<HttpResponse<Robot>> getRobotLink(@Body RobotRequest body);

    /**
     * A parameterless GET that returns an AliLogToken. It is separate from getOssSts, which
     * returns an AliToken and needs credentials as form fields.
     */
    @GET("api_index.php/index/monitor/stsToken")
    Observable<HttpResponse<AliLogToken>> tokenRequest();

    /**
     * 获取章节等级列表
     */
    @POST("api_index.php/student/live/chapterLevelList")
    @FormUrlEncoded
    Observable<HttpResponse<ChapterLevelBean>> getChapterLevels(@Field("chapterId") int chapterId);

    /**
     * The chapter's course info: data.courseConfig holds liveChapterConfig and recordChapterConfig;
     * its levels come from chapterLevelList after it.
     */
    @POST("api_index.php/student/live/chapterConfig")
    @FormUrlEncoded
    Observable<HttpResponse<JsonObject>> fetchChapterLevel(@Field("chapterId") int chapterId);

    /**
     * 获取评价维度
     */
    @POST("api_index.php/student/evaluate_dimension/getEvaluateDimension")
    @FormUrlEncoded
    Observable<HttpResponse<CourseDimensionBean>> getCourseDimension(@Field("type") int type,
                                                                              @Field("liveId") @Nullable Integer liveId, @Field("campChapterId") @Nullable Integer campChapterId, @Field("subjectId") @Nullable Integer subjectId);

    /**
     * 保存评价
     */
    @POST("api_index.php/student/evaluate_dimension/saveEvaluate")
    Observable<HttpResponse> submitScoreData(@Body ScoreDataDataWrapperBean wr);

    /**
     * 提交测评答案并获取批改结果
     */
    @RetryControl(needRetry = false)
    @POST("api_index.php/student/evaluate/answerCorrect")
    Observable<HttpResponse<CorrectBean>> correctEvaluationAnswer(@Body
                                                                             SetEvaluationAnswerBean setEvaluationAnswerBean);

    //region 学习报告和证书
    /**
     * 阶段学习报告
     */
    @POST("api_index.php/index/record/getStudyReport")
    @FormUrlEncoded
    Observable<HttpResponse<CourseReportBean>> getRecordStudyReport(@Field("userId") String userId,
                                                                       @Field("reportId") String reportId);

    /**
     * 获取结业证书数据.
     * 根据用户信息,用户课程信息获得.
     */
    @POST("api_index.php/index/record/getStudyCert")
    @FormUrlEncoded
    Observable<HttpResponse<ReportMedalDataBean>> getMedalReport(@Field("userId") String
                                                                              userId, @Field("campId") int campId, @Field("recordCid") int recordCid);


    /**
     * 获取结业证书数据.
     * 根据用户信息,用户课程信息获得.
     */
    @POST("api_index.php/index/record/getStudyCert")
    @FormUrlEncoded
    Observable<HttpResponse<ReportCampDataBean>> getCampReportByPage(@Field("userId") String
                                                                               userId, @Field("campId") int campId, @Field("recordCid") int recordCid);

    /**
     * Targets the same getStudyCert path as getMedalReport and getCampReportByPage above. This
     * variant adds a fourth form field, type. For example, userId "9", campId 4, recordCid 7 and
     * type 1 send "userId=9&campId=4&recordCid=7&type=1", while the two variants above send only
     * the first three fields.
     */
    @POST("api_index.php/index/record/getStudyCert")
    @FormUrlEncoded
    Observable<HttpResponse<ReportCampDataBean>> getCampReport(@Field("userId") String
                                                                               userId, @Field("campId") int campId, @Field("recordCid") int recordCid, @Field("type") int type);
    //endregion

    @POST("api_index.php/openapi/oss_token/getOssSts")
    @FormUrlEncoded
    Observable<HttpResponse<AliToken>> getOssSts(@Field("stoken") String stoken, @Field("client_id") String clientId, @Field("user_id") String user_id, @Field("oss_driver") String oss_driver);

    /**
     * Sends the storage driver name as the single form field "driver". A null driver leaves the
     * form body empty.
     */
    @POST("api_index.php/index/my/getOssConfig")
    @FormUrlEncoded
    Observable<HttpResponse<OssConfigBean>> getOssConfig(@Field("driver") String driver);

    /**
     * Returns CoursePreviewBean directly, not inside HttpResponse, so the converter must map the
     * whole response body onto that bean. Both ids are Strings and are omitted when null.
     */
    @POST("api_index.php/index/my/getCoursewarePreview")
    @FormUrlEncoded
    Observable<CoursePreviewBean> getPreviewList(@Field("chapterId") String chapterId, @Field("liveId") String liveId);

    /**
     * Reports an upload's outcome as two int form fields, file_id and status. The raw HttpResponse
     * means callers can only inspect the wrapper, not a typed payload.
     */
    @POST("api_index.php/index/my/notifyUpTtachment")
    @FormUrlEncoded
    Observable<HttpResponse> notifyUploadAttachment(@Field("file_id") int fileId, @Field("status") int status);

    /**
     * Shares the updateReviewStatus path with doSubmitForCourse below. This variant takes liveId
     * as a String, so a null liveId is left out of the form.
     */
    @POST("api_index.php/index/my/updateReviewStatus")
    @FormUrlEncoded
    Observable<HttpResponse> completePreview(@Field("liveId") String liveId);

    /**
     * The int twin of completePreview. An int is always sent, so liveId 12 encodes as "liveId=12",
     * which is the same bytes completePreview sends for "12".
     */
    @POST("api_index.php/index/my/updateReviewStatus")
    @FormUrlEncoded
    Observable<HttpResponse> doSubmitForCourse(@Field("liveId") int liveId);

    @POST("api_index.php/index/record/addStudyInfo")
    @FormUrlEncoded
    Observable<HttpResponse<BaseJsonBean>> addStudyInfo(@FieldMap Map<String, String> info);

    /**
     * Posts a SetRecordBean as a serialized body to the same addReportInfo path that
     * addMissReportInfo below sends as form fields. The server receives a different content type
     * depending on which method is used.
     */
    @POST("api_index.php/index/missed_lesson/addReportInfo")
    Observable<HttpResponse<BaseJsonBean>> setRecord(@Body SetRecordBean bean);

    @POST("api_index.php/index/missed_lesson/addReportInfo")
    @FormUrlEncoded
    Observable<HttpResponse<BaseJsonBean>> addMissReportInfo(@FieldMap Map<String, String> info);

    /**
     * Takes a single String id. A null campChapterId is omitted, which leaves the form body empty.
     */
    @POST("api_index.php/index/record/setRecordPrepareStatus")
    @FormUrlEncoded
    Observable<HttpResponse> setRecordPrepareStatus(@Field("campChapterId") String campChapterId);

    /**
     * Sends the id plus two ints. For example, campChapterId "88", level 3 and clickNum 5 encode
     * as "campChapterId=88&level=3&clickNum=5". The ints are always present, so a zero is sent as
     * "0", not dropped.
     */
    @POST("api_index.php/index/record/submitPassData")
    @FormUrlEncoded
    Observable<HttpResponse> submitPassData(@Field("campChapterId") String campChapterId, @Field("level") int level, @Field("clickNum") int clickNum);

    /**
     * Both ids are primitive ints and always sent. The typed TeamDetailBean comes back inside
     * HttpResponse.
     */
    @POST("api_index.php/index/live/info")
    @FormUrlEncoded
    Observable<HttpResponse<TeamDetailBean>> getTeamDetail(@Field("liveId") int liveId, @Field("chapterId") int chapterId);

    /**
     * Sends a GoOverBean as a serialized body and returns the grading in GoOverAnswerResultBean.
     * Like the other answer-submitting calls, it is marked needRetry = false.
     */
    @RetryControl(needRetry = false)
    @POST("api_index.php/index/review/setAnswer")
    Observable<HttpResponse<GoOverAnswerResultBean>> submitAnswer(@Body GoOverBean bean);

    /**
     * 上报课前准备答题数据
     * @param liveId 直播id
     * @param pushPrepareAnswerNum 答题总数
     * @param pushPrepareCorrectNum 答对总数
     * @param pushPrepareAnswerTime 答题用时
     */
    @POST("api_index.php/student/live/pushPrepareAttach")
    @FormUrlEncoded
    Observable<HttpResponse> uploadStudyRecord(@Field("liveId") int liveId,
                                                 @Field("prepareAnswerNum") int pushPrepareAnswerNum,
                                                 @Field("prepareCorrectNum") int pushPrepareCorrectNum,
                                                 @Field("prepareAnswerTime") long pushPrepareAnswerTime);


    /**
     * OSS 上传结果回调
     */
    @POST("api_index.php/openapi/oss_token/callBackOss")
    @FormUrlEncoded
    Observable<HttpResponse> callbackOss(@Field("stoken") String stoken, @Field("callback_id") String callbackId, @Field("file") String file,
                                           @Field("bucket") String bucket, @Field("is_success") String isSuccess,
                                           @Field("endpoint") String endpoint, @Field("token_name") String tokenName);

    /**
     * 设置复习完成时长
     * @param subjectId 科目ID
     * @param userId    用户ID
     */
    @POST("api_index.php/index/review/setReviewFinishTimeLong")
    @FormUrlEncoded
    Observable<HttpResponse<JsonObject>> submitReviewTotalTime(@Field("subjectId") int subjectId, @Field
            ("userId") int userId,@Field("timeLong") int timeLong);

    /**
     * 设置复习完成
     * @param userId    用户ID
     * @param subjectId 科目ID
     */
    @POST("api_index.php/index/review/setReviewFinish")
    @FormUrlEncoded
    Observable<HttpResponse<JsonObject>> completeReview(@Field("userId") int userId,
                                                                  @Field("subjectId") int subjectId);

    /**
     * 获取单课作业完成情况
     */
    @POST("api_index.php/index/online_work/userOnlineWorkFinishInfo")
    @FormUrlEncoded
    Observable<HttpResponse<HomeworkResultBean>> getHomeworkResult(@FieldMap Map<String, Integer> info);

    /**
     * 完成直播挑战题并获取相关信息
     */
    @POST("api_index.php/student/online_work/userFinishLiveChallenge")
    @FormUrlEncoded
    Observable<HttpResponse<HomeworkResultBean>> finishLiveChallenge(@Field("userId") int userId, @Field("liveId") int liveId);

    /**
     * 完成嘉年华线上作业
     */
    @POST("api_index.php/student/Carnie_online_work/finishAnswer")
    @FormUrlEncoded
    Observable<HttpResponse<HomeworkCarnieResultBean>> fetchCarnieResult(@FieldMap Map<String, Integer> info);

    /**
     * 提交答案.
     */
    @POST("api_index.php/student/Carnie_online_work/answerCarnieQuestion")
    @RetryControl(needRetry = false)
    Observable<HttpResponse<JsonObject>> submitCarnieQuestion(@Body CarnieQuestionBean answerQuestionBean);

    /**
     * 提交每日一练答案.
     */
    @POST("api_index.php/student/Carnie_Daily_Work/answerQuestion")
    @RetryControl(needRetry = false)
    Observable<HttpResponse<JsonObject>> submitCarnieDaily(@Body CarnieDailyQuestionBean answerQuestionBean);

    /**
     * 完成嘉年华每日作业.
     */
    @POST("api_index.php/student/Carnie_Daily_Work/finishAnswer")
    @FormUrlEncoded
    Observable<HttpResponse<HomeworkCarnieResultBean>> fetchCarnieDailyResult(@FieldMap Map<String, Integer> info);

    /**
     * A POST with no body. The result payload is typed as Object, so callers can only rely on the
     * HttpResponse wrapper fields.
     */
    @POST("api_index.php/index/account/signout")
    Observable<HttpResponse<Object>> signOut();
    /**
     * The SMS code is sent as an int under the snake_case name "sms_code". register sends an int
     * under "smsCode", and wxBindPhone sends a String under "smsCode", so the three must not be
     * mixed up.
     */
    @POST("api_index.php/index/account/mobileBinding")
    @FormUrlEncoded
    Observable<HttpResponse> bindPhone(@Field("mobile")String mobile, @Field("sms_code")int smsCode);
    /**
     * Sends mobile, areaCode and the two platform ids together with smsCode as a String. Any
     * String argument that is null is omitted from the form, while areaCode, being an int, is
     * always included.
     */
    @POST("api_index.php/index/account/wxOpenPlatformBind")
    @FormUrlEncoded
    Observable<HttpResponse<WxBindInfoBean>> wxBindPhone(@Field("mobile") String mobile, @Field("areaCode") int areaCode, @Field("unionid")String unionid, @Field("openid")String openid, @Field("smsCode")String smsCode);

    /**
     * Posts the avatar as a serialized ChangeAvatarBean body, and the server's data is read back
     * as a plain String inside HttpResponse.
     */
    @POST("api_index.php/index/my/changeAvatar")
    Observable<HttpResponse<String>> changeAvatar(@Body ChangeAvatarBean avatar);

    /**
     * 删除课程记录 (uid encoded).
     */
    @POST("api_index.php/index/record/deleteStudyRecord")
    @FormUrlEncoded
    Observable<HttpResponse<JsonObject>> deleteCourseRecord(@Field("userId") String userId, @Field("recordId") int recordId);

    /**
     * Result of a little-teacher level (only logged).
     */
    @POST("api_index.php/student/little_teacher/reportResult")
    @FormUrlEncoded
    Observable<HttpResponse<JsonObject>> reportHomework(@Field("level") int level, @Field("page") String page, @Field("chapterId") int chapterId);

    /**
     * (直播) the live dialog was shown for second.
     */
    @POST("api_index.php/student/live/reportLiveDialog")
    @FormUrlEncoded
    Observable<HttpResponse<JsonObject>> reportLiveDialog(@Field("userId") int userId, @Field("second") int second);

    /**
     * 课件打开 (evaluation courseware id).
     */
    @POST("api_index.php/index/evaluation_center/openCourseware")
    @FormUrlEncoded
    Observable<HttpResponse<JsonElement>> recordCoursewareOpen(@Field("userId") String userId, @Field("evaId") String id);

    /**
     * The user's info again from the server (AIC user info).
     */
    @POST("/api/aic-student/client-api/user/info")
    Observable<HttpResponse<JsonObject>> refreshUserInfo();
}
