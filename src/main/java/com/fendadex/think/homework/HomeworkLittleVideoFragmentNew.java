/*
 * Shows a little-teacher courseware in an embedded Laya view, with a header showing the chapter
 * title, a time limit and a record button. initView2 finds the views and initData2 uses them, so
 * initView2 must run first. initData2 reads the course passed in the arguments and observes the
 * view model's LiveData. It then runs the cloud animation, whose end callback calls
 * startLiveCourse, which starts Laya and the detail, animation and guide-video loads.
 * currentContainer holds the shared state: the inline or full-screen container that
 * getLayaContainer reports to the base class. showNormalLayout and showFullScreenLayout switch it
 * back and forth through each other's overlay callbacks.
 */
package com.fendadex.think.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.homework.view.guide.ScaleCloseView;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.LittleTeacherBean;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.Analytics;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.AppConfigReader;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.CountdownUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.pagebean.CourseReviewData;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.laya2.LayaVase;
import com.fendadex.obberen.pad.ui.eyeprotect.LittleTeacherGuideView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.Locale;

/**
 * 小老师课件讲解页面
 */
@Route(path = "/homework/homeworklittlevideofragmentnew")
public class HomeworkLittleVideoFragmentNew extends KlzzBaseLayaFragment implements View.OnClickListener {
    /**
     * Course passed in through the arguments bundle. It stays null until initData2 has read it
     * successfully.
     */
    private CourseReviewData courseReviewData;

    /**
     * 是否开播
     */
    private boolean liveStarted = false;
    private LittleTeacherViewModel viewModel;
    private View animationGuideButton;
    private View videoHelpButton;
    private Button recordButton;
    private TextView coursewareTitle;
    private FrameLayout layaContainer;
    private FrameLayout fullScreenContainer;
    private String liveId;
    private TextView limitTimeView;

    private void showNormalLayout() {
        // currentContainer is switched before resetLaya, so getLayaContainer reports the inline
        // container when Laya is rebuilt. The overlay attached here calls showFullScreenLayout, so
        // the two methods alternate.
        currentContainer = layaContainer;
        fullScreenContainer.setVisibility(View.INVISIBLE);
        attachLayaView(
                new ScaleCloseView(getBaseActivity(), R.layout.layout_courseware_preview_scale_up_musk,
                        () -> showFullScreenLayout()));
        resetLaya();
    }

    /**
     * The container getLayaContainer returns. initView2 sets it to the inline container, and the
     * two layout methods toggle it.
     */
    private FrameLayout currentContainer;

    private void showFullScreenLayout() {
        currentContainer = fullScreenContainer;
        fullScreenContainer.setVisibility(View.VISIBLE);
        // Posting the reset queues it until after the current frame, so the container that has
        // just become visible is laid out before Laya is moved into it. In showNormalLayout the
        // reset runs at once instead.
        fullScreenContainer.post(new Runnable() {
            @Override
            public void run() {
                resetLaya();
            }
        });
        attachLayaView(
                new ScaleCloseView(getBaseActivity(), R.layout.layout_courseware_scale_down,
                        () -> showNormalLayout())
        );
    }

    /**
     * Stores the course under the same key that initData2 reads back with getParcelable.
     */
    public static HomeworkLittleVideoFragmentNew newInstance(CourseReviewData homeworkData) {
        HomeworkLittleVideoFragmentNew fragment = new HomeworkLittleVideoFragmentNew();
        Bundle dataBundle = new Bundle();
        dataBundle.putParcelable("HomeworkLittleVideoFragmentNew", homeworkData);
        fragment.setArguments(dataBundle);
        return fragment;
    }

    /**
     * True only for a non-empty level that holds an underscore: "3_7" gives true, while "3", "" or
     * null give false.
     */
    private boolean hasStartPageIndex(CourseReviewData item) {
        if (item == null) {
            return false;
        }
        return !TextUtils.isEmpty(item.getLevel()) && item.getLevel().contains("_");
    }

