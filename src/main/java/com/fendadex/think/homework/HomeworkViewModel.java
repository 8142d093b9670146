/*
 * Sends homework answers to the server and fetches chapter and result data, reporting each outcome
 * to the UI as a LiveDataKey posted on the one shared resultLiveData. Each request subscribes on
 * the io scheduler, delivers on the main thread and is bound to this ViewModel through
 * AutoDispose. The methods share mutable state: logId is filled from successful carnie submissions
 * and sent by the later carnie requests, extraInfo passes a caller's JSON from an overload into
 * getHomeworkResult, and chapterConfig is built inside the loadChapterLevel chain and then posted
 * by its observer. Callbacks write resultLiveData directly, so getResultLiveData must be called
 * before any request is started.
 */
package com.fendadex.think.homework;

import android.util.ArrayMap;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AnswerQuestionBean;
import com.fendadex.obberen.pad.bean.CaptureScreenBean;
import com.fendadex.obberen.pad.bean.CarnieDailyQuestionBean;
import com.fendadex.obberen.pad.bean.CarnieQuestionBean;
import com.fendadex.obberen.pad.bean.ChapterLevelBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.HomeworkCarnieResultBean;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;
import com.fendadex.obberen.pad.bean.HomeworkSkipResultBean;
import com.fendadex.obberen.pad.bean.request.RequestHomeworkResult;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.enums.CaptureScreenEnum;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.exception.LiveAnswerUploadException;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;

import java.util.Map;

/**
 * The ViewModel is passed both to HttpResponseObserver and to AutoDispose.autoDisposable, so its
 * lifecycle bounds every subscription started here.
 */
public class HomeworkViewModel extends LoadingViewModel {

    /**
     * Set by the two-argument overloads just before they delegate; getHomeworkResult reads and
     * clears it at once, so a value only reaches the request started by the same call.
     */
    private JsonObject extraInfo;

    /**
     * Holds the detail and screen beans of one submission so a failed upload can be posted as the
     * LiveDataKey value and later passed back to the one-argument submit methods for a resend.
     */
    public static class SubmitParams {
        public final HomeWorkDetailBean detail;
        public final CaptureScreenBean screen;

        public SubmitParams(HomeWorkDetailBean detail, CaptureScreenBean screen) {
            this.detail = detail;
            this.screen = screen;
        }
    }

    /**
     * Created lazily by getResultLiveData; none of the callbacks create it themselves.
     */
    protected MutableLiveData<LiveDataKey> resultLiveData;
    /**
     * Starts at 0 and is replaced by the "logId" of each successful carnie or daily submission;
     * getCarnieResult and getCarnieDailyResult send it, and the answer methods prefer it over the
     * detail's log id while it is positive.
     */
    protected int logId = 0;
    /**
     * Only ever compared with 1; when equal, every failure path also sends ExtraEvent.trackAll(22,
     * "msg", ...).
     */
    protected int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Unpacks the bundle posted with a failed submission so the same answer can be sent again
     * unchanged.
     */
    public void submitAnswerQuestion(SubmitParams params) {
        submitAnswerQuestion(params.detail, params.screen);
    }

