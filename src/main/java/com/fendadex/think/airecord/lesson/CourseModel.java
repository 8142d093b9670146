/*
 * Provides a routed course service that calls the backend for study logs, pass data and learning
 * reports, then turns report results into dialogs on an H5 fragment. The report id links these
 * calls: type-1 study logs and the missed-level record call store the id the server returns, and
 * later type-2 logs and report fetches send it back, so a type-1 call has to finish before those
 * run. Requests run on the io scheduler, and every chain is bound to this model through
 * AutoDispose. Report results are posted to one LiveData under key 10 and homework details under
 * key 20. openH5Page observes key 10 and shows a report dialog whose buttons open the next
 * chapter, replay the current one or load homework.
 */
package com.fendadex.think.airecord.lesson;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import io.reactivex.ObservableSource;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.IdEncoder;
import com.fendadex.common.util.QrCodeUtils;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.think.airecord.R;
import com.fendadex.think.airecord.boutique.CongratulateStarDialog;
import com.fendadex.think.airecord.boutique.CongratulateStarListener;
import com.fendadex.think.airecord.boutique.CourseLearningReportDialog;
import com.fendadex.think.airecord.boutique.CourseLearningReportListener;
import com.fendadex.think.airecord.boutique.EnvelopeDialog;
import com.fendadex.obberen.core.base.BaseActivity;
import com.fendadex.obberen.pad.arouter.RouterService.IVipCourse;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.BaseJsonBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseAiRecordBean;
import com.fendadex.obberen.pad.bean.CourseReportBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.SetRecordBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;
import com.fendadex.obberen.pad.bean.request.RequestHomeWorkDetail;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.RecordPaths;
import com.fendadex.obberen.pad.ui.fragment.H5Fragment;
import com.fendadex.obberen.pad.view_model.H5ViewModel;

import java.util.Map;

/**
 * Registered under an ARouter path so other modules can reach it through the IVipCourse interface,
 * not by a direct class reference. It extends LoadingViewModel, so the AutoDispose bindings below
 * use this model's own scope.
 */
@Route(path = "/airecord/courseimpl")
public class CourseModel extends LoadingViewModel implements IVipCourse<H5Fragment, H5ViewModel> {
    /**
     * Single channel for results, keyed 10 for a course report and 20 for a homework detail. It is
     * created only by getCourseResultLiveData, and the success callbacks write to it directly, so
     * that accessor must have run before any report or homework result arrives.
     */
    private MutableLiveData<LiveDataKey> resultLiveData;
    /**
     * Report id shared across calls. It is set by addMissReportInfo and addStudyInfo when
     * networkSync is true, and by the setRecord step of getMissedRecordStudyReport. Type-2 logs,
     * submitStudyRecord, fetchStudyReport and the no-argument getRecordStudyReport read it. While
     * it is null, the map-based requests simply omit the reportId key.
     */
    private String reportId = null;
    /**
     * Guards the single delayed retry in addStudyInfo. Nothing in this class resets it, so only
     * the first failing type-1 call in this model's lifetime schedules a retry.
     */
    private boolean retryScheduled = false;

    /**
     * The IVipCourse contract requires this method, but no setup is needed here: all state is
     * created lazily or per call.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * Holds the most recently built report dialog. Each key-10 result in openH5Page overwrites it.
     */
    BaseDialog dialog;

    /**
     * 修补报告 添加错层级学习日志
     *
     * @param campId        营id
     * @param missLessonIds 错题层级课程id
     * @param networkSync   true:记录返回的reportId
     */
    @LogTag(tag = " net  ")
    public void addMissReportInfo(String campId, String missLessonIds, boolean networkSync) {
        // The server field names differ from the parameter names: campId goes out as liveId and
        // the missed lesson ids as remedialTeachChapterId. Type is 1 when networkSync is true and
        // 2 otherwise.
        Map<String, String> map = new ArrayMap<>();
        map.put("liveId", campId);
        map.put("remedialTeachChapterId", missLessonIds);
        map.put("type", networkSync ? "1" : "2");

        ApiService
                .getInstance()
                .getBaseApi()
                .addMissReportInfo(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<HttpResponse<BaseJsonBean>>() {
                    @Override
                    public void onNext(HttpResponse<BaseJsonBean> response) {
                        // Only the type-1 call stores the returned id, so a later type-2 call or
                        // report fetch can refer to this session. A type-2 response leaves
                        // reportId unchanged.
                        if (networkSync) {
                            reportId = response.getData().getReportId();
                        }
                    }
                });
    }


