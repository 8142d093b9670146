/*
 * Drives this screen's network work. It fetches homework details and results, chapter levels and
 * courseware opens, and runs the course-detail-then-go-class sequence. It reports outcomes either
 * as LiveDataKey events on one shared PublishSubject or as SingleDataBinder results. The callbacks
 * push to that subject through the field, so getLiveDataSubject must be called before any request
 * completes. Most requests run on the io scheduler, deliver on the main thread and are tied to
 * this view model through AutoDispose. The class-entry path writes static RTC settings along the
 * way and clears the ClassReminder suppressed flag on each failure.
 */
package com.fendadex.obberen.pad.view_model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.uber.autodispose.AutoDispose;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.exception.ApiErrors;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.common.viewmodel.SingleDataBinder;
import com.fendadex.obberen.librtc_txcloud.TxCloudRtc;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.analytics.event.ExerciseTipsBridge;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.ChapterLevelBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseDetailBean;
import com.fendadex.obberen.pad.bean.CourseTimeBean;
import com.fendadex.obberen.pad.bean.GoClassBean;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;
import com.fendadex.obberen.pad.bean.SaveRecordDataBean;
import com.fendadex.obberen.pad.bean.request.RequestGoClass;
import com.fendadex.obberen.pad.bean.request.RequestHomeWorkDetail;
import com.fendadex.obberen.pad.config.ConfigFlags;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.helper2.ErrorDialogUtil;
import com.fendadex.obberen.rtc.AgoraRtc;

import java.util.List;
import java.util.Map;

public class H5ViewModel extends LoadingViewModel {
    /**
     * Shared event channel. The keys used here are 2 and 6 for homework, 4 and 5 for chapter
     * levels and 12 for an opened courseware. It stays null until getLiveDataSubject creates it.
     */
    private PublishSubject<LiveDataKey> liveDataSubject;
    /**
     * Entry point that never auto-saves, so unsubmitted homework comes back as key 2 with only the
     * detail bean.
     */
    public void loadHomeWorkDetail(final int onlineWorkId, final int liveId, final int chapterId, final int homeType, final String courseResourceId,String studyInfoData) {
        fetchHomeWorkDetail(onlineWorkId, liveId, chapterId, homeType, courseResourceId,false,studyInfoData);
    }

