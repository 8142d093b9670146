/*
 * Runs a video homework screen with two tabs: a task tab that shows a Laya course script, and a
 * works tab that shows the submitted video, its review status and the teacher's written and voice
 * comment. initData2 reads the CourseReviewData argument and, once the cloud animation ends,
 * startHomework shows the Laya content and calls fetchDetail. The fetched LittleTeacherBean goes
 * to bindTeacherBean, which sets the tabs, the upload button and the status views, and hands over
 * to bindComment when verifyStatus is 2. The upload button opens a share dialog or a one-video
 * picker, and a picked file is uploaded and then registered through uploadVideo, which fetches the
 * detail again. The comment voice uses one shared MediaPlayer field, gated by audioReady.
 */
package com.fendadex.think.homework;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.think.homework.file.FileResultBean;
import com.fendadex.think.homework.file.FileUploadBean;
import com.fendadex.think.homework.litteteacher.QrCodeShareDialog;
import com.fendadex.think.homework.upload.UploadManager;
import com.fendadex.obberen.pad.analytics.event.Analytics;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.LittleTeacherBean;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.helper2.CountdownUtils;
import com.fendadex.obberen.pad.helper2.GlideImageEngine;
import com.fendadex.obberen.pad.helper2.ImageUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.pagebean.CourseReviewData;
import com.fendadex.obberen.pad.ui.activity.live.VoiceWaveManager;
import com.fendadex.obberen.pad.ui.dialog2.UploadFileDialog;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.popwin.VideoPopup;
import com.fendadex.obberen.pad.ui.view.AudioPlayIconView;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The overrides of the Laya base supply the course script URL (getLayaUrl), its host view
 * (getLayaContainer), load callbacks (getLayaCallback) and start parameters (createLayaHelper);
 * initView2 and initData2 set up views and data.
 */
@Route(path = "/homework/homeworklittlevideofragment")
public class HomeworkLittleVideoFragment extends KlzzBaseLayaFragment implements View.OnClickListener {
    private EasyTextView subjectTab, worksTab;
    private ConstraintLayout worksContent;
    private LinearLayout commentLayout;
    private CardView contentCard;
    private ImageView coverImage;
    private TextView uploadButton, uploadTimeTip;
    private TextView statusView, statusTipView;
    private LinearLayout statusLayout;
    private EasyTextView backgroundView;
    private VideoPopup videoPopup;
    private UploadFileDialog uploadFileDialog;
    /**
     * Holds the last detail passed to bindTeacherBean and is null until a fetch succeeds with
     * data; video playback, sharing, the upload duration limit and the voice-completion read mark
     * all read it.
     */
    private LittleTeacherBean teacherBean;
    /**
     * Single player for the comment voice; it is set to null after every release so the null
     * checks in onClick and onDestroy never touch a released instance.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set from reviewData.getCourseId() in startHomework and reused by the upload callback, so the
     * upload and the later refetch target the same course.
     */
    private String liveId;
    private LayaEventAdapter eventAdapter;
    /**
     * False from the moment playAudio starts preparing until the prepared callback fires; the
     * voice row refuses to play while it is false.
     */
    private boolean audioReady;
    private LinearLayout audioContainer, audioPlayLayout;
    private AudioPlayIconView audioPlayIcon;
    private TextView audioTimeView, audioUnreadView;
    private ImageView teacherHeadView;
    private TextView teacherNameView, commentTextView;

    // 标题和提示
    private TextView titleView, tipsView;

    /**
     * Reset to false on every bind and set to true only when commentResult is 1; it switches the
     * upload button from the video picker to the share dialog.
     */
    private boolean canShare;
    private CourseReviewData reviewData;
    private LayaBoxWrapper layaBoxWrapper;

    /**
     * The item is stored under the key "HomeworkLittleVideoFragment", and initData2 reads the same
     * key, so the two must change together.
     */
    public static HomeworkLittleVideoFragment newInstance(CourseReviewData item) {
        HomeworkLittleVideoFragment f = new HomeworkLittleVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("HomeworkLittleVideoFragment", item);
        f.setArguments(bundle);

        return f;
    }