    /**
     * 添加学习日志
     *
     * @param campId     营id
     * @param relationId 营关联id
     */
    public void addStudyInfo(String campId, String relationId) {
        // Shorthand for a type-1 start-of-study log with zero operations and zero learning time,
        // which also captures the returned reportId.
        addStudyInfo(campId, relationId, 0, 0, true);
    }

    /**
     * Same as the two-argument form but forwards studyNum. It is still a type-1 call with zero
     * counts.
     */
    public void addStudyInfo(String campId, String relationId, int studyNum) {
        addStudyInfo(campId, relationId, 0, 0, true, studyNum);
    }

    /**
     * 添加学习日志
     *
     * @param campId       营id
     * @param relationId   营关联id
     * @param operNum      课件操作次数
     * @param learningTime 学习时长
     * @param networkSync  true:type为1，记录返回的reportId，失败时重试一次   false：type为2，附带星数、操作次数和学习时长
     */
    public void addStudyInfo(String campId, String relationId, int operNum, long learningTime, boolean networkSync) {
        // Forwards studyNum as 0. The full overload sends a fixed value for that field, so this
        // makes no difference to the request.
        addStudyInfo(campId, relationId, operNum, learningTime, networkSync, 0);
    }

    /**
     * 添加学习日志
     *
     * @param campId       营id
     * @param relationId   营关联id
     * @param operNum      课件操作次数
     * @param learningTime 学习时长
     * @param networkSync  true:type为1，记录返回的reportId，失败时重试一次   false：type为2，附带星数、操作次数和学习时长
     * @param studyNum     学习次数统计，目前固定上传1
     */
    @LogTag(tag = " net  ")
    public void addStudyInfo(String campId, String relationId, int operNum, long learningTime, boolean networkSync, int studyNum) {
        // Builds the form map. For type 1, only campId, relationId, studyNum and type are sent.
        // For type 2, starNum is always 3, the operation count and learning time are sent as
        // decimal strings, and reportId is added only if an earlier type-1 call stored one. For
        // example, operNum 12 and learningTime 345 produce "12" and "345".
        Map<String, String> map = new ArrayMap<>();
        map.put("campId", campId);
        map.put("relationId", relationId);
        map.put("studyNum", String.valueOf(1));
        map.put("type", networkSync ? "1" : "2");
        // Type-2 data describes a finished session, so it includes the counts and the id of the
        // session opened by the type-1 call.
        if (!networkSync) {
            map.put("starNum", "3");
            map.put("operNum", String.valueOf(operNum));
            map.put("learningTime", String.valueOf(learningTime));
            if (reportId != null) {
                map.put("reportId", reportId);
            }
        }

        ApiService
                .getInstance()
                .getBaseApi()
                .addStudyInfo(map)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<HttpResponse<BaseJsonBean>>() {

                    // Retries only type-1 failures, and only once per model, after a 200 ms delay
                    // on the UI thread. The retry calls the public overload again, so it builds a
                    // fresh map and reads the current reportId.
                    @Override
                    public void onError(Throwable e) {
                        // Runs the base observer's own error handling before deciding on the
                        // retry.
                        super.onError(e);
                        if (networkSync && !retryScheduled) {
                            // The flag is set before the retry is posted, so an error from the
                            // retried call sees it already true and does not schedule another one.
                            retryScheduled = true;
                            ThreadUtils.runOnUiThreadDelayed(() -> {
                                retryAddStudyInfo(campId, relationId, operNum, learningTime, networkSync, studyNum);
                            }, 200);
                        }
                    }

                    @Override
                    public void onNext(HttpResponse<BaseJsonBean> response) {
                        // Same rule as in addMissReportInfo: only type-1 responses update
                        // reportId.
                        if (networkSync) {
                            reportId = response.getData().getReportId();
                        }
                    }

                    // Delegates back to the outer method, so the retried request gets the same
                    // arguments and its own observer.
                    private void retryAddStudyInfo(String campId, String relationId, int operNum, long learningTime, boolean networkSync, int studyNum) {
                        addStudyInfo(campId, relationId, operNum, learningTime, networkSync, studyNum);
                    }
                });
    }

    /**
     * 获取某节课的报告内容 错层级版本
     */
    @LogTag(tag = " net  ")
    public void getMissedRecordStudyReport(int errorCount, int operNum, int totalCount, long learningTime) {

        // Stops with a toast when there is no stored user data, before any request is sent.
        if (UserBeanDoKV.newInstance().getData() == null) {
            ToastUtils.show("数据异常");
            return;
        }
        // Builds the type-2 record with a fixed 3 stars, the counts as strings and the current
        // reportId. setLevelOperLog receives the error count and total count for the missed-level
        // log.
        SetRecordBean setRecordBean = new SetRecordBean();
        setRecordBean.setStarNum("3");
        setRecordBean.setType("2");
        setRecordBean.setOperNum(String.valueOf(operNum));
        setRecordBean.setLearningTime(String.valueOf(learningTime));
        setRecordBean.setReportId(reportId);
        setRecordBean.setLevelOperLog(errorCount, totalCount);

        // Chains two requests: setRecord first, then the missed-level report. The second request
        // needs the id the first one returns.
        ApiService
                .getInstance()
                .getBaseApi()
                .setRecord(setRecordBean)
                .flatMap((response) -> {
                    // Overwrites the shared reportId with the id from setRecord before the report
                    // request is built, so later calls reuse it. This runs on the io thread.
                    reportId = response.getData().getReportId();
                    String idyRole = RouterServices.getLoginService().getUid();
                    return ApiService
                            .getInstance()
                            .getBaseApi()
                            .getMissedRecordStudyReport(idyRole, reportId);
                })
                .map((response) -> {
                    // 生成分享链接的二维码
                    if (response.getData() != null) {
                        // The QR bitmap is 900 by 900 and is generated before observeOn, so it is
                        // built off the main thread. Unlike attachQrCode, this branch checks only
                        // that data is non-null.
                        Bitmap bitmap = QrCodeUtils.createQrCode(response.getData().getShareUrl(), 900, 900);
                        response.getData().setQrCode(bitmap);
                    }
                    return response;
                })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<HttpResponse<CourseReportBean>>() {
                    @Override
                    public void onNext(HttpResponse<CourseReportBean> response) {
                        // Key 10 is the value the observer in openH5Page waits for to show a
                        // report dialog.
                        resultLiveData.setValue(new LiveDataKey().setKey(10).setValue(response.getData()));
                    }
                });
    }

    /**
     * 有分享链接时生成二维码
     */
    static HttpResponse<CourseReportBean> attachQrCode(HttpResponse<CourseReportBean> response) {
        // Leaves the response unchanged when data is null or the share URL is null or empty.
        // Otherwise it attaches a 900 by 900 QR bitmap of the URL to the data. It returns the same
        // response object so it can be used directly in map.
        if (response.getData() != null) {
            String shareUrl = response.getData().getShareUrl();
            if (!TextUtils.isEmpty(shareUrl)) {
                Bitmap bitmap = QrCodeUtils.createQrCode(shareUrl, 900, 900);
                response.getData().setQrCode(bitmap);
            }
        }
        return response;
    }

    /**
     * 获取某节课的报告内容
     */
    @LogTag(tag = " net  ")
    public void getRecordStudyReport() {
        // Uses the reportId stored by an earlier type-1 log or record call. If none was stored,
        // null is passed through to the request.
        getRecordStudyReport(reportId);
    }


    @LogTag(tag = " net  ")
    public void getRecordStudyReport(String reportId) {
        // Same user-data guard as in getMissedRecordStudyReport: without it, only a toast is shown
        // and no request is made.
        if (UserBeanDoKV.newInstance().getData() == null) {
            ToastUtils.show("数据异常");
            return;
        }
        // The login service uid is passed to the report endpoint unencoded. Only
        // deleteCourseRecord runs it through IdEncoder.
        String idyRole = RouterServices.getLoginService().getUid();
        // attachQrCode is applied in map before observeOn, so the bitmap is built on the thread
        // that delivers the response, not on the main thread.
        ApiService
                .getInstance()
                .getBaseApi()
                .getRecordStudyReport(idyRole, reportId)
                .map(CourseModel::attachQrCode)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<HttpResponse<CourseReportBean>>() {
                    @Override
                    public void onNext(HttpResponse<CourseReportBean> response) {
                        // Posts the report under key 10, the same key openH5Page listens for.
                        resultLiveData.setValue(new LiveDataKey().setKey(10).setValue(response.getData()));
                    }
                });
    }

    /**
     * 当前接入方式的课程完成
     *
     * @param campId       营id
     * @param relationId   营关联id
     * @param index        目前的等级
     * @param count        点击总次数
     * @param learningTime 学习时长
     */
    @LogTag(tag = " net  ")
    public void studyCompletion(String campId, String relationId, int index, int count, long learningTime) {

        // Runs three requests in sequence: pass data for the level, then the type-2 study log,
        // then the report. The level sent is index + 1, so index 0 is submitted as level 1. Each
        // flatMap step ignores the previous response, and the report is fetched with the current
        // reportId field.
        ApiService
                .getInstance()
                .getBaseApi()
                .submitPassData(campId, index + 1, 0)
                .flatMap((response) -> submitStudyRecord(campId, relationId, count, learningTime, response))
                .flatMap((response) -> fetchStudyReport(response))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<CourseReportBean>>(this) {
                    // Shows the error message as a toast and then defers to the base failure
                    // handling, whose return value is passed back unchanged.
                    @Override
                    public boolean onFailure(Throwable e) {
                        ToastUtils.show(e.getMessage());
                        return super.onFailure(e);
                    }

                    @Override
                    public void onSuccess(HttpResponse<CourseReportBean> response) {
                        // The report from the last step is posted under key 10.
                        resultLiveData.setValue(new LiveDataKey().setKey(10).setValue(response.getData()));
                    }
                });
    }

    /**
     * Builds the same type-2 map as addStudyInfo, with a fixed 3 stars, the operation count,
     * learning time and, if known, reportId, but sends no studyNum. The response parameter is
     * unused and exists only to fit the flatMap signature.
     */
    private ObservableSource<HttpResponse<BaseJsonBean>> submitStudyRecord(String campId, String relationId, int operNum, long learningTime, HttpResponse response) {
        Map<String, String> map = new ArrayMap<>();
        map.put("campId", campId);
        map.put("relationId", relationId);
        map.put("starNum", "3");
        map.put("type", "2");
        map.put("operNum", String.valueOf(operNum));
        map.put("learningTime", String.valueOf(learningTime));
        if (reportId != null) {
            map.put("reportId", reportId);
        }
        return ApiService
                .getInstance()
                .getBaseApi()
                .addStudyInfo(map);
    }

    /**
     * Reads reportId when the flatMap runs. The previous step's response is not used to update the
     * id, so it must already have been stored by an earlier type-1 call.
     */
    private ObservableSource<HttpResponse<CourseReportBean>> fetchStudyReport(HttpResponse response) throws Exception {
        String idyRole = RouterServices.getLoginService().getUid();
        return ApiService
                .getInstance()
                .getBaseApi()
                .getRecordStudyReport(idyRole, reportId);
    }

    /**
     * 删除课程记录
     *
     * @param recordId 记录id
     */
    public void deleteCourseRecord(int recordId) {
        // The uid is encoded with IdEncoder before it is sent, unlike the report endpoints, which
        // take it as is.
        String idyRole = RouterServices.getLoginService().getUid();
        idyRole = IdEncoder.encode(idyRole);
        // There is no observeOn here, so both callbacks run on the io thread. The server message
        // is logged at error level, with null turned into an empty string. Failures are printed
        // only in debug builds.
        ApiService
                .getInstance()
                .getBaseApi()
                .deleteCourseRecord(idyRole, recordId)
                .subscribeOn(RxSchedulers.io())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe((response) -> AppLog.error(com.blankj.utilcode.util.StringUtils.null2Length0(response.getMsg()))
                        , (ex) -> {
                            if (KLConfigs.isDebug()) {
                                ex.printStackTrace();
                            }
                        });
    }

    /**
     * 提交闯关数据
     * <p>
     * 只是提交，自身不处理结果
     *
     * @param campId campId
     * @param index  等级数字
     */
    @LogTag(tag = " net  ")
    public void submitPassData(String campId, int index) {
        // Fire-and-forget submit of the level as index + 1. Only the response code is logged, and
        // nothing is posted to resultLiveData.
        ApiService
                .getInstance()
                .getBaseApi()
                .submitPassData(campId, index + 1, 0)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<HttpResponse>() {
                    @Override
                    public void onNext(HttpResponse response) {
                        AppLog.verbose("result is " + response.getCode());
                    }
                });
    }


    /**
     * Creates the LiveData lazily on first call and sets it to null at once. The observer in
     * openH5Page ignores that null. setValue requires the main thread, so the first call must be
     * made there.
     */
    public MutableLiveData<LiveDataKey> getCourseResultLiveData() {
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
            resultLiveData.setValue(null);
        }
        return resultLiveData;
    }

    /**
     * 监听课程报告结果并弹出报告弹窗，处理下一课、再玩一次、课后作业等操作，随后请求报告内容
     */
    @Override
    public void openH5Page(BaseActivity activity, H5Fragment h5Fragment, H5ViewModel H5ViewModel, JsonObject chapterList, int position, String checkCampId) {
        // The observer is tied to h5Fragment's lifecycle, so it stops receiving values once the
        // fragment is destroyed.
        getCourseResultLiveData().observe(h5Fragment, new Observer<LiveDataKey>() {
            @Override
            public void onChanged(LiveDataKey liveDataKey) {
                // Skips the initial null placed by getCourseResultLiveData.
                if (liveDataKey == null) {
                    return;
                }
                // Reacts only to report results. Key 20 homework values pass through without being
                // handled.
                if (liveDataKey.getKey() == 10) {
                    // Removes the observer before showing anything, so one report produces one
                    // dialog. A later key-10 value needs another openH5Page call.
                    getCourseResultLiveData().removeObserver(this);
                    CourseReportBean data = (CourseReportBean) liveDataKey.getValue();
                    if (data == null) {
                        return;
                    }
                    // newRole 1 selects the learning-report dialog with continue and restart
                    // actions. Any other value selects the star dialog with share and replay
                    // actions.
                    if (data.getNewRole() == 1) {
                        dialog = new CourseLearningReportDialog(activity, data)
                                .setListener(new CourseLearningReportListener() {
                                    @Override
                                    public void onFinish() {

                                    }

                                    @Override
                                    public void onContinue(CourseReportBean data) {
                                        // Takes the next chapter from the report. An unfinished
                                        // preview (previewId above 0 and previewStatus 0) opens
                                        // the preview courseware and is also stored in
                                        // GlobalState. Otherwise the chapter is opened as a record
                                        // course.
                                        CourseAiRecordBean.ChapterListBean bean = data.getNextChapter();
                                        if (bean.getPreviewId() > 0 && bean.getPreviewStatus() == 0) {
                                            CourseAdapterClassBean courseAdapterClassBean = bean.getCourseAdapterClassBean(bean.getCourseResourceId());
                                            GlobalState.courseAdapter = courseAdapterClassBean;
                                            h5Fragment.openCourseWare(ActionType.record_preview, courseAdapterClassBean);
                                        } else {
                                            // The game URL doubles as the course resource id for
                                            // record courses.
                                            String gameUrl = bean.getGameUrl();
                                            CourseAdapterClassBean courseAdapterClassBean = bean.getCourseAdapterClassBean(gameUrl);
                                            courseAdapterClassBean.setCourseResourceId(gameUrl);
                                            courseAdapterClassBean.setChapterName(bean.getChapterName());
                                            courseAdapterClassBean.setSort(bean.getSort());
                                            courseAdapterClassBean.setPublicVersion(bean.getCourseConfig().getRecordChapterConfig().getPublicVersion());
                                            JsonElement jsonElement = bean.getCourseConfig().getRecordChapterConfig().getThisConfig();
                                            // The chapter config must be a JSON object with url
                                            // and version fields. If it is not, the button does
                                            // nothing.
                                            if (!jsonElement.isJsonObject()) return;
                                            // The local record directory is derived from the
                                            // config's url and version.
                                            String fileDir = RecordPaths.buildFilePath(
                                                    jsonElement.getAsJsonObject().get("url").getAsString(),
                                                    jsonElement.getAsJsonObject().get("version").getAsString()
                                            );
                                            AppLog.verbose("recordPathDirs is " + fileDir);
                                            courseAdapterClassBean.setRecordPathDirs(fileDir);
                                            // The camp id comes from the report, while the live id
                                            // and relation id come from the next chapter.
                                            courseAdapterClassBean.setCampId(data.getCampId());
                                            courseAdapterClassBean.setLiveId(bean.getCampChapterId());
                                            courseAdapterClassBean.setRelationId(bean.getRelationId());
                                            h5Fragment.requestCameraAndOpenRecord(courseAdapterClassBean);
                                        }
                                    }

                                    @Override
                                    public void onRestart() {

                                        // Rebuilds the current chapter from the chapterList array
                                        // of the JSON passed to openH5Page, using the same
                                        // position. It then goes through the same record-course
                                        // setup as onContinue, including the silent return when
                                        // the config is not an object.
                                        JsonArray courseList = JsonUtils.getJsonArray(chapterList, "chapterList");
                                        CourseAiRecordBean.ChapterListBean bean = GsonUtils.fromJson(courseList.get(position).toString(), CourseAiRecordBean.ChapterListBean.class);
                                        String gameUrl = bean.getGameUrl();
                                        CourseAdapterClassBean courseAdapterClassBean = bean.getCourseAdapterClassBean(gameUrl);
                                        courseAdapterClassBean.setCourseResourceId(gameUrl);
                                        courseAdapterClassBean.setChapterName(bean.getChapterName());
                                        courseAdapterClassBean.setSort(bean.getSort());
                                        courseAdapterClassBean.setPublicVersion(bean.getCourseConfig().getRecordChapterConfig().getPublicVersion());
                                        JsonElement jsonElement = bean.getCourseConfig().getRecordChapterConfig().getThisConfig();
                                        if (!jsonElement.isJsonObject()) return;
                                        String fileDir = RecordPaths.buildFilePath(
                                                jsonElement.getAsJsonObject().get("url").getAsString(),
                                                jsonElement.getAsJsonObject().get("version").getAsString()
                                        );
                                        AppLog.verbose("recordPathDirs is " + fileDir);
                                        courseAdapterClassBean.setRecordPathDirs(fileDir);
                                        courseAdapterClassBean.setCampId(data.getCampId());
                                        courseAdapterClassBean.setLiveId(bean.getCampChapterId());
                                        courseAdapterClassBean.setRelationId(bean.getRelationId());
                                        h5Fragment.requestCameraAndOpenRecord(courseAdapterClassBean);
                                    }

                                    @Override
                                    public void onHomework(int homeworkId) {
                                        // Loads homework through the H5 view model. The camp
                                        // chapter id is passed in both id slots, type is 2, and
                                        // the resource id is taken from the report's chapter at
                                        // the opened position.
                                        H5ViewModel.loadHomeWorkDetail(homeworkId, data.getCampChapterId(),
                                                data.getCampChapterId(), 2, data.getChapterList().get(position).getCourseResourceId(), null);
                                    }
                                }).buildAndShow();
                    } else {
                        // Removing the observer again here is harmless, because removeObserver on
                        // an observer that is already removed has no effect.
                        getCourseResultLiveData().removeObserver(this);
                        dialog = new CongratulateStarDialog(activity, data)
                                .setListener(new CongratulateStarListener() {
                                    @Override
                                    public void onHomework(int homeworkId) {
                                        H5ViewModel.loadHomeWorkDetail(homeworkId, data.getCampChapterId(),
                                                data.getCampChapterId(), 2, data.getChapterList().get(position).getCourseResourceId(), null);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }

                                    @Override
                                    public void onShare(Bitmap bitmap) {
                                        // A null bitmap means no share image was produced, so a
                                        // share-tips toast is shown instead of the envelope
                                        // dialog.
                                        if (bitmap != null) {
                                            new EnvelopeDialog(activity, bitmap).buildAndShow();
                                        } else {
                                            ToastHelper.showResId(R.string.common_share_tips);
                                        }
                                    }

                                    @Override
                                    public void onAgain() {
                                        // Replays the chapter at position with the same steps as
                                        // onRestart in the other dialog.
                                        JsonArray courseList = JsonUtils.getJsonArray(chapterList, "chapterList");
                                        CourseAiRecordBean.ChapterListBean bean = GsonUtils.fromJson(courseList.get(position).toString(), CourseAiRecordBean.ChapterListBean.class);
                                        String gameUrl = bean.getGameUrl();
                                        CourseAdapterClassBean courseAdapterClassBean = bean.getCourseAdapterClassBean(gameUrl);
                                        courseAdapterClassBean.setCourseResourceId(gameUrl);
                                        courseAdapterClassBean.setChapterName(bean.getChapterName());
                                        courseAdapterClassBean.setSort(bean.getSort());
                                        courseAdapterClassBean.setPublicVersion(bean.getCourseConfig().getRecordChapterConfig().getPublicVersion());
                                        JsonElement jsonElement = bean.getCourseConfig().getRecordChapterConfig().getThisConfig();
                                        if (!jsonElement.isJsonObject()) return;
                                        String fileDir = RecordPaths.buildFilePath(
                                                jsonElement.getAsJsonObject().get("url").getAsString(),
                                                jsonElement.getAsJsonObject().get("version").getAsString()
                                        );
                                        AppLog.verbose("recordPathDirs is " + fileDir);
                                        courseAdapterClassBean.setRecordPathDirs(fileDir);
                                        courseAdapterClassBean.setCampId(data.getCampId());
                                        courseAdapterClassBean.setLiveId(bean.getCampChapterId());
                                        courseAdapterClassBean.setRelationId(bean.getRelationId());
                                        h5Fragment.requestCameraAndOpenRecord(courseAdapterClassBean);
                                    }
                                }).buildAndShow();
                    }
                }
            }
        });
        // Starts the report fetch only after the observer is attached, so the key-10 result has a
        // listener. checkCampId is passed as the report id argument.
        getRecordStudyReport(checkCampId);
    }


    /**
     * 跳转到课后作业详情
     *
     * @param onlineWorkId     onlineWorkId
     * @param liveId           liveId
     * @param type             type
     * @param courseResourceId 资源id
     * @param homeType         homeType
     */
    @LogTag(tag = " net  ")
    public void onlineWorkDetail(int onlineWorkId, int liveId, int type, String courseResourceId, int homeType) {
        // The request always carries version 1. The type, work id and live id come from the
        // caller.
        RequestHomeWorkDetail requestHomeWorkDetail = new RequestHomeWorkDetail();
        requestHomeWorkDetail.setOnlineWorkId(onlineWorkId);
        requestHomeWorkDetail.setLiveId(liveId);
        requestHomeWorkDetail.setType(type);
        requestHomeWorkDetail.setVersion(1);
        ApiService.getInstance().getAicApi().getHomeWorkDetail(requestHomeWorkDetail)
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<HttpResponse<HomeWorkDetailBean>>() {

                    @Override
                    public void onNext(HttpResponse<HomeWorkDetailBean> response) {
                        // Only code 200 counts as success. Any other code shows the server message
                        // as a toast and posts nothing.
                        if (response.getCode() == 200) {
                            HomeWorkDetailBean homeWorkDetailBean = response.getData();
                            // Copies the caller's resource id, live id and home type into the
                            // returned bean, because the request does not carry those values.
                            homeWorkDetailBean.setCourseResourceId(courseResourceId);
                            homeWorkDetailBean.setLiveId(liveId);
                            homeWorkDetailBean.setHomeType(homeType);
                            // Posts under key 20. The report observer in openH5Page ignores this
                            // key.
                            resultLiveData.setValue(new LiveDataKey().setKey(20).setValue(response.getData()));
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                });
    }
}
