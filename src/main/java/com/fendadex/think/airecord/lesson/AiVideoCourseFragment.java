/*
 * Runs an AI video lesson whose pages are rendered by Laya inside a card, using the
 * VipCourseConfigBean passed in the arguments. After a cloud animation it loads index.js from the
 * local course directory. Laya callbacks report the current and total page and subject, which
 * drive the navigation buttons. Laya also asks for videos to be played, and each finished video
 * advances a page; the last one deletes the course record and reports completion through
 * CourseModel. CourseModel results come back as LiveData keys, which open the report dialogs or
 * download homework. initData2 uses views that initView2 assigns, so initView2 must run first.
 */
package com.fendadex.think.airecord.lesson;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.airecord.R;
import com.fendadex.think.airecord.boutique.CongratulateStarDialog;
import com.fendadex.think.airecord.boutique.CongratulateStarListener;
import com.fendadex.think.airecord.boutique.EnvelopeDialog;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseReportBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.VipCourseConfigBean;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.ui.activity.live.VoiceWaveManager;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog2.score.CourseScoreDialog2;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;

import java.io.File;
import java.util.ArrayList;

/**
 * AI视频课程Fragment
 * <p>
 * - 通过CourseModel获取教案数据
 * - 支持视频播放的章节切换控制
 */
public class AiVideoCourseFragment extends KlzzBaseLayaFragment implements View.OnClickListener, CourseResourceDownloader.CacheClearCallback {

    /**
     * Package-visible because ExitDialogListener reads it, together with exitCode and wasPlaying.
     */
    VipCourseConfigBean courseConfig;
    /**
     * Set to 73 in initData2 and used as the event code when the report dialog is shown.
     */
    private int shareCode;
    int exitCode;
    boolean wasPlaying = false;

    /**
     * Holds the congratulation dialog, so that it can be dismissed when homework details arrive
     * under key 20.
     */
    private BaseDialog dialog;
    private CourseModel courseModel;

    private String courseName;

    /**
     * Set by studyCompletion; together with isFinishStudy it decides whether the back button asks
     * for confirmation.
     */
    private boolean isStudyComplete = false;
    /**
     * Becomes true once the course report (key 10) has arrived.
     */
    private boolean isFinishStudy;
    /**
     * Wall-clock milliseconds at the start of the lesson, reset by onAgain; studyCompletion turns
     * the elapsed time into seconds.
     */
    private long startTime;

    /**
     * 1-based page index reported by Laya; both counters stay 0 until the first page report and
     * are set back to 0 on replay.
     */
    private int currentPage = 0;
    private int totalPages = 0;
    /**
     * Set after the last page's video ends; once true, onSubjectFinished no longer hides the
     * video.
     */
    private boolean isLoadFinished;

    private ImageView previewQuestionButton;

    private ImageView nextQuestionButton;

    LayaBoxWrapper layaContainer;

    private TextView titleText;
    private TextView nameText;
    private TextView previewCourseText;

    private ImageView refreshButton;
    private TextView nextCoursePreviewText;
    private ImageView nextCourseButton;

    private ImageView previewCourseButton;
    private CardView contentCard;
    private LessonType courseType;
    private LayaEventAdapter layaCallback;
    /**
     * Kept in a field so that removeObserver in onClick removes the same instance that was added,
     * and repeated back taps never register it twice.
     */
    private final Observer<MyInfoBean> userInfoObserver = this::onUserInfoChanged;