    /**
     * The loading view and Laya content are shown before the request so the task tab is ready
     * while the detail loads; vipType "1" and stage "1" are the same constants the upload path
     * passes.
     */
    private void startHomework() {
        disperseCloudAnim();
        layaBoxWrapper.showLoading();
        showLaya();
        liveId = reviewData.getCourseId();
        LogUtil.debugLog("homework", "---liveId---" + liveId);
        // 请求数据
        fetchDetail(liveId, "1", "1");

    }

    /**
     * getDuration is in milliseconds and is integer-divided by 1000, so 12500 ms shows as 12″; it
     * is only meaningful after preparation, which is why only the prepared callback calls it.
     */
    private void showAudioDuration() {
        audioTimeView.setText(mediaPlayer.getDuration() / 1000 + "″");
    }

    private void onAudioPrepared(MediaPlayer mp) {
        audioReady = true;
        // The label update is posted with ThreadUtils.runOnUiThread so the TextView is only
        // touched on the UI thread.
        ThreadUtils.runOnUiThread(this::showAudioDuration);
    }

    /**
     * The icon is reset on every finish; only the first finish of an unread note sends the read
     * mark, and the local timestamp then stops later finishes from sending it again for this bean.
     */
    private void onAudioCompletion(MediaPlayer mp) {
        audioPlayIcon.pause();
        // 小老师评论语音第一次读完后要发一次已阅
        if (teacherBean != null && TextUtils.isEmpty(teacherBean.getVoiceParentReadingTime())) {
            markVoiceRead(teacherBean.getCommentId());
            teacherBean.setVoiceParentReadingTime(String.valueOf(System.currentTimeMillis()));
        }
    }

    private void markVoiceRead(int commentId) {
        // Posts a read mark with type 2 for the comment; the response is not inspected, so a
        // failure only reaches HttpObserver's default handling.
        ApiService.getInstance().getBaseApi().markCommentRead(commentId, 2)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(new HttpObserver<HttpResponse>() {

                    @Override
                    public void onNext(HttpResponse res) {

                    }
                });
    }

    /**
     * A new dialog replaces the field on each call; re-upload simulates a tap on the upload
     * button, which runs onClick again: it stops the audio, pauses Laya and opens the picker or
     * the share dialog depending on canShare.
     */
    private void showUploadDialog(String errMsg) {
        uploadFileDialog = new UploadFileDialog(getChildFragmentManager());
        uploadFileDialog.setFailMessage(errMsg);
        uploadFileDialog.setListener(new UploadFileDialog.UploadListener() {
            @Override
            public void onReUpload() {
                uploadButton.performClick();
            }

            @Override
            public void onClose() {
            }
        });
        uploadFileDialog.show();
    }