    @Override
    protected int getLayoutId2() {
        // Both branches return the same layout, so pads and phones look the same.
        if (DeviceUtils2.isPad()) {
            return R.layout.fragment_homework_little_video_new;
        } else {
            return R.layout.fragment_homework_little_video_new;
        }
    }

    @Override
    protected void initData2() {
        // The page exits with an error toast if there are no arguments or the course cannot be
        // read from them.
        if (getArguments() == null) {
            ToastHelper.showError("数据异常");
            LogUtil.logNativeVerbose("小老师课件页：因mItem为Null退出界面！");
            callExitPage();
            return;
        }
        courseReviewData = getArguments().getParcelable("HomeworkLittleVideoFragmentNew");
        if (courseReviewData == null) {
            ToastHelper.showError("数据加载异常");
            LogUtil.logNativeVerbose("小老师课件页：因mItem为Null退出界面！");
            callExitPage();
            return;
        }
        LogUtil.logNativeInfo("拓展训练，mItem is " + courseReviewData.toString());

        // The two config flags are read once and captured here, so the button visibility and the
        // animation observer keep these values for the life of the view.
        boolean animationGuide = AppConfigReader.isVideoLittleTeacherGuidance();
        boolean courseVideo = AppConfigReader.isLtTeachingVideo();
        animationGuideButton.setVisibility(animationGuide ? View.VISIBLE : View.GONE);
        videoHelpButton.setVisibility(courseVideo ? View.VISIBLE : View.GONE);


        viewModel = getViewModel(LittleTeacherViewModel.class);
        viewModel.themeAnimationUrl.observe(this, url -> playVideoIfAllowed(animationGuide, url));
        // The guide overlay appears only while the current user has not been marked as having seen
        // the courseware guide, and only when the teaching-video flag is on.
        if (!AppPrefs.isGuideLittleTeacherCourseware(RouterServices.getLoginService().getUid()) && courseVideo) {
            attachLayaView(new LittleTeacherGuideView());
        }

        viewModel.littleVideoDetail.observe(this, this::updateTeacherInfo);
        // startLiveCourse is passed as the completion callback, so Laya and the network loads
        // start only after the cloud animation.
        enterProgressCloudAnim(this::startLiveCourse);
    }

    private void playVideoIfAllowed(boolean animationGuide, String url) {
        // Auto-play happens at most once across sessions. The preference is set before navigating,
        // so later URL emissions, or a later visit, do nothing. Nothing plays when the
        // animation-guide flag is off.
        if (!AppPrefs.isPlayLittleTeacherAnimation() && animationGuide) {
            AppPrefs.setPlayLittleTeacherAnimation();
            KlzzNavigator.fromFragment(this)
                    .toCommonVideoAll(url,
                            true, false, false, true, false, false, true, true, 0, false
                    );
        }
    }

    @Override
    protected void initView2() {
        layaContainer = (FrameLayout) findView(R.id.laya);
        fullScreenContainer = (FrameLayout) findView(R.id.layaFullScreenContentViewHolder);
        currentContainer = layaContainer;
        findView(R.id.iv_back_home_work).setOnClickListener(this);
        recordButton = (Button) findView(R.id.btn_record);
        recordButton.setOnClickListener(this);
        videoHelpButton = findView(R.id.btn_video_help);
        videoHelpButton.setOnClickListener(this);
        animationGuideButton = findView(R.id.btn_animation_guide);
        animationGuideButton.setOnClickListener(this);

        coursewareTitle = (TextView) findView(R.id.tv_courseware_title);
        limitTimeView = (TextView) findView(R.id.btn_limit_time);
    }

    private void startLiveCourse() {
        disperseCloudAnim();
        initLaya();
        // This flag lets onSupportVisible rebuild Laya when the user returns to this page after
        // the course has started.
        liveStarted = true;
        liveId = this.courseReviewData.getCourseId();
        LogUtil.debugLog("homework", "---liveId---" + liveId);
        // Results arrive through the littleVideoDetail, themeAnimationUrl and guideVideoUrl
        // LiveData, not as return values.
        viewModel.loadLittleVideoDetail(liveId, "1", "1");
        viewModel.loadThemeAnimation();
        viewModel.loadGuideVideo();
    }