    @Override
    public LayaEventAdapter getLayaCallback() {
        // Built lazily on the first call, and the same adapter is returned afterwards.
        if (layaCallback == null)
            layaCallback = new LayaEventAdapter() {

                @Override
                public void onNormalVideoStop() {
                    CourseVideoViewInstance.getInstance().hideVideo();
                }

                @Override
                public void onLessonStatusDetail(int courseId, boolean init, JsonObject extra, JsonObject pageInfo, int totalPage, int currentPage) {
                    // Both arrays hold [current, total]; for example a page array of [3,5] becomes
                    // updatePageButtons(3,5). A missing key yields null, and an array shorter than
                    // two leaves those buttons unchanged.
                    JsonArray pageData = pageInfo.getAsJsonArray("page");
                    JsonArray subjectData = pageInfo.getAsJsonArray("subject");
                    if (pageData != null && !pageData.isJsonNull() && pageData.size() >= 2)
                        updatePageButtons(pageData.get(0).getAsInt(), pageData.get(1).getAsInt());

                    if (subjectData != null && !subjectData.isJsonNull() && subjectData.size() >= 2)
                        updateSubjectButtons(subjectData.get(0).getAsInt(), subjectData.get(1).getAsInt());
                    // Closes the loading indicator that navigateSubject shows before asking for a
                    // subject change.
                    dismissLoading();
                }

                @Override
                public CourseVideoViewInstance.OnVideoCompletion getVideoCompletion() {
                    // A new callback per request; completion advances a page, and close does
                    // nothing.
                    return new CourseVideoViewInstance.OnVideoCompletion() {
                        @Override
                        public void onCompleted() {
                            onSubjectFinished();
                        }

                        @Override
                        public void onClose() {
                        }
                    };
                }

                @Override
                @LogTag
                public void onPlayVideo(String type, String path, boolean autoPlay, boolean fill, boolean hide) {
                    // The path is relative to the common course directory. The type, fill and hide
                    // flags are not used, and autoPlay is only logged.
                    String videoPath = StorageUtils.getCommonCourseDir() + File.separator + path;
                    AppLog.debug("laya json data is path :" + path + ",autoplay is " + autoPlay);
                    Runnable playVideo = new Runnable() {
                        @Override
                        public void run() {
                            CourseVideoViewInstance.getInstance().playVideo(Uri.fromFile(new File(videoPath)), true, false, new CourseVideoViewInstance.OnVideoCompletion() {
                                @Override
                                public void onCompleted() {
                                    CourseVideoViewInstance.getInstance().hideVideo();
                                    // Page equal to total means the last page, e.g. 5 of 5 ends
                                    // the lesson, while 3 of 5 moves on. Before any page report
                                    // both are 0, so the last-page branch is taken.
                                    if (currentPage == totalPages) {
                                        onLastPageFinished();
                                    } else {
                                        navigatePage(false);
                                    }
                                }

                                @Override
                                public void onClose() {

                                }
                            });
                        }
                    };
                    // Posted to the UI thread 500 ms later rather than played directly from the
                    // Laya callback.
                    ThreadUtils.runOnUiThreadDelayed(playVideo, 500L);
                }

                @Override
                public void onLayaLoaded() {
                    // Ends the loading animation that startCourseAfterAnim started.
                    layaContainer.hiddenLoadingAnim();
                }

                @Override
                public boolean onPlayAudio(String className, String username) {
                    // className is used as a directory under the course directory; the method
                    // always reports the audio as handled.
                    String dir = StorageUtils.getCommonCourseDir() + File.separator + className;
                    getLayaController().playUrlSimple(dir, username);
                    return true;
                }
            };
        return layaCallback;
    }

    /**
     * Moving forward also submits pass data for the current page.
     */
    private void onSubjectFinished() {
        // 视频播放完成自动跳转下一页
        navigatePage(false);
        if (!isLoadFinished) CourseVideoViewInstance.getInstance().hideVideo();
    }

    private void onLastPageFinished() {
        isLoadFinished = true;
        //重置直播
        resetLiveCourse();
    }

    /**
     * liveId is stored as a string; a non-numeric value makes parseInt throw
     * NumberFormatException. Completion is reported with the total page count.
     */
    private void resetLiveCourse() {
        courseModel.deleteCourseRecord(Integer.parseInt(courseConfig.getLiveId()));
        studyCompletion(totalPages, 0);
    }

    /**
     * 更新小题按钮状态
     */
    private void updateSubjectButtons(int currentSubject, int totalSubjects) {
        // 更新切换小题按钮状态
        if (currentSubject == 1 && totalSubjects == 1) {
            previewQuestionButton.setVisibility(View.GONE);
            nextQuestionButton.setVisibility(View.GONE);
        } else {
            previewQuestionButton.setVisibility(View.VISIBLE);
            nextQuestionButton.setVisibility(View.VISIBLE);
        }
        previewQuestionButton.setClickable(currentSubject != 1);
        previewQuestionButton.setImageResource(currentSubject == 1 ? R.drawable.btn_syt_h : R.drawable.btn_syt);
        nextQuestionButton.setClickable(currentSubject != totalSubjects);
        nextQuestionButton.setImageResource(currentSubject == totalSubjects ? R.drawable.btn_xyt_h : R.drawable.btn_xyt);
    }