    /**
     * Closes a showing video popup, then stops and releases the player only if it is playing; a
     * prepared but idle player is kept so the voice row can still start it; state errors are
     * printed and swallowed.
     */
    private void stopAudio() {
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.cancel();
        }
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears audioReady, releases any previous player and builds a new one that prepares the URL
     * asynchronously; it does not start playback. If setDataSource throws, audioReady stays false
     * and a tap shows the not-ready toast.
     */
    private void playAudio(String url) {
        try {
            audioReady = false;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> HomeworkLittleVideoFragment.this.onAudioPrepared(mp));
            mediaPlayer.setOnCompletionListener(mp -> onAudioCompletion(mp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bean is ignored and the previous screen stays. Otherwise the shared state (comment
     * and status panels, button text, enabled state and background, time tip, canShare) is reset
     * first, so a rebind after an upload never keeps values from the earlier detail.
     */
    private void bindTeacherBean(LittleTeacherBean bean) {
        if (bean == null) {
            return;
        }
        teacherBean = bean;
        canShare = false;
        commentLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        uploadButton.setBackgroundResource(R.drawable.ic_upload_btn_bg);
        uploadButton.setEnabled(true);
        uploadButton.setVisibility(View.VISIBLE);
        uploadTimeTip.setVisibility(View.GONE);
        titleView.setText(teacherBean.getChapterName());
        // Status 0 is handled as nothing uploaded: both tabs are hidden, so only the Laya task and
        // the upload button remain.
        if (bean.getUploadStatus() == 0) {
            // 提交按钮可见，题目和作品tab隐藏
            subjectTab.setVisibility(View.GONE);
            worksTab.setVisibility(View.GONE);
            // limitTime is compared with the current time in epoch seconds, for example a limit of
            // 1,700,003,600 against a current time of 1,700,000,000 is still open and shows the
            // remaining hours; a limit of zero or less leaves the tip hidden and the button text
            // as it was.
            if (bean.getLimitTime() > 0) {
                long currentTime = System.currentTimeMillis() / 1000;
                if (bean.getLimitTime() >= currentTime) {
                    // 题目有时间限制，仍在答题期间，按钮可交互
                    uploadButton.setText("上传视频");
                    uploadTimeTip.setText(String.format(Locale.getDefault(), "剩余时间：%s小时", CountdownUtils.getRemainingHours(bean.getLimitTime())));
                } else {
                    // 题目有时间限制，已过答题期间，按钮不可交互
                    uploadButton.setText("题目已关闭");
                    uploadButton.setEnabled(false);
                    uploadButton.setBackgroundResource(R.drawable.btn_corners_50_bg);
                    uploadTimeTip.setText("请在规定时间内作答哦");
                }
                uploadTimeTip.setVisibility(View.VISIBLE);
            }
            // signInStatus maps checkStatus 0 to "否" and any other value to "是".
            Analytics.event("littleTeacher_topic")
                    .put("courseCategory", reviewData.getCourseCategory())
                    .put("courseName", reviewData.getCourseName())
                    .put("courseStep", reviewData.getCourseStep())
                    .put("courseID", reviewData.getCourseId())
                    .put("subject", bean.getSubjectName())
                    .put("signInStatus", reviewData.getCheckStatus() == 0 ? "否" : "是")
                    .track();
        } else {
            // 作品状态由verifyStatus字段决定
            // 提交按钮可见，作品tab可点击，初始为作品tab
            subjectTab.setVisibility(View.VISIBLE);
            worksTab.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            // The simulated tap switches to the works view, pauses Laya and also fires the
            // myWork_expand event on every bind.
            worksTab.performClick();
            ImageUtils.loadImage(getBaseActivity(), coverImage, bean.getVideoImgUrl());
            int verifyStatus = bean.getVerifyStatus();
            // Statuses 1 and 3 fill the status panel and fall back to a fixed tip when the
            // description is empty, 2 hands over to bindComment, and any other value leaves the
            // status panel visible with its earlier texts.
            switch (verifyStatus) {
                case 1:
                    // 审核中
                    statusView.setText("视频上传成功，待审核");
                    statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_reviewing, 0, 0, 0);
                    // 提示文字
                    if (TextUtils.isEmpty(bean.getVerifyDescription())) {
                        statusTipView.setText("请勿上传违规内容");
                    } else {
                        statusTipView.setText(bean.getVerifyDescription());
                    }
                    uploadButton.setText("重新上传");
                    break;
                case 2:
                    // 已审核
                    bindComment(bean);
                    break;
                case 3:
                    // 审核不通过
                    statusView.setText("审核不通过");
                    statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_failed, 0, 0, 0);
                    // 提示文字
                    if (TextUtils.isEmpty(bean.getVerifyDescription())) {
                        statusTipView.setText("视频不符合要求哦，请修改后重新上传吧~");
                    } else {
                        statusTipView.setText(bean.getVerifyDescription());
                    }
                    uploadButton.setText("重新上传");
                    break;
                default:
                    // 其余状态没逻辑
                    break;
            }
        }
    }

    /**
     * Result 0 keeps the status panel with an evaluating message; results 1 and 2 replace it with
     * the comment panel, where 1 turns on sharing and 2 offers a re-upload; other values change
     * nothing after the reset in bindTeacherBean.
     */
    private void bindComment(LittleTeacherBean bean) {
        int commentResult = bean.getCommentResult();
        switch (commentResult) {
            case 0:
                // 老师评价中
                statusView.setText("老师评价中");
                statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_reviewing, 0, 0, 0);
                if (TextUtils.isEmpty(bean.getVerifyDescription())) {
                    statusTipView.setText("老师正在对你的作品加紧评价中，请耐心等候～");
                } else {
                    statusTipView.setText(bean.getVerifyDescription());
                }
                uploadButton.setText("重新上传");
                break;
            case 1:
            case 2:
                commentLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                // 绑定老师评语内容
                if (!TextUtils.isEmpty(bean.getCommenterPortrait())) {
                    ImageUtils.loadImageWithFallback(getBaseActivity(), teacherHeadView, bean.getCommenterPortrait());
                }
                teacherNameView.setText(bean.getCommenter());
                commentTextView.setText(bean.getCommentText());
                // 语音播放控制
                if (!TextUtils.isEmpty(bean.getCommentVoiceUrl())) {
                    // This only prepares the voice; playback waits for a tap on the voice row.
                    playAudio(bean.getCommentVoiceUrl());
                    // The read state shown here comes only from whether voiceParentReadingTime is
                    // empty.
                    if (TextUtils.isEmpty(bean.getVoiceParentReadingTime())) {
                        audioUnreadView.setText("未读");
                        audioUnreadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_circle_64a9a9, 0, 0, 0);
                    } else {
                        audioUnreadView.setText("已读");
                        audioUnreadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_circle_33cccc, 0, 0, 0);
                    }
                    audioContainer.setVisibility(View.VISIBLE);
                } else {
                    audioContainer.setVisibility(View.GONE);
                }
                if (bean.getCommentResult() == 1) {
                    canShare = true;
                    uploadButton.setText("立即分享");
                } else if (bean.getCommentResult() == 2) {
                    uploadButton.setText("重新上传");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCanExit() {
        // VoiceWaveManager state is cleared before the base class exits.
        VoiceWaveManager.getInstance().clearStates();
        super.onCanExit();
    }

    @Override
    public String getLayaUrl() {
        return "file://" + StorageUtils.getCommonCourseDir() + File.separator + "index.js?course=" + reviewData.getCourseSourceId() + "&loadResMode=1";
    }

    @Override
    public FrameLayout getLayaContainer() {
        return layaBoxWrapper.getLayaContent();
    }

    /**
     * Binds only when the code is 200 and the data is non-null; other codes pass silently, and
     * errors are logged and shown as a toast. It runs on start and after every upload
     * registration, whether it succeeded or failed.
     */
    public void fetchDetail(String liveId, String vipType, String stage) {
        ApiService.getInstance().getBaseApi()
                .getLittleVideoDetail(liveId, vipType, stage)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2()).subscribe(new HttpObserver<HttpResponse<LittleTeacherBean>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtil.logError("homework", "---getLittleVideoDetail 错误---" + e.getMessage());
                ToastHelper.showError("获取数据出错了！可以退出重试");
            }

            @Override
            public void onNext(HttpResponse<LittleTeacherBean> res) {
                LogUtil.debugLog("homework", "---getLittleVideoDetail---" + res.toString());
                if (res.getCode() == 200 && res.getData() != null) {
                    LittleTeacherBean bean = res.getData();
                    bindTeacherBean(bean);
                }
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        if (DeviceUtils2.isPad()) {
            return R.layout.fragment_homework_little_video;
        }
        return R.layout.fragment_homework_little_video;
    }

    /**
     * Registers the uploaded file and cover ids and URLs with the server. The detail is fetched
     * again on success, on a non-200 code and on an error, so the screen follows the server state;
     * a non-200 code or an error also opens the failure dialog with its message.
     */
    public void uploadVideo(String liveId, String vipType, String stage, String
            videoId, String videoUrl, String videoImgId, String videoImgUrl) {
        ApiService.getInstance().getBaseApi().uploadLittleVideo(liveId, vipType, stage, videoId, videoUrl, videoImgId, videoImgUrl)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(new HttpObserver<HttpResponse>() {


                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtil.logError("uploadFile", "---uploadLittleVideo 失败---" + e.getMessage());
                        fetchDetail(liveId, vipType, stage);
                        showUploadDialog(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResponse res) {
                        fetchDetail(liveId, vipType, stage);
                        if (res.getCode() != 200) {
                            showUploadDialog(res.getMsg());
                        }
                    }
                });
    }

    @Override
    public void callExitPage() {
        // Audio is stopped before the base exit runs.
        stopAudio();
        super.callExitPage();
    }

    @Override
    protected void initData2() {
        // With no arguments it only shows a toast and stays; with a null item it exits.
        // startHomework is deferred until the cloud animation ends.
        if (getArguments() == null) {
            ToastUtils.showShort("数据异常");
            return;
        }
        reviewData = getArguments().getParcelable("HomeworkLittleVideoFragment");
        if (reviewData != null) {
            LogUtil.logNativeInfo("拓展训练，mItem is " + GsonUtils.getGson().toJson(reviewData));
            endCloudAnim(this::startHomework);
        } else {
            ToastHelper.showError("数据加载异常");
            LogUtil.logNativeVerbose("拓展训练，因mItem为Null退出界面！");
            callExitPage();
        }

    }

    @Override
    protected void initView2() {
        titleView = findView(R.id.tv_title_home_work);
        tipsView = findView(R.id.tv_tips_home_work);

        contentCard = findView(R.id.cv_little_laya_content);
        // LayaBoxWrapper wraps the task card and supplies both the loading view and the container
        // returned by getLayaContainer.
        layaBoxWrapper = new LayaBoxWrapper(contentCard);

        commentLayout = findView(R.id.ll_little_video_work_comment);
        teacherHeadView = findView(R.id.iv_little_teacher_head);
        teacherNameView = findView(R.id.tv_little_teacher_name);
        commentTextView = findView(R.id.tv_little_comment_text);
        // The scrolling movement method lets a long comment scroll inside its fixed box.
        commentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        audioContainer = findView(R.id.ll_little_teacher_audio);
        audioPlayLayout = findView(R.id.ll_little_teacher_audio_play);
        audioPlayIcon = findView(R.id.iv_little_teacher_audio_play);
        audioTimeView = findView(R.id.tv_little_audio_time);
        audioUnreadView = findView(R.id.tv_little_audio_unread);

        statusLayout = findView(R.id.ll_little_video_work_status);
        statusView = findView(R.id.tv_little_video_work_status);
        statusTipView = findView(R.id.tv_little_video_work_status_tip);
        uploadButton = findView(R.id.tv_upload_btn);
        uploadTimeTip = findView(R.id.tv_upload_time_tip);
        backgroundView = findView(R.id.bg_laya_home_work_white);
        subjectTab = findView(R.id.tab_subject);
        worksTab = findView(R.id.tab_works);
        worksContent = findView(R.id.cl_little_video_content);
        coverImage = findView(R.id.iv_chinese_homework_video_cover);
        ImageView playIcon = findView(R.id.iv_chinese_homework_play);
        playIcon.setOnClickListener(this);

        subjectTab.setOnClickListener(this);
        worksTab.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        audioPlayLayout.setOnClickListener(this);
        findView(R.id.iv_back_home_work).setOnClickListener(this);
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Each branch is picked by the id of the clicked view; the back, subject-tab and upload
        // branches stop the audio first.
        if (v.getId() == R.id.iv_back_home_work) {
            stopAudio();
            pop2();
        } else if (v.getId() == R.id.tab_subject) {
            stopAudio();
            // 题目tab
            setLayaVisible(true);
            // The subject tab shows and resumes Laya, and the works tab below pauses it, so the
            // script only runs while its tab is visible.
            getLayaController().resume();
            subjectTab.setSelected(true);
            worksTab.setSelected(false);
            subjectTab.setViewBackgroundColor(ContextCompat.getColor(getBaseActivity(), R.color.page_white));
            worksTab.setViewBackgroundColor(ContextCompat.getColor(getBaseActivity(), R.color.bg_0766BE));
            contentCard.setVisibility(View.VISIBLE);
            worksContent.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) backgroundView.getLayoutParams();
            // setMargins takes pixels: the subject tab uses 5, 5, 5, 2 around the white
            // background, and the works tab uses 0, 0, 0, 2.
            params.setMargins(5, 5, 5, 2);
            Analytics.track("topic_expand");
        } else if (v.getId() == R.id.tab_works) {
            setLayaVisible(false);
            // 我的作品tab
            getLayaController().pause();
            subjectTab.setSelected(false);
            worksTab.setSelected(true);
            subjectTab.setViewBackgroundColor(ContextCompat.getColor(getBaseActivity(), R.color.bg_0766BE));
            worksTab.setViewBackgroundColor(ContextCompat.getColor(getBaseActivity(), R.color.page_white));
            contentCard.setVisibility(View.GONE);
            worksContent.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) backgroundView.getLayoutParams();
            params.setMargins(0, 0, 0, 2);
            Analytics.track("myWork_expand");
        } else if (v.getId() == R.id.iv_chinese_homework_play) {
            // 播放我的作品封面弹出的视频
            if (teacherBean == null || TextUtils.isEmpty(teacherBean.getVideoUrl())) {
                LogUtil.logInfo("homework", "视频链接为空！！！");
                return;
            }
            // A popup is created only when none is showing; it is sized and placed from the cover
            // image's window position and measured size, so the video plays over the cover.
            if (videoPopup == null || !videoPopup.isShow()) {
                int[] point = new int[2];
                coverImage.getLocationInWindow(point);
                int xOffset = point[0];
                int yOffset = point[1];
                videoPopup = new VideoPopup(getActivity(), teacherBean.getVideoUrl(), false)
                        .setCustomSize(coverImage.getMeasuredWidth(), coverImage.getMeasuredHeight())
                        .setXOffset(xOffset)
                        .setYOffset(yOffset)
                        .show();
            }
            Analytics.track("playVideo_littleTeacher");
        } else if (v.getId() == R.id.tv_upload_btn) {
            stopAudio();
            getLayaController().pause();
            if (canShare && teacherBean != null) {
                new QrCodeShareDialog(getBaseActivity(), teacherBean.getShareUrl()).show();
            } else {
                // Turns each extension into a MIME type, so "mp4" becomes "video/mp4" for the
                // picker's type filter.
                String[] videos = new String[]{"mp4"};
                for (int i = 0; i < videos.length; i++) {
                    String item = videos[i].toLowerCase();
                    videos[i] = String.format("video/%s", item);
                }
                // The gallery shows videos only, allows the camera, uses 3 columns and takes one
                // item; the result goes to mediaSelectCallback.
                PictureSelector.create(getBaseActivity())
                        .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                        .imageEngine(GlideImageEngine.getInstance())
                        .isCamera(true)
                        .imageSpanCount(3)
                        .maxSelectNum(1)
                        .selectionMode(1)
                        .queryMimeTypeConditions(videos)
                        .forResult(mediaSelectCallback);
                // Which event is tracked depends on the current button text, so renaming "重新上传"
                // also changes the tracking; the timer started here is ended in onUploaded.
                String uploadBtnText = uploadButton.getText().toString().trim();
                if ("重新上传".equals(uploadBtnText)) {
                    Analytics.track("reupload_video_littleTeacher");
                } else {
                    Analytics.track("upload_video_littleTeacher");
                }
                Analytics.trackTimerStart("upload_result_littleTeacher");
            }
        } else if (v.getId() == R.id.ll_little_teacher_audio_play) {
            // A player exists only after bindComment has prepared one, so teacherBean is set
            // whenever this passes the check.
            if (mediaPlayer == null || !audioReady) {
                ToastUtils.showShort("音频还没准备好哦！");
                return;
            }
            try {
                // While playing, a tap stops and releases the player and prepares it again from
                // the URL so the next tap starts over, returning before the read label; otherwise
                // the player seeks to 1 ms and starts.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    audioPlayIcon.pause();
                    playAudio(teacherBean.getCommentVoiceUrl());
                    return;
                } else {
                    audioPlayIcon.start();
                    mediaPlayer.seekTo(1);
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 点击语音之后不再区分已读未读
            audioUnreadView.setText("已读");
            audioUnreadView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_circle_33cccc, 0, 0, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup video is paused and resumed with the fragment, and only while the popup is
        // showing.
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.resumeVideo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released when the fragment is destroyed, also when it was only prepared
        // and never played.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The list is handled after a 500 ms delay on the UI thread; an empty list shows a toast and
     * stops.
     */
    protected OnResultCallbackListener<LocalMedia> mediaSelectCallback = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> medias) {
            // 处理选中的视频
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (medias.size() == 0) {
                        ToastUtils.showLong("选择视频出错了，请重试！");
                        return;
                    }
                    LocalMedia localMedia = medias.get(0);
                    LogUtil.debugLog("uploadFile", "---" + localMedia.toString());
                    long videoMaxMs;
                    // The limit is littleTeacherVideoTimeLongLimit minutes times 60,000 ms, so 3
                    // gives 180,000 ms; without the bean or with a value of zero or less it is
                    // 300,000 ms (5 minutes).
                    if (teacherBean != null && teacherBean.getLittleTeacherVideoTimeLongLimit() > 0) {
                        videoMaxMs = 60 * 1000 * teacherBean.getLittleTeacherVideoTimeLongLimit();
                    } else {
                        videoMaxMs = 5 * 60 * 1000;
                    }
                    if (localMedia.getDuration() > videoMaxMs) {
                        // 视频时长超出限制
                        LogUtil.logError("uploadFile", "选择视频时长大于5分钟");
                        showUploadDialog("请上传5分钟内的视频！");
                        return;
                    }
                    // The compressed path is preferred; without compression, Android Q and later
                    // use getAndroidQToPath and older versions the plain path.
                    String path;
                    if (localMedia.isCompressed()) {
                        path = localMedia.getCompressPath();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            path = localMedia.getAndroidQToPath();
                        } else {
                            path = localMedia.getPath();
                        }
                    }

                    // 上传
                    List<FileUploadBean> uploadList = new ArrayList<>();
                    FileUploadBean fileUploadBean = new FileUploadBean(path);
                    // The real album path is attached only when the picker reports one.
                    if (!TextUtils.isEmpty(localMedia.getRealPath())) {
                        fileUploadBean.setVideoAlbumPath(localMedia.getRealPath());
                    }
                    uploadList.add(fileUploadBean);
                    UploadManager uploadManager = new UploadManager(getBaseActivity());
                    uploadManager.upload(uploadList, 4099, new UploadManager.UploadCallback() {
                        @Override
                        public void onCancel() {
                            // Cancelling the upload simulates a tap on the upload button again,
                            // which reopens the picker because sharing was not active when it was
                            // chosen.
                            uploadButton.performClick();
                        }

                        @Override
                        public void onUploaded(List<FileResultBean> fileResultBeans) {
                            // With an empty or null result nothing happens, and the upload timer
                            // event is not ended.
                            if (fileResultBeans == null || fileResultBeans.size() == 0) {
                                return;
                            }
                            // Only status 1 registers the file through uploadVideo with the stored
                            // liveId; the timer event is tracked for every result, with the error
                            // message as its reason.
                            uploadResult = fileResultBeans.get(0);
                            if (uploadResult.getStatus() == 1) {
                                uploadVideo(liveId, "1", "1", uploadResult.getFileId(),
                                        uploadResult.getFileUrl(), uploadResult.getFirstImgId(), uploadResult.getFirstImgUrl());
                            }
                            Analytics.timerEvent("upload_result_littleTeacher")
                                    .put("Isitsuccessful", uploadResult.getStatus() == 1 ? "成功" : "失败")
                                    .put("reason", uploadResult.getErrorMsg())
                                    .track();
                        }
                    });
                }
            }, 500);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Written only by the upload callback with the first result, and read only within that
     * callback.
     */
    private FileResultBean uploadResult;

    @Override
    public LayaEventAdapter getLayaCallback() {
        // The adapter is built once and cached; it hides the loading animation when Laya has
        // loaded and ignores lesson status details.
        if (eventAdapter == null) {
            eventAdapter = new LayaEventAdapter() {
                @LogTag(tag = "course")
                @Override
                public void onLayaLoaded() {
                    layaBoxWrapper.hiddenLoadingAnim();
                }

                @Override
                public void onLessonStatusDetail(int type, boolean success, JsonObject jsonObject, JsonObject data, int errorType, int errorCode) {
                }
            };
        }
        return eventAdapter;
    }

    @Override
    protected StageParams createLayaHelper() {
        // The type is always 1. toJson returns an empty object unless reviewData is a
        // little-teacher item; for such items, a level with more than two "_" parts, such as
        // "3_7_1", gives {"extend":{"startPageIdx":["3","7"]}}, an empty level or one without "_"
        // gives {"extend":{"toLastPage":1}}, and a level with only two parts gives an empty
        // extend.
        return new StageParams(LessonType.LITTLE_TEACHER_REVIEW) {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public JsonObject toJson() {
                JsonObject contentObj = new JsonObject();
                if (reviewData != null && reviewData.isLittleTeacher()) {
                    if (!TextUtils.isEmpty(reviewData.getLevel())
                            && reviewData.getLevel().contains("_")) {
                        String levelStr = reviewData.getLevel();
                        String[] levels = levelStr.split("_");
                        if (levels.length > 2) {
                            JsonArray startPageIdx = new JsonArray();
                            startPageIdx.add(levels[0]);
                            startPageIdx.add(levels[1]);
                            contentObj.add("startPageIdx", startPageIdx);
                        }
                    } else {
                        contentObj.addProperty("toLastPage", 1);
                    }
                    JsonObject extendObj = new JsonObject();
                    extendObj.add("extend", contentObj);
                    return extendObj;
                } else {
                    return contentObj;
                }
            }
        };
    }
}