    private void updateTeacherInfo(LittleTeacherBean bean) {
        if (bean == null) {
            LogUtil.logNativeVerbose("小老师课件页：小老师数据空");
            return;
        }
        LogUtil.logNativeInfo("小老师课件页：小老师数据:" + bean.toString());
        if (!StringUtils.isEmpty(bean.getChapterName())) {
            coursewareTitle.setVisibility(View.VISIBLE);
            coursewareTitle.setText(bean.getChapterName());
        }
        // An uploaded video takes precedence over any time limit. Otherwise, a positive limitTime
        // is compared as epoch seconds. For example, with limitTime one hour ahead, the remaining
        // hours come from CountdownUtils. With limitTime already passed, the text shows the
        // timeout and recording is disabled. A limitTime of zero or less hides the label.
        if (bean.getUploadStatus() == 1) {
            LogUtil.logNativeInfo("小老师课件页：视频已上传 跳转到视频提交页");
            limitTimeView.setVisibility(View.VISIBLE);
            limitTimeView.setText("已完成");
            recordButton.setBackgroundResource(R.drawable.bg_little_teacher_review);
        } else if (bean.getLimitTime() > 0) {
            limitTimeView.setVisibility(View.VISIBLE);
            // Milliseconds are divided by 1000 so the current time is in the same seconds unit as
            // limitTime.
            long nowTime = System.currentTimeMillis() / 1000;
            if (bean.getLimitTime() >= nowTime) {
                limitTimeView.setText(String.format(Locale.getDefault(), "剩余时间：%s小时", CountdownUtils.getRemainingHours(bean.getLimitTime())));
            } else {
                limitTimeView.setText("已超时");
                recordButton.setEnabled(false);
            }
        } else {
            limitTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Rebuilds Laya only when this fragment is on top, Laya is not ready and the course has
        // already started. This avoids starting it before the cloud animation has finished.
        if (getTopFragment() == this && !isReady() && courseReviewData != null && liveStarted) {
            initLaya();
        }

        // Each time the page comes back on top, the scale-up overlay is attached again, but
        // currentContainer is left as it was.
        if (getTopFragment() == this) {
            attachLayaView(
                    new ScaleCloseView(getBaseActivity(), R.layout.layout_courseware_preview_scale_up_musk,
                            () -> showFullScreenLayout())
            );
        }
    }

    @Override
    public String getLayaUrl() {
        // Uses courseReviewData without a null check, so it must only be called after initData2
        // has loaded the course.
        return "file://" + StorageUtils.getCommonCourseDir()
                + File.separator + "index.js?course=" + courseReviewData.getCourseSourceId() + "&loadResMode=1";
    }

    @Override
    public FrameLayout getLayaContainer() {
        return currentContainer;
    }

    @Override
    public LayaVase.LayaStyle getLayaStyle() {
        // Gives the Laya view 5dp rounded corners.
        return new LayaVase.LayaStyle.Builder().setRadius(SizeUtils.dp2px(5.0F)).build();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every early return below calls trackViewOnClick itself, because the shared call at the
        // end is skipped on return.
        if (id == R.id.iv_back_home_work) {
            pop2();
        } else if (id == R.id.btn_record) {
            LogUtil.logNativeInfo("点击跳转到小老师录制页");
            // Recording needs the teacher detail to have loaded. If it has not, the tap is only
            // logged.
            LittleTeacherBean value = viewModel.littleVideoDetail.getValue();
            if (value == null) {
                LogUtil.logNativeVerbose("小老师数据bean 为空");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (courseReviewData == null) {
                LogUtil.logNativeVerbose("课程数据bean 为空");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // signInStatus maps a checkStatus of 0 to "否" and any other value to "是".
            Analytics.event("lt_begin")
                    .put("courseCategory", courseReviewData.getCourseName())
                    .put("courseName", courseReviewData.getCourseName())
                    .put("courseStep", courseReviewData.getCourseStep())
                    .put("courseID", courseReviewData.getCourseId())
                    .put("subject", value.getSubjectName())
                    .put("signInStatus", courseReviewData.getCheckStatus() == 0 ? "否" : "是")
                    .track();
            // An uploaded video goes to the little-teacher page. Otherwise the user goes to the
            // review-with-teacher page, which receives the same two beans in the opposite order.
            if (value.getUploadStatus() == 1) {
                LogUtil.logNativeInfo("小老师课件页：视频已上传 跳转到视频提交页");
                KlzzNavigator.fromFragment(this).toLittleTeacher(value, courseReviewData);
            } else {
                KlzzNavigator.fromFragment(this).toHomeworkReviewWithTeacher(courseReviewData, value);
            }
        } else if (id == R.id.btn_video_help) {
            LogUtil.logNativeInfo("点击观看小老师帮助视频");
            Analytics.event("lt_preexample").track();
            String guideVideoUrl = viewModel.guideVideoUrl.getValue();
            // If the guide URL has not arrived yet, the tap triggers a reload instead of playing,
            // and the user has to tap again.
            if (guideVideoUrl == null) {
                LogUtil.logNativeInfo("小老师数据空");
                viewModel.loadGuideVideo();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            LogUtil.logNativeInfo("点击观看小老师帮助视频 url" + guideVideoUrl);
            KlzzNavigator.fromFragment(this)
                    .toCommonVideoAll(guideVideoUrl,
                            true, false, true, false, false, false, true, true, 0, false
                    );
        } else if (id == R.id.btn_animation_guide) {
            LogUtil.logNativeInfo("点击观看小老师引导动画");
            Analytics.event("lt_cartoonrepeat").track();
            // Unlike the guide video, a missing animation URL shows an error toast and does not
            // retry the load.
            if (viewModel.themeAnimationUrl.getValue() == null) {
                LogUtil.logNativeVerbose("小老师引导动画数据空");
                ToastHelper.showError("暂无示范视频，请重试！");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            KlzzNavigator.fromFragment(this)
                    .toCommonVideoAll(viewModel.themeAnimationUrl.getValue(),
                            true, false, true, false, false, false, true, true, 0, false
                    );
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public LayaEventAdapter getLayaCallback() {
        // An empty adapter, so no Laya events are handled on this page.
        return new LayaEventAdapter() {
        };
    }

    @Override
    protected StageParams createLayaHelper() {
        // Laya parameters for a little-teacher review lesson.
        return new StageParams(LessonType.LITTLE_TEACHER_REVIEW) {
            @Override
            public int getType() {
                // Falls back to course type 1 if the course has not been loaded.
                if (courseReviewData != null) {
                    return courseReviewData.getCourseType();
                }
                LogUtil.logNativeVerbose("course type null");
                return 1;
            }

            @Override
            public JsonObject toJson() {
                JsonObject args = new JsonObject();
                // Only little-teacher courses get parameters, and they are wrapped in "extend".
                // For example, level "2_5" gives {"extend":{"startPageIdx":["2","5"]}}, while a
                // level with no underscore gives {"extend":{"toLastPage":1}}. Any other course
                // gets an empty object.
                if (courseReviewData != null && courseReviewData.isLittleTeacher()) {
                    if (hasStartPageIndex(courseReviewData)) {
                        // hasStartPageIndex guarantees at least one underscore, so split[1]
                        // exists. The limit of -1 keeps empty trailing parts, so "2_" gives "2"
                        // and "".
                        String[] split = courseReviewData.getLevel().split("_", -1);
                        JsonArray value1 = new JsonArray();
                        value1.add(split[0]);
                        value1.add(split[1]);
                        args.add("startPageIdx", value1);
                    } else {
                        args.addProperty("toLastPage", 1);
                    }

                    // 参数包裹在 extend 字段中
                    JsonObject wrapper = new JsonObject();
                    wrapper.add("extend", args);
                    return wrapper;
                }
                return args;
            }
        };
    }
}