    /**
     * 更新页面按钮状态
     */
    private void updatePageButtons(int currentPage, int totalPages) {
        // Stores the position that onPlayVideo's completion and studyCompletion read later.
        this.currentPage = currentPage;
        this.totalPages = totalPages;
        // 更新切换页面按钮状态
        previewCourseButton.setClickable(currentPage != 1);
        nextCourseButton.setClickable(currentPage != totalPages);
        // The ends are dimmed to half alpha, e.g. at 1 of 4 the previous button and text are
        // dimmed.
        previewCourseButton.setAlpha(currentPage != 1 ? 1.0f : 0.5f);
        nextCourseButton.setAlpha(currentPage != totalPages ? 1.0f : 0.5f);
        previewCourseText.setAlpha(currentPage != 1 ? 1.0f : 0.5f);
        nextCoursePreviewText.setAlpha(currentPage == totalPages ? 0.5f : 1.0f);
        // Fires each time Laya reports the last page, so revisiting that page tracks the event
        // again.
        if (currentPage == totalPages) {
            PageEvent.trackEventLastWith(50, "courseName", courseName, "courseStep", RouterServices.getLoginService().getCourseStep() + "");
        }
    }

    /**
     * Request code passed to the result fragment started by onFinish.
     */
    private static final int REQUEST_CODE = 403;


    public static AiVideoCourseFragment newInstance(VipCourseConfigBean config) {
        AiVideoCourseFragment fragment = new AiVideoCourseFragment();
        Bundle args = new Bundle();
        // The key must match the one initData2 reads; otherwise courseConfig is null and the page
        // exits.
        args.putParcelable("VipVideoCourseFragment.id", config);
        fragment.setArguments(args);
        return fragment;
    }

    private void observeCourseModel() {
        courseModel = getViewModel(CourseModel.class);
        // Observed with this fragment as lifecycle owner. It must run after courseConfig is set,
        // because the next line reads it.
        courseModel.getCourseResultLiveData().observe(this, payload -> handleLiveData(payload));
        courseModel.addStudyInfo(String.valueOf(courseConfig.getCampId()), String.valueOf(courseConfig.getRelationId()));
    }

    /**
     * Called by CourseResourceDownloader, because this fragment is passed as the cache-clear
     * callback in the homework download.
     */
    @Override
    public void onClearStart() {
        showLoading();
    }

    @Override
    public void onClearFinished() {
        dismissLoading();
    }

    /**
     * Runs as the completion action of the entry cloud animation.
     */
    private void startCourseAfterAnim() {
        // 结束云动画
        disperseCloudAnim();
        // 展示加载动画
        layaContainer.showLoadingAnim();
        // 加载laya
        initLaya();
    }