    /**
     * 提交答题结果
     * 课时作业上传答案
     */
    @LogTag(tag = " net  ")
    public void submitAnswerQuestion(HomeWorkDetailBean detail, CaptureScreenBean item) {
        // The status comes from the screen bean, but a true getAnswerValue overrides it with 1.
        AnswerQuestionBean answer = new AnswerQuestionBean();
        answer.setOnlineWorkId(detail.getOnlineWorkId());
        answer.setLevel(item.getLevel());
        answer.setUserId(RouterServices.getLoginService().getUid());
        answer.setLiveId(detail.getLiveId());
        answer.setStatus(item.getStatus());
        if (item.getAnswerValue())
            answer.setStatus(1);

        // The redo flag is only set when GlobalState.selectedIds holds at least one entry;
        // otherwise the bean keeps its default.
        if (GlobalState.selectedIds.size() > 0) {
            answer.setRedo(1);
        }
        answer.setTime(item.getTime());
        answer.setType(detail.getHomeType());
        LogUtil.logCourse("课后作业上传答案的参数：" + answer.toString());
        // The response is handled on the main thread, so the setValue calls below need no posting.
        ApiService.getInstance()
                .getAicApi()
                .submitAnswer(answer)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<JsonObject>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<JsonObject> result) {
                        LiveDataKey resultKey = new LiveDataKey();
                        // On code 200 the key 0 / data 1 result is posted first, and only then is
                        // userOnlineWorkId copied onto the same CaptureScreenBean the caller
                        // passed in.
                        if (result.getCode() == 200) {
                            resultKey.setKey(0).setData(1);
                            resultLiveData.setValue(resultKey);
                            int work_id = result.getData().get("userOnlineWorkId").getAsInt();
                            item.setUserOnlineWorkId(work_id);
                        } else {
                            // Any code other than 200 posts key 0 / data 2 with the original beans
                            // as value, the same shape the network failure path posts, so an
                            // observer handles both alike.
                            SubmitParams params = new SubmitParams(detail, item);
                            resultKey.setKey(0).setData(2).setValue(params);
                            resultLiveData.setValue(resultKey);

                            LogUtil.logNativeVerbose("用户id为：" + answer.getUserId() + " 课后作业提交失败,原因是服务器返回提交作业失败的code值");
                            if (1 == mode) {
                                ExtraEvent.trackAll(22, "msg", "课后作业提交失败");
                            }
                        }
                    }