    /**
     * Requests the detail with version 1. chapterId is not sent, but it is stored on the returned
     * bean as the camp chapter id. When the status is not 1 and autoSave is false, the detail goes
     * straight to the subject as key 2; otherwise the result is fetched and emitted by
     * loadHomeworkResult.
     */
    public void fetchHomeWorkDetail(final int onlineWorkId, final int liveId, final int chapterId, final int homeType, final String courseResourceId, final boolean autoSave,String studyInfoData) {
        RequestHomeWorkDetail requestHomeWorkDetail = new RequestHomeWorkDetail();
        requestHomeWorkDetail.setOnlineWorkId(onlineWorkId);
        requestHomeWorkDetail.setLiveId(liveId);
        requestHomeWorkDetail.setType(homeType);
        requestHomeWorkDetail.setVersion(1);
        ApiService.getInstance().getAicApi()
                .getHomeWorkDetail(requestHomeWorkDetail)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<HomeWorkDetailBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<HomeWorkDetailBean> response) {
                        // 获取作业信息成功
                        if (response.getCode() == 200) {
                            // The request arguments are copied onto the bean so later consumers
                            // have them, including loadHomeworkResult, which reads the home type.
                            HomeWorkDetailBean data = response.getData();
                            data.setCourseResourceId(courseResourceId);
                            data.setLiveId(liveId);
                            data.setCampChapterId(chapterId);
                            data.setHomeType(homeType);
                            data.setName(response.getData().getName());
                            data.setGameUrl(response.getData().getGameUrl());
                            data.setStudyInfoData(studyInfoData);
                            if (data.getOnlineWorkStatus() != 1 && !autoSave) {  // 作业 没有提交过 直接获取 作业信息
                                LiveDataKey key = new LiveDataKey();
                                key.setKey(2).setValue(null).setData(data);
                                liveDataSubject.onNext(key);
                                return;
                            } else {  // 作业提交过了 查询作业结果
                                loadHomeworkResult(data, onlineWorkId, liveId, autoSave);
                            }
                            return;
                        }
                        // Any code other than 200 only logs the message; no event is emitted, so
                        // listeners receive nothing.
                        AppLog.debug("error is " + response.getMsg());
                    }
                });
    }

    /**
     * Fire-and-forget: the response is ignored.
     */
    public void reportStudyState(int liveId) {
        ApiService.getInstance()
                .getBaseApi()
                .reportStudyState(liveId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(response1 -> {

                });
    }

    // 课件打开
    public void openEvaluationCourseware(JsonObject courseware) {
        // The test scans the whole serialized JSON, keys and values alike, for the text id.
        if (!courseware.toString().contains("id")) {
            ToastUtils.show("数据异常,无法打开该课件!");
            return;
        }

        // Prefers the id key and falls back to evaId.
        String id = courseware.has("id") ? courseware.get("id").getAsString() : courseware.get("evaId").getAsString();
        ApiService.getInstance()
                .getBaseApi()
                .recordCoursewareOpen("" + RouterServices.getLoginService().getUid(), id)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<JsonElement>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<JsonElement> response) {
                        // After the open is recorded, the caller's JsonObject is changed in place
                        // to carry a count of 0 and is emitted as key 12.
                        courseware.addProperty("count", 0);
                        LiveDataKey key = new LiveDataKey();
                        key.setKey(12);
                        key.setData(courseware);
                        liveDataSubject.onNext(key);
                    }
                });
    }

    /**
     * Looks up the resource-update service by its router path and returns its check as a
     * SingleDataBinder delivered on the main thread; the Long value comes from that service.
     */
    public SingleDataBinder<Long> updateResources(List<AppConfigBean.ResList> resources) {
        RouterService.IUpdateRes service = (RouterService.IUpdateRes) ARouter.getInstance().build("/mainpage/updateresimpl").navigation();
        return service
                .checkUpdateResources(resources)
                .subscribeOn(Schedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(toSingleDataObserver());
    }

    /**
     * Creates the subject on the first call only; later calls return the same instance, so all
     * subscribers share one stream.
     */
    public PublishSubject<LiveDataKey> getLiveDataSubject() {
        if (liveDataSubject == null) {
            liveDataSubject = PublishSubject.create();
        }
        return liveDataSubject;
    }

    /**
     * Sends a warm-up request tagged demo_preheat and ignores the reply.
     */
    public void preloadDemo() {
        ApiService.getInstance()
                .getBaseApi()
                .preheat("demo_preheat")
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(response4 -> {

                });
    }

    /**
     * The type parameter comes from the bean's home type, which fetchHomeWorkDetail set before
     * calling here.
     */
    private void loadHomeworkResult(final HomeWorkDetailBean homeWorkDetailBean, final int onlineWorkId, final int liveId, final boolean autoSave) {
        Map<String, Integer> param = new ArrayMap<>();
        param.put("onlineWorkId", onlineWorkId);
        param.put("liveId", liveId);
        param.put("type", homeWorkDetailBean.getHomeType());
        param.put("version", 1);
        ApiService.getInstance()
                .getBaseApi()
                .getHomeworkResult(param)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<HomeworkResultBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<HomeworkResultBean> response) {
                        HomeworkResultBean resultBean = response.getData();
                        // A non-200 code or missing data ends quietly with no event.
                        if (response.getCode() != 200 || resultBean == null) {
                            return;
                        }

                        resultBean.setGameUrl(homeWorkDetailBean.getGameUrl());
                        resultBean.setName(homeWorkDetailBean.getName());
                        // Key 6 marks a result reached through autoSave. Otherwise key 2 is
                        // reused, now with the result as its value, so listeners can tell a result
                        // from a plain detail by the non-null value.
                        LiveDataKey key = new LiveDataKey();
                        // key 2 表示 作业结果
                        key.setKey(autoSave ? 6 : 2).setValue(resultBean).setData(homeWorkDetailBean);
                        liveDataSubject.onNext(key);
                    }
                });
    }

    /**
     * Emits key 4 with the chosen level as data and evaParams as value, or key 5 with nothing
     * attached if the request fails.
     */
    public void loadChapterLevel(int chapterId, final JsonObject evaParams) {
        ApiService.getInstance()
                .getBaseApi()
                .getChapterLevels(chapterId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<ChapterLevelBean>>(this) {
                    @Override
                    public boolean onFailure(Throwable e) {
                        LiveDataKey key = new LiveDataKey();
                        key.setKey(5);
                        liveDataSubject.onNext(key);
                        return true;
                    }

                    @Override
                    public void onSuccess(HttpResponse<ChapterLevelBean> response) {
                        List<ChapterLevelBean.ListBean> list = response.getData().getList();
                        LiveDataKey key = new LiveDataKey();
                        // A null or empty list still emits key 4, with null data, so the listener
                        // still gets evaParams back.
                        if (list == null || list.size() == 0) {
                            key.setKey(4).setData(null).setValue(evaParams);
                            liveDataSubject.onNext(key);
                            return;
                        }
                        // Picks the first level whose link type is the string 13, or else the
                        // first element; for link types 5, 13, 13 the second element wins.
                        ChapterLevelBean.ListBean levelBean = list.get(0);
                        for (ChapterLevelBean.ListBean chapterLevelBeanBean : list) {
                            if ("13".equals(chapterLevelBeanBean.getLinkType())) {
                                levelBean = chapterLevelBeanBean;
                                break;
                            }
                        }
                        key.setKey(4).setData(levelBean).setValue(evaParams);
                        liveDataSubject.onNext(key);

                    }
                });
    }

    /**
     * Starts the course-detail timer, then chains the course detail, its parse and the go-class
     * request into one GoClassPair. goClassCheckPoint is passed where parseCourseDetail takes
     * mode, so a value of 1 returns the server's bean without status checks. The doOnError sits
     * before flatMap, so it sees only course-detail and parse failures; go-class failures are
     * handled inside requestGoClass.
     */
    public SingleDataBinder<GoClassPair> getGoClassInfo(int courseId, int mode, final int type, final @Nullable CourseAdapterClassBean book, final int goClassCheckPoint, Integer showDirectionalCheckPoint) {
        new ExerciseTipsBridge.EventBuilder("checkpoint_getcoursedetail", showDirectionalCheckPoint)
                .build()
                .startTiming("spent_Time");
        return ApiService.getInstance()
                .getBaseApi()
                .getCourseDetail(type, mode, courseId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .map(response -> toCourseDetail(book, goClassCheckPoint, response))
                .doOnError(throwable -> onCourseDetailError(showDirectionalCheckPoint, throwable))
                .flatMap(detailBean -> combineCourseAndGoClass(showDirectionalCheckPoint, mode, type, courseId, goClassCheckPoint, detailBean))
                .as(toSingleDataObserver());
    }

    private ObservableSource<GoClassPair> combineCourseAndGoClass(Integer showDirectionalCheckPoint, int mode, final int type, final int courseId, final int goClassCheckPoint, CourseAdapterClassBean book) throws Exception {
        // This reports the timing started in getGoClassInfo. It runs only once the course
        // detail has parsed without throwing.
        new ExerciseTipsBridge.EventBuilder("checkpoint_getcoursedetail", showDirectionalCheckPoint)
                .build()
                .report();
        // Mode 0 never touches the saved time record. The record for this room is seeded only when
        // StringUtils.isEmpty holds for its cid. It then gets the room id, the server's current
        // time and the device clock.
        if (mode != 0 && !StringUtils.isEmpty(book.getRoomId()) && !StringUtils.isEmpty(book.getCurrentTime())) {
            com.fendadex.obberen.pad.bean.SaveRecordDataBean saveRecordDataBean = CourseTimeBean.getSaveRecordDataBean(book.getRoomId());
            if (StringUtils.isEmpty(saveRecordDataBean.getCid())) {
                saveRecordDataBean.setCid(book.getRoomId());
                saveRecordDataBean.setDetailTime(NetworkTypes.toLong(book.getCurrentTime()));
                saveRecordDataBean.setDetailDeviceTime(DateUtils.now().getTime());
                CourseTimeBean.setSaveRecordDataBean(saveRecordDataBean);
            }
        }

        // When mode is not 0 and StringUtils.isEmpty holds for the room id, the whole bean is
        // written to the native log and sent as a room_id_null event.
        if (mode != 0 && StringUtils.isEmpty(book.getRoomId())) {
            LogFacade.errorNative("courseTime getSaveRecordDataBean: 接口拿到的数据json:" + GsonUtils.toJson(book));
            SlsEventLogger.createEvent("room_id_null").put("data_source", "接口拿到的数据").put("errorRoomIdNull", GsonUtils.toJson(book)).send();
        }

        // Zips the same book instance with the go-class result. requestGoClass writes the live and
        // room ids onto that instance before zip combines them, so the pair's bean carries the
        // go-class ids. Because one source is a single item, at most one pair is produced.
        return Observable.zip(
                Observable.just(book),
                requestGoClass(courseId, mode, type, book, goClassCheckPoint, showDirectionalCheckPoint),
                (courseAdapterClassBean, goClassBean) -> new GoClassPair(goClassBean, courseAdapterClassBean));
    }

    /**
     * Bridges the raw response type into parseCourseDetail; the int it receives is the caller's
     * goClassCheckPoint, bound here as mode.
     */
    private CourseAdapterClassBean toCourseDetail(@Nullable CourseAdapterClassBean book, int mode, HttpResponse httpResponse) throws Exception {
        return parseCourseDetail(book, mode, httpResponse);
    }

    /**
     * Validates the course detail and returns the bean to carry forward, or throws a
     * CourseException that flows into onCourseDetailError.
     */
    private CourseAdapterClassBean parseCourseDetail(@Nullable CourseAdapterClassBean book, int mode, HttpResponse<CourseDetailBean> response) throws CourseException {
        CourseDetailBean detailBean = response.getData();
        // Missing data clears the reminder suppression and then throws code 0 with the server
        // message.
        if (detailBean == null) {
            LogFacade.warnNative("获取课程详情为null");
            ClassReminder.getInstance().suppressed = false;
            throw new CourseException(response.getMsg(), 0);
        }
        if (mode == 1) {
            return detailBean.getCourseAdapterClassBean();
        }

        // Entry is allowed only when student status and check status are each 0 or 1 and live
        // status is not 3; the empty branch falls through to the bean handling below.
        if ((detailBean.getStudentStatus() == 0 || detailBean.getStudentStatus() == 1)
                && (detailBean.getCheckStatus() == 1 || detailBean.getCheckStatus() == 0)
                && detailBean.getLiveStatus() != 3) {
            // 是这个状态，进入 goclass接口请求

        } else {
            ClassReminder.getInstance().suppressed = false;

            // On refusal the top UI is asked to refresh, and the message is picked from check
            // status alone. For example, check status 2 gives the leave message, while student
            // status 2 with check status 1 still yields the already-signed-in message.
            H5Message.create("action_flush_top_ui").send();
            String toastMsg;
            switch (detailBean.getCheckStatus()) {
                case 0:
                    toastMsg = "该课未签到";
                    break;
                case 1:
                    toastMsg = "该课已签到";
                    break;
                case 2:
                    toastMsg = "该课已请假";
                    break;
                case 3:
                    toastMsg = "该课已旷课";
                    break;
                case 4:
                    toastMsg = "课堂已取消，请刷新重试";
                    break;
                default:
                    toastMsg = "课堂状态错误";
                    break;
            }
            throw new CourseException(toastMsg, 1);
        }

        // With no caller bean the server's bean is returned. Otherwise only mode and
        // little-teacher are copied onto the caller's bean, which keeps its other fields.
        if (book == null) {
            return detailBean.getCourseAdapterClassBean();
        }
        book.setMode(detailBean.getMode());
        book.setLittleTeacher(detailBean.getLittleTeacher());
        return book;
    }


    /**
     * Starts the go-class timer and returns the request unsubscribed; the caller subscribes to it
     * through zip. Each check in doOnNext throws into onGoClassError, and the timer is reported
     * only when every check passes.
     */
    private Observable<GoClassBean> requestGoClass(final int courseId,
                                          int mode,
                                          final int type,
                                          @NonNull final CourseAdapterClassBean book,
                                          final int goClassCheckPoint,
                                          int showDirectionalCheckPoint) {
        new ExerciseTipsBridge.EventBuilder("checkpoint_mygoclass", showDirectionalCheckPoint).build().startTiming("spent_Time");
        return ApiService.getInstance()
                .getAicApi()
                .goClass(new RequestGoClass(courseId, mode, type))
                .map(goClassBean -> {
                    // A response without data becomes a code 0 CourseException carrying the server
                    // message.
                    if (goClassBean.getData() != null) {
                        return goClassBean.getData();
                    } else {
                        throw new CourseException(goClassBean.getMsg(), 0);
                    }
                })
                .doOnNext(goClassBean -> {
                    // Writes the live and room ids onto the shared book before zip pairs it.
                    if (book != null) {
                        book.setLiveId(goClassBean.getLiveId());
                        book.setRoomId(goClassBean.getRoomId());
                    }

                    // The capability check runs only when goClassCheckPoint is 0, and a cpbUse of
                    // -1 is treated as 1. Every bit of cb must be set in the combined flags: with
                    // cb 5 and flags 3, 3 & 5 is 1, not 5, so entry fails with code 3.
                    if (goClassCheckPoint == 0) {
                        // 校验当前版本是否支持课堂要求的能力
                        int cb = goClassBean.getCpbUse();
                        if (cb == -1) {
                            cb = 1;
                        }
                        int flags = ConfigFlags.getInstance().getCombinedFlags();
                        if ((flags & cb) != cb) {
                            throw new CourseException("当前版本存在不支持的课堂能力", 3);
                        }
                    }

                    // These writes set static RTC fields that are shared process-wide. They happen
                    // before the live status check, so they stay in place even when that check
                    // throws. The server app id wins when it is non-empty; otherwise the
                    // configured Agora id is used.
                    String rTCAppid = goClassBean.getRtcAppid();
                    if (!rTCAppid.isEmpty()) {
                        AgoraRtc.EMPTY = rTCAppid;
                    } else {
                        AgoraRtc.EMPTY = AppConfigHolder.getConfig().getAgoraAppId();
                    }

                    // The Tencent app id likewise takes the server value when it parses above 0,
                    // or else the configured one; the user signature is taken from the server
                    // either way.
                    int tencentAppId = NetworkTypes.parseInt(goClassBean.getTencentAppId());
                    TxCloudRtc.userSig = goClassBean.getTencentSig();
                    int acc = NetworkTypes.parseInt(AppConfigHolder.getConfig().getTencentAppId());
                    TxCloudRtc.sdkAppId = tencentAppId > 0 ? tencentAppId : acc;

                    // Only live status 0 or 1 passes; any other value clears the suppression and
                    // throws code 0.
                    int liveStatus = goClassBean.getLiveStatus();
                    if (liveStatus != 0 && liveStatus != 1) {
                        ClassReminder.getInstance().suppressed = false;
                        throw new CourseException("获取课堂详情异常", 0);
                    }
                    new ExerciseTipsBridge.EventBuilder("checkpoint_mygoclass", showDirectionalCheckPoint).build().report();
                })
                .doOnError(throwable -> onGoClassError(showDirectionalCheckPoint, throwable));
    }

    /**
     * Clears the reminder suppression, reports the timer with the error message, then shows a
     * dialog on the UI thread. An ApiException, which includes CourseException, shows its own
     * message or a retry fallback under 10002; anything else is treated as a network failure under
     * 10001.
     */
    private void onCourseDetailError(Integer showDirectionalCheckPoint, Throwable throwable) throws Exception {
        ClassReminder.getInstance().suppressed = false;
        new ExerciseTipsBridge.EventBuilder("checkpoint_getcoursedetail", showDirectionalCheckPoint)
                .error(throwable.getMessage())
                .build()
                .report();
        ThreadUtils.runOnUiThread(() -> {
            if (throwable instanceof ApiErrors.ApiException) {
                ErrorDialogUtil.showError(TextUtils.isEmpty(throwable.getMessage()) ? "请求失败，请重试" : throwable.getMessage(), 10002);
            } else {
                ErrorDialogUtil.showError("请求失败，请检查网络后重试", 10001);
            }
        });
    }

    /**
     * Mirrors onCourseDetailError for the go-class step, using codes 10004 and 10003; the
     * check-point argument it receives is the caller's showDirectionalCheckPoint.
     */
    private void onGoClassError(int goClassCheckPoint, Throwable throwable) throws Exception {
        ClassReminder.getInstance().suppressed = false;
        new ExerciseTipsBridge.EventBuilder("checkpoint_mygoclass", goClassCheckPoint)
                .error(throwable.getMessage())
                .build()
                .report();
        ThreadUtils.runOnUiThread(() -> {
            if (throwable instanceof ApiErrors.ApiException) {
                ErrorDialogUtil.showError(TextUtils.isEmpty(throwable.getMessage()) ? "请求失败，请重试" : throwable.getMessage(), 10004);
            } else {
                ErrorDialogUtil.showError("请求失败，请检查网络后重试", 10003);
            }
        });
    }

    /**
     * Result of getGoClassInfo, pairing the go-class data with the course bean it was joined to.
     */
    public static class GoClassPair {
        private GoClassBean goClassBean;
        private CourseAdapterClassBean courseAdapterClassBean;

        public GoClassPair(GoClassBean goClassBean, CourseAdapterClassBean courseAdapterClassBean) {
            this.goClassBean = goClassBean;
            this.courseAdapterClassBean = courseAdapterClassBean;
        }

        public CourseAdapterClassBean getCourseAdapterClassBean() {
            return courseAdapterClassBean;
        }

        public GoClassBean getGoClassBean() {
            return goClassBean;
        }
    }

    /**
     * ApiException that also keeps its code locally. The codes used here are 0 for missing data or
     * a bad live status, 1 for a refused class status and 3 for an unsupported capability.
     */
    public static class CourseException extends ApiErrors.ApiException {
        private final int code;

        public int getCode() {
            return code;
        }

        /**
         * The message is passed twice to the super constructor, along with the code.
         */
        public CourseException(String msg, int code) {
            super(msg, code, msg);
            this.code = code;
        }
    }

}