    private void handleLiveData(LiveDataKey payload) {
        // Results that arrive while the page is exiting are dropped; keys other than 10 and 20 are
        // ignored.
        if (isExiting()) {
            return;
        }
        if (payload == null) {
            return;
        }

        switch (payload.getKey()) {
            case 10:
                isFinishStudy = true;
                // Key 10 is expected to carry a CourseReportBean; another type would throw
                // ClassCastException.
                CourseReportBean report = (CourseReportBean) payload.getValue();
                // A first finish with a non-zero chapter shows the score dialog first, and the
                // report follows when it is dismissed; otherwise the report shows directly.
                if (report.getIsFirstFinish() == 1 && report.getCampChapterId() != 0) {
                    CourseScoreDialog2.Launcher.show(getBaseActivity(), report.getCampChapterId(),
                            null, 5, new CommonDialog.DismissListener() {
                                @Override
                                public void onDismiss(CommonDialog dialog) {
                                    showCourseReport(report);
                                }
                            });
                } else {
                    showCourseReport(report);
                }
                break;
            case 20:
                // Closes the congratulation dialog before going to homework.
                if (dialog != null) dialog.dismiss();
                HomeWorkDetailBean flag = (HomeWorkDetailBean) payload.getValue();
                flag.reBuildCourseConfig(true);
                CourseAdapterClassBean homeworkCourse = flag.createCourseAdapterBean(true);

                // Global live items and the homework chapter configs are merged into one list for
                // the downloader. Navigation happens only in the download completion action.
                final ArrayList jsonObjects = new ArrayList<>();
                jsonObjects.addAll(GlobalState.getLiveItems());
                jsonObjects.addAll(homeworkCourse.getBuildLiveChapterConfigs());

                CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), ActionType.online_homework,
                        ResourceType.COURSES, homeworkCourse.getId() + "", homeworkCourse.getResourceMsg(), jsonObjects,
                        () -> navigateToHomework(homeworkCourse), this);
                break;
        }

    }

    private void navigateToHomework(CourseAdapterClassBean homeworkCourse) {
        HomeWorkDetailBean flag = (HomeWorkDetailBean) homeworkCourse.getFlag();
        if (flag != null) {
            // withReplaceFlag replaces this page with homework detail rather than stacking it.
            KlzzNavigator.fromFragment(this)
                    .withReplaceFlag()
                    .toHomeworkDetail(flag, flag.isCleanIndices());
        }
    }

    @Override
    public void onCanExit() {
        // Voice wave state is cleared before the base class carries out the exit.
        VoiceWaveManager.getInstance().clearStates();
        super.onCanExit();
    }

    private void showCourseReport(CourseReportBean payload) {
        ExtraEvent.trackAll(15);
        ExtraEvent.trackDetails(16);
        PageEvent.trackEventSecondWith(shareCode, "campName", payload.getChapterName(), "courseName", payload.getName());
        // The QR code on the report is cleared before it reaches the dialog.
        payload.setQrCode(null);
        dialog = new CongratulateStarDialog(getBaseActivity(), payload).setListener(new CongratulateStarListener() {
            @Override
            public void onAgain() {
                // Replay restarts the timer and page counters, disables the previous button until
                // Laya reports a page again, and jumps back to the beginning.
                startTime = DateUtils.now().getTime();
                setLayaVisible(true);
                CourseVideoViewInstance.getInstance().hideVideo();
                currentPage = 0;
                totalPages = 0;
                previewCourseButton.setClickable(false);
                jumpToPage(1, 1);
            }

            @Override
            public void onShare(Bitmap bitmap) {
                if (bitmap != null) {
                    new EnvelopeDialog(getBaseActivity(), bitmap).show();
                } else {
                    ToastHelper.showResId(R.string.common_share_tips);
                }
            }

            @Override
            public void onHomework(int isOnline) {
                // liveId is parsed as in resetLiveCourse, with the same failure on non-numeric
                // text.
                courseModel.onlineWorkDetail(isOnline, Integer.parseInt(courseConfig.getLiveId()), 2, courseConfig.getCourseResourceId(), 2);

            }

            @Override
            public void onFinish() {
                // Passes relationId to the result fragment, then leaves this page.
                Bundle data = new Bundle();
                data.putInt("relationId", Integer.parseInt(courseConfig.getRelationId()));
                startFragmentForResult(REQUEST_CODE, data);
                callExitPage();
            }
        }).show();

    }

    @Override
    protected int getLayoutId2() {
        // Chooses the tablet or phone layout for the device.
        return DeviceUtils2.isPad() ? R.layout.activity_course_ai_video : R.layout.activity_course_ai_video_phone;
    }

    @Override
    protected void initData2() {
        // Cleared so that each load starts with hiding enabled in onSubjectFinished.
        isLoadFinished = false;
        courseConfig = getArguments().getParcelable("VipVideoCourseFragment.id");
        // Without a config the page shows an error toast and exits at once.
        if (courseConfig == null) {
            ToastHelper.showError("数据加载异常");
            callExitPage();
            return;
        }
        VoiceWaveManager.getInstance().clearStates();
        // Depends on layaContainer, which initView2 creates.
        CourseVideoViewInstance.getInstance().attach(this, layaContainer.getLayaContent());
        shareCode = 73;
        exitCode = 74;
        observeCourseModel();

        // A null course name becomes an empty string, so the title and tracked events never
        // receive null.
        courseName = StringUtils.null2Length0(courseConfig.getName());
        nameText.setText("");
        titleText.setText(courseName);
        refreshButton.setVisibility(View.GONE);
        startTime = DateUtils.now().getTime();
        // The lesson loads only after the cloud animation ends.
        enterProgressCloudAnim(() -> {
            startCourseAfterAnim();
        });
    }

    @Override
    protected void initView2() {
        previewCourseButton = (ImageView) findView(R.id.iv_preview_course_review);
        previewQuestionButton = (ImageView) findView(R.id.iv_preview_question_course_review);
        nextCourseButton = (ImageView) findView(R.id.iv_next_course_review);
        nextQuestionButton = (ImageView) findView(R.id.iv_next_question_course_review);
        refreshButton = (ImageView) findView(R.id.iv_refresh_course_review);
        nameText = (TextView) findView(R.id.tv_name_course_review);
        titleText = (TextView) findView(R.id.tv_title_course_review);
        contentCard = (CardView) findView(R.id.cv_laya_content_course_review);
        previewCourseText = (TextView) findView(R.id.tv_preview_course_preview);
        nextCoursePreviewText = (TextView) findView(R.id.tv_next_course_preview);
        // Wraps the content card; the Laya view, video view and loading animation all use it.
        layaContainer = new LayaBoxWrapper(contentCard);

        refreshButton.setOnClickListener(this);
        previewCourseButton.setOnClickListener(this);
        nextCourseButton.setOnClickListener(this);
        previewQuestionButton.setOnClickListener(this);
        nextQuestionButton.setOnClickListener(this);
        findView(R.id.iv_back_course_review).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the request code and any extras to a new fragment, then pops this one.
        startFragmentForResult(requestCode, data == null ? null : data.getExtras());
        pop2();
    }

    @Override
    protected StageParams createLayaHelper() {
        // courseType is assigned in getLayaUrl, so it is still null if this helper is created
        // first.
        return new StageParams(courseType) {
            @Override
            public JsonObject toJson() {
                // The "alls" JSON is sent wrapped under the key ALLS. An empty string or an object
                // with no members gives null.
                if (courseConfig != null && !StringUtils.isEmpty(courseConfig.getAlls())) {
                    JsonObject allsData = JsonUtils.parseJsonObject(courseConfig.getAlls());
                    if (allsData.size() > 0) {
                        JsonObject data = new JsonObject();
                        data.add("ALLS", allsData);
                        return data;
                    }
                }
                return null;
            }

            @Override
            public JsonObject getExtraData() {
                // Study info stored in the config is parsed and passed to Laya as extra data.
                return JsonUtils.parseJsonObject(courseConfig.getStudyInfoData());
            }

            @Override
            public int getType() {
                return 83;
            }
        };
    }

    @Override
    public String getLayaUrl() {
        // Also fixes the lesson type that createLayaHelper passes to StageParams.
        this.courseType = LessonType.AI_VIDEO;
        String courseId = courseConfig.getCourseResourceId();
        String indexPath = StorageUtils.getCommonCourseDir() + File.separator + "index.js";
        return ("file://" + indexPath) + "?course=" + courseId + "&loadResMode=1";
    }

    @Override
    public FrameLayout getLayaContainer() {
        return layaContainer.getLayaContent();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back_course_review) {
            // Re-registers the user info observer on each back tap; removing it first keeps only
            // one active registration.
            RouterServices.getLoginService().getMyInfoLiveData().removeObserver(userInfoObserver);
            RouterServices.getLoginService().getMyInfoLiveData().observe(this, userInfoObserver);
            wasPlaying = false;
            // Remembers whether a video was playing, so that ExitDialogListener can resume it if
            // the exit is cancelled.
            if (CourseVideoViewInstance.getInstance().isPlaying()) {
                wasPlaying = true;
                CourseVideoViewInstance.getInstance().pause();
            }

            //已经结束答题,且未完成考试退出课堂不弹框
            if (isStudyComplete && !isFinishStudy) {
                // The lesson has been completed but no report has arrived yet, so the page exits
                // without a dialog.
                LogUtil.logNativeInfo("---isStudyComplete,!isFinishStudy,离开课堂");
                CourseVideoViewInstance.getInstance().hideVideo();
                callExitPage();
            } else {
                new MessageDialog(this).setTitle(R.string.course_vip_exit).setMessage(R.string.course_vip_exit_tips).setButtonListener(new ExitDialogListener(this)).show();
            }
        } else if (id == R.id.iv_refresh_course_review) {
            flashPage();
        } else if (id == R.id.iv_preview_course_review) {
            navigatePage(true);
        } else if (id == R.id.iv_preview_question_course_review) {
            navigateSubject(true);
        } else if (id == R.id.iv_next_course_review) {
            navigatePage(false);
        } else if (id == R.id.iv_next_question_course_review) {
            navigateSubject(false);
        }
    }

    private void onUserInfoChanged(MyInfoBean user) {
        if (user != null)
            PageEvent.trackEventSecondWith(52, "courseName", courseName, "courseStep", RouterServices.getLoginService().getCourseStep() + "");
    }

    private void navigatePage(boolean back) {
        getLayaController().stop();
        // Only forward moves submit pass data, using the page being left.
        if (!back)
            courseModel.submitPassData(courseConfig.getCampChapterId(), currentPage);
        JsonObject object = new JsonObject();
        object.addProperty("cmd", back ? "prevPage" : "nextPage");
        sendToLaya(object);
    }

    private void navigateSubject(boolean back) {
        getLayaController().stop();
        JsonObject object = new JsonObject();
        object.addProperty("cmd", back ? "prevSubj" : "nextSubj");
        sendToLaya(object);
        // The loading indicator stays until the next onLessonStatusDetail dismisses it.
        showLoading();
    }

    @LogTag(tag = "course")
    private void studyCompletion(int count, int levelClickCount) {
        isStudyComplete = true;
        // Elapsed seconds: for example, 95000 ms since startTime gives 95.
        long interval = (int) (DateUtils.now().getTime() - startTime) / 1000;
        courseModel.studyCompletion(courseConfig.getCampChapterId(), courseConfig.getRelationId(), currentPage, count, interval);
    }
}