                    @Override
                    public boolean onFailure(Throwable e) {
                        // A transport failure is logged, sent to Bugly as a
                        // LiveAnswerUploadException built from the live id, chapter name and
                        // message, and then posted like a non-200 reply.
                        LogUtil.logNativeError("用户id为：" + answer.getUserId() + " 课后作业提交失败,原因是：", e);
                        //谁上传作业失败了
                        LiveAnswerUploadException uploadException = LiveAnswerUploadException.createLiveAnswerUploadException(detail.getLiveId(), detail.getChapterName(), e.getMessage());
                        BuglyUtils.postException(uploadException);
                        LiveDataKey resultKey = new LiveDataKey();
                        SubmitParams params = new SubmitParams(detail, item);
                        resultKey.setKey(0).setData(2).setValue(params);
                        resultLiveData.setValue(resultKey);
                        if (1 == mode) {
                            ExtraEvent.trackAll(22, "msg", e.getMessage());
                        }
                        return true;
                    }
                });
    }


    /**
     * Lazy creation on first call; later calls return the same instance that every callback writes
     * to.
     */
    public MutableLiveData<LiveDataKey> getResultLiveData() {
        if (resultLiveData == null)
            resultLiveData = new MutableLiveData<>();
        return resultLiveData;
    }

    /**
     * Fire-and-forget report: the response is only logged and errors only printed, so nothing is
     * posted to resultLiveData.
     */
    public void reportResult(int level, String page, int chapterId) {
        ApiService.getInstance().getBaseApi().reportHomework(level, page, chapterId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(httpResponse -> AppLog.debug("result is " + httpResponse.toString()),
                        Throwable::printStackTrace
                );

    }

    /**
     * Chains two calls: fetchChapterLevel feeds loadChapterConfig, which builds chapterConfig and
     * then requests getChapterLevels(level); any error in either step, including the non-200 case,
     * reaches onFailure and posts key 5.
     */
    public void loadChapterLevel(int chapterId, int level) {
        ApiService.getInstance().getBaseApi().fetchChapterLevel(chapterId)
                .flatMap(result -> loadChapterConfig(level, result))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<ChapterLevelBean>>(this) {
                    @Override
                    public boolean onFailure(Throwable e) {
                        LiveDataKey resultKey = new LiveDataKey();
                        resultKey.setKey(5);
                        resultLiveData.setValue(resultKey);
                        return true;
                    }

                    @Override
                    public void onSuccess(HttpResponse<ChapterLevelBean> result) {
                        LiveDataKey resultKey = new LiveDataKey();
                        // Chooses the entry whose linkType is "13", falling back to the first
                        // entry; for [A("7"), B("13")] B is sent, for [A("7")] A is sent.
                        if (result.getData() != null && result.getData().getList() != null && result.getData().getList().size() != 0) {
                            ChapterLevelBean.ListBean listBean = result.getData().getList().get(0);
                            for (ChapterLevelBean.ListBean bean : result.getData().getList()) {
                                if ("13".equals(bean.getLinkType())) {      // 根据link_type来判断哪个是课后作业节点
                                    listBean = bean;
                                    break;
                                }
                            }
                            // chapterConfig was assigned in the flatMap step of this same chain,
                            // so it is already set when this success callback runs.
                            resultKey.setKey(4).setData(listBean).setValue(chapterConfig);
                            resultLiveData.setValue(resultKey);
                            return;
                        }
                        // A null response body or an empty or null list still posts key 4, with
                        // null data but the built chapterConfig as value.
                        resultKey.setKey(4).setData(null).setValue(chapterConfig);
                        resultLiveData.setValue(resultKey);
                    }
                });
    }

    /**
     * The response of fetchChapterLevel is only used to build chapterConfig. Any code other than
     * 200 returns an IllegalAccessException in place of the getChapterLevels(level) request,
     * and the observer in loadChapterLevel then posts key 5.
     */
    private ObservableSource<HttpResponse<ChapterLevelBean>> loadChapterConfig(int level, HttpResponse<JsonObject> result) throws Exception {
        if (result.getCode() == 200) {
            // chapterConfig is replaced before the second request is made, so it keeps the new
            // value even if getChapterLevels then fails.
            chapterConfig = new JsonObject();
            JsonObject info = result.getData();
            chapterConfig.add("data", info);
            // Builds {"data": info, "publicConfig": {"liveChapterConfig": ...,
            // "recordChapterConfig": ...}}, where each inner entry is the publicConfig element
            // copied out of courseConfig.
            JsonObject cc = new JsonObject();
            JsonObject ccd = info.get("courseConfig").getAsJsonObject();
            JsonElement coursePublicLive = ccd.get("liveChapterConfig").getAsJsonObject().get("publicConfig");
            JsonElement coursePublicRecord = ccd.get("recordChapterConfig").getAsJsonObject().get("publicConfig");
            cc.add("liveChapterConfig", coursePublicLive);
            cc.add("recordChapterConfig", coursePublicRecord);

            chapterConfig.add("publicConfig", cc);
            return ApiService.getInstance().getBaseApi().getChapterLevels(level);
        }
        return Observable.error(new IllegalAccessException("http 请求失败"));
    }

    /**
     * Written in the flatMap step upstream of observeOn and read in the main-thread onSuccess of
     * loadChapterLevel.
     */
    private JsonObject chapterConfig;


    @LogTag(tag = " net  ")
    public void getHomeworkResult(HomeWorkDetailBean item) {
        // Takes the pending extra and clears the field right away, so a later call without extra
        // info cannot reuse a stale value.
        JsonObject extra = extraInfo;
        extraInfo = null;
        RequestHomeworkResult result = new RequestHomeworkResult();
        result.setLiveId(item.getLiveId());
        // The first request maps homeType to 2 when it is above 1 and to 1 otherwise; for example
        // 3 gives 2 and 0 gives 1.
        result.setType(item.getHomeType() > 1 ? 2 : 1);
        ApiService.getInstance()
                .getAicApi()
                .requestHomeworkResult(result)
                .flatMap(response -> {
                    Map<String, Integer> params = new ArrayMap<>();
                    params.put("onlineWorkId", item.getOnlineWorkId());
                    params.put("liveId", item.getLiveId());
                    // Unlike the first request, this one sends the raw homeType, with version
                    // fixed at 1.
                    params.put("type", item.getHomeType());
                    params.put("version", 1);
                    return ApiService.getInstance()
                            .getBaseApi()
                            .getHomeworkResult(params);
                })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        response -> onHomeworkResult(item, extra, response),
                        throwable -> onHomeworkResultError(throwable)
                );

    }

    /**
     * Stores extrainfo for the one-argument method, which consumes and clears it synchronously
     * before any network work begins.
     */
    public void getHomeworkResult(HomeWorkDetailBean item,JsonObject extrainfo) {
        extraInfo=extrainfo;
        getHomeworkResult(item);
    }

    private void onHomeworkResult(HomeWorkDetailBean item, JsonObject extra, HttpResponse<HomeworkResultBean> response) throws Exception {
        // Study info is copied onto the body before the code is checked, so this runs for every
        // reply.
        HomeworkResultBean bean = response.getData();
        bean.setStudyInfoData(item.getStudyInfoData());
        // Only code 200 posts key 3 with the bean; any other code posts nothing and reports
        // nothing.
        if (response.getCode() == 200) {
            LogUtil.logNativeVerbose("线上作业-提交成功");
            LiveDataKey command = new LiveDataKey();
            command.setKey(3);
            command.setValue(bean);
            resultLiveData.setValue(command);
            // extra is only the value passed with this request, or null if none was given.
            if (extra != null) {
                // Parses extra into HomeworkSkipResultBean and sends event 60 with its counts;
                // firstTime is "是" when onlineWorkStatus is 0 and "否" otherwise.
                HomeworkSkipResultBean homeworkSkipResultBean = GsonUtils.getGson().fromJson(extra, HomeworkSkipResultBean.class);
                EventTracker.track(60, "sumbmit_num", homeworkSkipResultBean.getSumbmitNum(), "correct_num", homeworkSkipResultBean.getCorrectNum(),
                        "renovate_num", homeworkSkipResultBean.getRenovateNum(), "skip_num", homeworkSkipResultBean.getSkipNum(), "titles_num", homeworkSkipResultBean.getTitlesNum(),
                        "skipcheck_num", homeworkSkipResultBean.getSkipCheckNum(), "firstTime", item.getOnlineWorkStatus() == 0 ? "是" : "否", "reporttime", bean.getTime(),
                        "answers_result", homeworkSkipResultBean.getAnswersResultString(), "answersallcorrect_result", bean.getAccuracy(), "courseName", item.getName());
            }
        }
    }


    /**
     * Logs and optionally tracks the error but posts nothing, so observers of resultLiveData see
     * no outcome for a failed result request.
     */
    private void onHomeworkResultError(Throwable throwable) throws Exception {
        LogUtil.logNativeError("线上作业-设置为完成状态失败，课后作业提交失败,原因是：", throwable);
        throwable.printStackTrace();
        if (1 == mode) {
            ExtraEvent.trackAll(22, "msg", throwable.getMessage());
        }
    }


    /**
     * 获取派对地铁互动完成状态
     */
    @LogTag(tag = " net  ")
    public void getCarnieDailyResult(HomeWorkDetailBean item) {
        // logId is the value from the last successful carnie or daily submission, or 0 if none has
        // succeeded in this ViewModel.
        Map<String, Integer> params = new ArrayMap<>();
        params.put("playId", item.getPlayId());
        params.put("logId", logId);
        ApiService.getInstance().getBaseApi().fetchCarnieDailyResult(params)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        httpResponse -> {
                            // The reply goes to onCarnieSubmitSuccess, which checks both the code
                            // and the body before posting.
                            onCarnieSubmitSuccess(httpResponse);
                        },
                        throwable -> onCarnieSubmitError(throwable)
                );
    }

    /**
     * Stores extra in the shared extraInfo field and clears it once the request is sent.
     * onCarnieSubmitSuccess does not read it.
     */
    public void getCarnieDailyResult(HomeWorkDetailBean item,JsonObject extra) {
        extraInfo=extra;
        getCarnieDailyResult(item);
        extraInfo = null;
    }

    /**
     * Posts key 3 only when the code is 200 and the body is not null, after stamping the bean with
     * the current logId.
     */
    private void onCarnieSubmitSuccess(HttpResponse<HomeworkCarnieResultBean> response) throws Exception {
        HomeworkCarnieResultBean bean = response.getData();
        LogUtil.logNativeInfo("课后作业完成js回调！［游乐园结束接口调用完成］");
        if (response.getCode() == 200 && bean != null) {
            LogUtil.logNativeVerbose("线上作业-提交成功");
            LogUtil.logNativeInfo("课后作业完成js回调！［完成状态同步］");
            bean.setLogId(logId);
            LiveDataKey command = new LiveDataKey();
            command.setKey(3);
            command.setValue(bean);
            resultLiveData.setValue(command);
        }
    }

    /**
     * Same handling as onHomeworkResultError: log, print and, in mode 1, track; no LiveDataKey is
     * posted.
     */
    private void onCarnieSubmitError(Throwable throwable) throws Exception {
        LogUtil.logNativeError("线上作业-设置为完成状态失败，课后作业提交失败,原因是：", throwable);
        throwable.printStackTrace();
        if (1 == mode) {
            ExtraEvent.trackAll(22, "msg", throwable.getMessage());
        }
    }


    /**
     * 获取派对派对互动完成状态
     */
    @LogTag(tag = " net  ")
    public void getCarnieResult(HomeWorkDetailBean item) {
        // Sends the same playId and logId parameters as getCarnieDailyResult, but to
        // fetchCarnieResult, and the reply goes to onCarnieResult with the detail bean.
        Map<String, Integer> params = new ArrayMap<>();
        params.put("playId", item.getPlayId());
        params.put("logId", logId);
        ApiService.getInstance().getBaseApi().fetchCarnieResult(params)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(
                        response -> onCarnieResult(item, response),
                        throwable -> onCarnieResultError(throwable)
                );
    }

    /**
     * Sets and clears the shared extraInfo around the call; neither getCarnieResult nor its
     * callbacks read that field.
     */
    public void getCarnieResult(HomeWorkDetailBean item,JsonObject extarainfo) {
        extraInfo=extarainfo;
        getCarnieResult(item);
        extraInfo = null;
    }

    /**
     * Unlike onCarnieSubmitSuccess, study info is copied onto the body before the code check, with
     * no null test on the body.
     */
    private void onCarnieResult(HomeWorkDetailBean item, HttpResponse<HomeworkCarnieResultBean> response) throws Exception {
        HomeworkCarnieResultBean bean = response.getData();
        bean.setStudyInfoData(item.getStudyInfoData());
        LogUtil.logNativeInfo("课后作业完成js回调！［游乐园结束接口调用完成］");
        // On code 200 the bean gets the current logId and is posted under key 3, the same key the
        // homework result path uses.
        if (response.getCode() == 200) {
            LogUtil.logNativeVerbose("线上作业-提交成功");
            LogUtil.logNativeInfo("课后作业完成js回调！［完成状态同步］");
            bean.setLogId(logId);
            LiveDataKey command = new LiveDataKey();
            command.setKey(3);
            command.setValue(bean);
            resultLiveData.setValue(command);
        }
    }

    /**
     * Logs, prints and, in mode 1, tracks the error; no LiveDataKey is posted.
     */
    private void onCarnieResultError(Throwable throwable) throws Exception {
        LogUtil.logNativeError("线上作业-设置为完成状态失败，课后作业提交失败,原因是：", throwable);
        throwable.printStackTrace();
        if (1 == mode) {
            ExtraEvent.trackAll(22, "msg", throwable.getMessage());
        }
    }

    /**
     * Unpacks a failed submission bundle so the same carnie answer can be sent again.
     */
    public void answerCarnieQuestion(SubmitParams params) {
        answerCarnieQuestion(params.detail, params.screen);
    }

    /**
     * 派对地铁提交答题结果
     * 课时作业上传答案
     */
    @LogTag(tag = " net  ")
    public void answerCarnieQuestion(HomeWorkDetailBean detail, CaptureScreenBean item) {

        CarnieQuestionBean answer = new CarnieQuestionBean();
        answer.setCnId(detail.getTestId());
        answer.setTestSort(detail.getTestSort());
        // The answer starts as the screen status and is forced to 1 when getAnswerValue is true.
        answer.setAnswer(item.getStatus());
        if (item.getAnswerValue())
            answer.setAnswer(1);
        answer.setTimeLong(item.getTime());
        answer.setQuestionIndex(item.getPage());
        // Type 2 when GlobalState.selectedIds is non-empty, otherwise 1.
        answer.setType(GlobalState.selectedIds.size() > 0 ? 2 : 1);
        answer.setUserId(RouterServices.getLoginService().getUid());
        answer.setTestSortName(detail.getName());
        answer.setChapterId(detail.getChapterId());
        // Log id choice: the field logId if positive, else the detail's log id if positive, else
        // none; with the field at 0 and the detail at 15, 15 is sent.
        if (logId > 0)
            answer.setLogId(logId);
        else if (detail.getLogId() > 0)
            answer.setLogId(detail.getLogId());
        LogUtil.logCourse("课后作业上传答案的参数：" + answer.toString());
        ApiService.getInstance()
                .getBaseApi()
                .submitCarnieQuestion(answer)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<JsonObject>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<JsonObject> result) {
                        LiveDataKey resultKey = new LiveDataKey();
                        // On code 200 the returned logId replaces the field and is set on the
                        // screen bean, which is then tagged ParkHomeWork; later carnie requests
                        // send this id.
                        if (result.getCode() == 200) {
                            resultKey.setKey(0).setData(1);
                            resultLiveData.setValue(resultKey);
                            int log_id = result.getData().get("logId").getAsInt();
                            logId = log_id;
                            item.setLogId(log_id);
                            item.setCaptureScreenEnum(CaptureScreenEnum.ParkHomeWork);
                        } else {
                            // Non-200 replies post key 0 / data 2 with the original beans,
                            // matching the transport failure path below.
                            SubmitParams params = new SubmitParams(detail, item);
                            resultKey.setKey(0).setData(2).setValue(params);
                            resultLiveData.setValue(resultKey);

                            LogUtil.logNativeVerbose("用户id为：" + answer.getUserId() + " 课后作业提交失败,原因是服务器返回提交作业失败的code值");
                            if (1 == mode) {
                                ExtraEvent.trackAll(22, "msg", "课后作业提交失败");
                            }
                        }
                    }

                    @Override
                    public boolean onFailure(Throwable e) {
                        // Transport failures are reported to Bugly with the detail's live id and
                        // chapter name, then posted as key 0 / data 2.
                        LogUtil.logNativeError("用户id为：" + answer.getUserId() + " 课后作业提交失败,原因是：", e);
                        //谁上传作业失败了
                        LiveAnswerUploadException uploadException = LiveAnswerUploadException.createLiveAnswerUploadException(detail.getLiveId(), detail.getChapterName(), e.getMessage());
                        BuglyUtils.postException(uploadException);
                        LiveDataKey resultKey = new LiveDataKey();
                        SubmitParams params = new SubmitParams(detail, item);
                        resultKey.setKey(0).setData(2).setValue(params);
                        resultLiveData.setValue(resultKey);
                        if (1 == mode) {
                            ExtraEvent.trackAll(22, "msg", e.getMessage());
                        }
                        return true;
                    }
                });
    }

    /**
     * Unpacks a failed submission bundle so the same daily answer can be sent again.
     */
    public void answerCarnieDailyQuestion(SubmitParams params) {
        answerCarnieDailyQuestion(params.detail, params.screen);
    }

    /**
     * 派对地铁提交答题结果
     * 课时作业上传答案
     */
    @LogTag(tag = " net  ")
    public void answerCarnieDailyQuestion(HomeWorkDetailBean detail, CaptureScreenBean item) {

        // Built like answerCarnieQuestion's bean, but with no cnId set and with an added step
        // value from getSetp.
        CarnieDailyQuestionBean answer = new CarnieDailyQuestionBean();
        answer.setTestSort(detail.getTestSort());
        answer.setAnswer(item.getStatus());
        if (item.getAnswerValue())
            answer.setAnswer(1);
        answer.setTimeLong(item.getTime());
        answer.setQuestionIndex(item.getPage());
        // Type 2 when GlobalState.selectedIds is non-empty, otherwise 1.
        answer.setType(GlobalState.selectedIds.size() > 0 ? 2 : 1);
        answer.setUserId(RouterServices.getLoginService().getUid());
        answer.setTestSortName(detail.getName());
        answer.setChapterId(detail.getChapterId());
        answer.setStep(detail.getSetp());
        // Three-way choice: a positive field logId wins; else a positive preLogId is sent as
        // preLogId with logId left unset; else a positive detail log id; with field 0, preLogId 4
        // and detail logId 9, only preLogId 4 is sent.
        if (logId > 0)
            answer.setLogId(logId);
        else if (detail.getPreLogId() > 0) {
            answer.setPreLogId(detail.getPreLogId());
        } else if (detail.getLogId() > 0)
            answer.setLogId(detail.getLogId());
        LogUtil.logCourse("课后作业上传答案的参数：" + answer.toString());
        ApiService.getInstance()
                .getBaseApi()
                .submitCarnieDaily(answer)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<JsonObject>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<JsonObject> result) {
                        LiveDataKey resultKey = new LiveDataKey();
                        // On code 200 the returned logId replaces the field and is set on the
                        // screen bean, which is tagged ParkPractice rather than ParkHomeWork.
                        if (result.getCode() == 200) {
                            resultKey.setKey(0).setData(1);
                            resultLiveData.setValue(resultKey);
                            int log_id = result.getData().get("logId").getAsInt();
                            logId = log_id;
                            item.setLogId(log_id);
                            item.setCaptureScreenEnum(CaptureScreenEnum.ParkPractice);
                        } else {
                            // Non-200 replies post key 0 / data 2 with the original beans so an
                            // observer can resend them through the one-argument overload.
                            SubmitParams params = new SubmitParams(detail, item);
                            resultKey.setKey(0).setData(2).setValue(params);
                            resultLiveData.setValue(resultKey);

                            LogUtil.logNativeVerbose("用户id为：" + answer.getUserId() + " 课后作业提交失败,原因是服务器返回提交作业失败的code值");
                            if (1 == mode) {
                                ExtraEvent.trackAll(22, "msg", "课后作业提交失败");
                            }
                        }
                    }

                    @Override
                    public boolean onFailure(Throwable e) {
                        // Transport failures are reported to Bugly as a LiveAnswerUploadException,
                        // then posted as key 0 / data 2 like a rejected reply.
                        LogUtil.logNativeError("用户id为：" + answer.getUserId() + " 课后作业提交失败,原因是：", e);
                        //谁上传作业失败了
                        LiveAnswerUploadException uploadException = LiveAnswerUploadException.createLiveAnswerUploadException(detail.getLiveId(), detail.getChapterName(), e.getMessage());
                        BuglyUtils.postException(uploadException);
                        LiveDataKey resultKey = new LiveDataKey();
                        SubmitParams params = new SubmitParams(detail, item);
                        resultKey.setKey(0).setData(2).setValue(params);
                        resultLiveData.setValue(resultKey);
                        if (1 == mode) {
                            ExtraEvent.trackAll(22, "msg", e.getMessage());
                        }
                        return true;
                    }
                });
    }
}
