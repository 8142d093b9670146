/*
 * Shows the result page for a little-teacher video assignment. initData2 reads a LittleTeacherBean
 * and a CourseReviewData from the arguments, loads the cover, and sets the submit/review/comment
 * progress UI from the bean's status codes. initView2 binds the views that initData2 and onClick
 * write to later. A Handler loop shows a random pet every 4 to 7 seconds, and tapping a pet plays
 * a raw clip; the isAudioPlaying and encourageLoopRunning flags pause the loop during playback and
 * resume it when SoundMediaPlayer reports completion. Submitting uploads the file through
 * UploadManager, reports the result through LittleTeacherViewModel and switches the UI to the
 * in-review state.
 */
package com.fendadex.think.homework;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.image.RoundedCornersTransformation;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.homework.file.FileResultBean;
import com.fendadex.think.homework.file.FileUploadBean;
import com.fendadex.think.homework.litteteacher.QrCodeShareDialog;
import com.fendadex.think.homework.upload.UploadManager;
import com.fendadex.think.homework.util.MediaUtils;
import com.fendadex.think.homework.view.AudioPlayingView;
import com.fendadex.think.homework.view.TeacherCommentDialog;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.LittleTeacherBean;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.Analytics;
import com.fendadex.obberen.pad.pagebean.CourseReviewData;
import com.fendadex.obberen.pad.ui.dialog2.UploadFileDialog;
import com.fendadex.obberen.pad.ui.popwin.VideoPopup;
import com.fendadex.obberen.pad.helper2.CountdownUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.util.audio.SoundMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 小老师视频提交页面
 */
@Route(path = "/homework/homeworklittlevideofragmentsubmit")
public class HomeworkLittleVideoSubmitFragment extends KlzzBaseFragment<CommonActivity> implements View.OnClickListener {

    /**
     * Set in initData2 from the arguments. Most methods below dereference it without a null check,
     * so they rely on initData2 having found it.
     */
    private LittleTeacherBean teacherBean;
    private CourseReviewData courseReviewData;
    private ImageView videoCover;
    private Button submitButton, resubmitButton, shareButton;
    private TextView limitTimeText, submitText, commentStatusText, reviewStatusText;
    private ImageView teacherCommentIcon, reviewIcon, commentIcon, progressDot1, progressDot2;
    private TextView errorMsgText;
    private LittleTeacherViewModel viewModel;
    private AudioPlayingView bearAudioView, catAudioView, deerAudioView, tigerAudioView;
    private VideoPopup videoPopup;
    private View stateLayout;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * it runs encourageRunnable there.
     */
    Handler handler3 = new Handler();

    /**
     * Bounds in milliseconds for the gap between two pets; scheduleNextEncourage turns them into a
     * delay of 4000 to 7000.
     */
    int maxEncourageDelay = 7000;//鼓励延迟最大时间
    int minEncourageDelay = 4000;//鼓励延迟最小时间

    /**
     * Pet indices passed to showEncouragePet; each is compared against one AudioPlayingView.
     */
    final int bearIndex = 0;
    final int catIndex = 1;
    final int deerIndex = 2;
    final int tigerIndex = 3;
    /**
     * Matches none of the four views, so passing it hides every pet.
     */
    final int noPetIndex = 4;

    /**
     * 调度下次随机鼓励
     */
    private void scheduleNextEncourage() {
        // While a clip plays, nothing is posted; onAudioFinished restarts the chain. The delay is
        // nextInt(7000) % 3001 + 4000, so it falls in 4000..7000. For example, a draw of 6500
        // gives 6500 % 3001 = 498, which is a delay of 4498 ms.
        if (isAudioPlaying) return; // 音频播放中，跳过此次调度
        //设置播放随机鼓励的时间间隔
        handler3.postDelayed(encourageRunnable,
                new Random().nextInt(maxEncourageDelay) % (maxEncourageDelay - minEncourageDelay + 1) + minEncourageDelay);
    }

    /**
     * Stores both beans under the keys that initData2 reads back.
     */
    public static HomeworkLittleVideoSubmitFragment newInstance(LittleTeacherBean littleTeacherBean, CourseReviewData courseReviewData) {
        HomeworkLittleVideoSubmitFragment fragment = new HomeworkLittleVideoSubmitFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("DATA_LITTLE_TEACHER", littleTeacherBean);
        bundle.putParcelable("DATA_COURSE_REVIEW", courseReviewData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * One shared instance, so removeCallbacks in onAudioFinished, stopEncourage and onDestroy can
     * cancel whatever was posted.
     */
    Runnable encourageRunnable = () -> {
        playRandomEncourage();
    };

    /**
     * Returns true when the URL has no "http" substring. It is used only in the verify-status-3
     * branch, where true shows submit instead of resubmit.
     */
    private boolean isOnlineVideo() {
        return !teacherBean.getVideoUrl().contains("http");
    }

    /**
     * 显示随机的鼓励宠物，并调度下一次
     */
    private void playRandomEncourage() {
        // nextInt(4) yields 0..3, so one of the four pets is always chosen and never noPetIndex.
        // The next run is scheduled right after.
        showEncouragePet(new Random().nextInt(4));
        scheduleNextEncourage();
    }

    /*** 音频播放结束 */
    private void onAudioFinished(boolean finished) {
        // Clearing the flag first lets scheduleNextEncourage post again.
        isAudioPlaying = false;
        // After stopEncourage the loop stays stopped; pet taps still reach here, but they no
        // longer reschedule anything.
        if (!encourageLoopRunning) return;
        // Drops any pending run before rescheduling, so only one runnable stays queued.
        handler3.removeCallbacks(encourageRunnable);
        // 播放完成，开始下一轮
        scheduleNextEncourage();
    }
    /**
     * Asks MediaUtils for a cover of the video URL and draws it with 5dp rounded corners. On
     * failure it only logs, and the cover view keeps whatever it showed.
     */
    private void loadVideoFromUrl() {
        //加载
        MediaUtils.loadVideoCover(getContext(), teacherBean.getVideoUrl(), new MediaUtils.VideoCoverCallback() {
            @Override
            public void onSuccess(String coverUrl) {
                Glide.with(getBaseActivity()).load(coverUrl)
                        .transform(new RoundedCornersTransformation(SizeUtils.dp2px(5.0F)))
                        .into(videoCover);
            }

            @Override
            public void onFailure(String errorMsg) {
                LogFacade.error("HomeworkLittleVideoSubmitFragment", errorMsg);
            }
        });
    }
    /**
     * Clip pools per pet. Bear and deer pick randomly between two clips; cat and tiger have one
     * clip each, so their methods use index 0.
     */
    int[] bearAudioIds = {R.raw.encourage_bear_1, R.raw.encourage_bear_3};
    int[] deerAudioIds = {R.raw.encourage_deer_2, R.raw.encourage_deer_3};
    int[] catAudioIds = {R.raw.encourage_cat_3};
    int[] tigerAudioIds = {R.raw.encourage_tiger_1};

    private void playBearAudio() {
        int randomIndex = new Random().nextInt(bearAudioIds.length);
        LogFacade.infoNative("播放bear：" + randomIndex);
        playAudioRes(bearAudioIds[randomIndex]);
    }

    private void playCatAudio() {
        LogFacade.infoNative("播放cat：");
        playAudioRes(catAudioIds[0]);
    }

    private void playDeerAudio() {
        int randomIndex = new Random().nextInt(deerAudioIds.length);
        LogFacade.debugNative("播放Deer：" + randomIndex);
        playAudioRes(deerAudioIds[randomIndex]);
    }
    boolean isAudioPlaying = false;
    boolean encourageLoopRunning = false;
    /**
     * Setting the flag before playback stops both the scheduler and showEncouragePet until the
     * completion callback runs onAudioFinished.
     */
    private void playAudioRes(int audioIds) {
        isAudioPlaying = true;
        SoundMediaPlayer.getInstance().playRawWithCallback(audioIds, false, finished -> onAudioFinished(finished));
    }
    private void playTigerAudio() {
        LogFacade.debugNative("播放Tiger：");
        playAudioRes(tigerAudioIds[0]);
    }

    /**
     * Playback needs a non-empty URL; otherwise it only logs.
     */
    private void showVideoPlayer() {
        String videoUrl = teacherBean.getVideoUrl();
        if (videoUrl == null || TextUtils.isEmpty(videoUrl)) {
            LogFacade.info("homework", "视频链接为空！！！");
            return;
        }
        // A new popup is built only when none is showing. It is placed at the cover's window
        // coordinates and sized to the cover's measured size, so the video sits over the cover.
        if (videoPopup == null || !videoPopup.isShow()) {
            int[] location = new int[2];
            videoCover.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];

            videoPopup = new VideoPopup(getActivity(), videoUrl, false)
                    .setCallback(new VideoPopup.VideoPopupCallback() {
                        @Override
                        public void onPlayStart() {
                        }

                        @Override
                        public void onPlayFinish() {
                            // Closes the popup as soon as playback finishes.
                            dismissVideoPlayer();
                        }
                    })
                    .setCustomSize(videoCover.getMeasuredWidth(),videoCover.getMeasuredHeight())
                    .setXOffset(x).setYOffset(y) // 设置显示位置
                    .show(); // 显示弹窗
        }
        // Tracked on every tap, even when a popup is already showing.
        Analytics.track("playVideo_littleTeacher");
    }


    /*** 加载封面图 */
    private void loadCoverImage() {
        // A URL containing "http" uses the separate image URL when one exists. Every other case
        // extracts a cover from the video itself.
        if (teacherBean.getVideoUrl().contains("http")) {
            if (teacherBean.getVideoImgUrl() != null) {
                Glide.with(this).load(teacherBean.getVideoImgUrl()).transform(new RoundedCornersTransformation(SizeUtils.dp2px(5.0F))).into(videoCover);
            } else {
                loadVideoFromUrl();
            }
        } else {
            loadVideoFromUrl();
        }
    }

    /*** 显示鼓励的宠物 */
    private void showEncouragePet(int petIndex) {
        //当前有播放音频，直接跳过当前操作
        if (isAudioPlaying) return;

        // For 0..3 exactly one pet is visible; for noPetIndex none is. The early return while
        // audio plays keeps the speaking pet on screen.
        catAudioView.setVisible(petIndex == catIndex);
        deerAudioView.setVisible(petIndex == deerIndex);
        bearAudioView.setVisible(petIndex == bearIndex);
        tigerAudioView.setVisible(petIndex == tigerIndex);
    }

    /*** 视频上传失败提示 */
    private void showMessageDialog(String message) {
        // Registered as the observer of viewModel.uploadError, so each error message opens this
        // dialog. Both listener callbacks are empty, so the dialog only shows the message.
        UploadFileDialog uploadFailDialog = new UploadFileDialog(getChildFragmentManager());
        uploadFailDialog.setFailMessage(message);
        uploadFailDialog.setListener(new UploadFileDialog.UploadListener() {
            @Override
            public void onReUpload() {

            }

            @Override
            public void onClose() {
            }
        });
        uploadFailDialog.show();
    }

    private void startEncourageLoop() {
        //开始播放鼓励语音的循环
        encourageLoopRunning = true;
        // The first pet appears after 2 seconds. Each call posts another runnable without removing
        // earlier ones.
        handler3.postDelayed(encourageRunnable, 2000);
    }

    /**
     *  停止鼓励
     */
    private void stopEncourage() {
        // The flag is cleared first so a later onAudioFinished won't reschedule. The pets are
        // hidden only if no clip is playing, because showEncouragePet returns early otherwise.
        encourageLoopRunning = false;
        if (handler3 != null) {
            handler3.removeCallbacks(encourageRunnable);
        }
        showEncouragePet(noPetIndex);
    }

    /**
     * 隐藏视频播放器
     */
    private void dismissVideoPlayer(){
        // Does nothing when no popup exists or it is already hidden.
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.cancel();
        }
    }

    @Override
    protected int getLayoutId2() {
        // Picks the tablet or the phone layout. initView2 looks up the same ids in either one.
        return DeviceUtils2.isPad() ? R.layout.fragment_homework_little_video_submit : R.layout.fragment_homework_little_video_submit_phone;
    }

    @Override
    protected void initData2() {
        // On missing arguments or beans it returns early, leaving teacherBean, courseReviewData
        // and viewModel null.
        if (getArguments() == null) {
            ToastHelper.showError("数据异常");
            return;
        }
        teacherBean = getArguments().getParcelable("DATA_LITTLE_TEACHER");
        courseReviewData = getArguments().getParcelable("DATA_COURSE_REVIEW");

        if (teacherBean == null || courseReviewData == null) {
            ToastHelper.showError("数据加载异常");
            LogFacade.error("HomeworkLittleVideoSubmitFragment", String.format("数据加载异常 小老师数据：%s 课程数据：%s", teacherBean, courseReviewData));
            return;
        }
        //加载封面图
        loadCoverImage();
        LogFacade.info("HomeworkLittleVideoSubmitFragment", "mLittleTeacherBean: " + teacherBean.toString());
        LogFacade.info("HomeworkLittleVideoSubmitFragment", "mCourseReviewData: " + courseReviewData.toString());

        // The uploadError observer is tied to this fragment's lifecycle.
        viewModel = getViewModelProvider().get(LittleTeacherViewModel.class);
        viewModel.uploadError.observe(this, this::showMessageDialog);

        // Upload status 0 means not submitted. It shows the deadline and the submit button, and
        // runs the pet loop unless the deadline has passed.
        if (teacherBean.getUploadStatus() == 0) {//未提交
            if (teacherBean.getLimitTime() > 0) {
                long currentTimeMillis = System.currentTimeMillis();
                long currentTime = currentTimeMillis / 1000;
                // limitTime is compared with epoch seconds. With limit 10000 and now 9000, the
                // remaining time is shown and the loop starts; with now 10001, the time-out text
                // is shown and there is no loop.
                if (teacherBean.getLimitTime() >= currentTime) {
                    limitTimeText.setText(String.format(Locale.getDefault(), "剩余时间：%s小时",
                            CountdownUtils.getRemainingHours(teacherBean.getLimitTime())));
                    startEncourageLoop();
                } else {
                    limitTimeText.setText("已超时");
                }
                //隐藏状态
                stateLayout.setVisibility(View.GONE);
            } else {
                // A limit of 0 or less means no deadline. The text is hidden but keeps its space,
                // and the loop starts.
                limitTimeText.setVisibility(View.INVISIBLE);
                startEncourageLoop();
            }

            submitButton.setVisibility(View.VISIBLE);
        } else {
            // Any non-zero upload status shows the progress strip with the upload step done and
            // the comment step pending.
            submitText.setText("成功提交");
            commentStatusText.setText("待点评");
            stateLayout.setVisibility(View.VISIBLE);
            limitTimeText.setVisibility(View.GONE);//不显示剩余时间

            if (teacherBean.getUploadStatus() == 1) {
                // Verify status 1 is in review, 2 is approved and 3 is rejected. Any other value
                // keeps only the defaults set above.
                switch (teacherBean.getVerifyStatus()) {
                    case 1://审核中
                        reviewIcon.setBackgroundResource(R.drawable.ic_state_reviewing);
                        reviewStatusText.setText("审核中");
                        reviewStatusText.setTextColor(getResources().getColor(R.color.page_white));
                        progressDot1.setBackgroundResource(R.drawable.bg_state_progressing);

                        // A remote video gets resubmit; a local one gets submit plus the pet loop.
                        if (teacherBean.getVideoUrl().contains("http")) {//在线视频
                            submitButton.setVisibility(View.GONE);
                            resubmitButton.setVisibility(View.VISIBLE);
                        } else {
                            startEncourageLoop();
                            submitButton.setVisibility(View.VISIBLE);
                            resubmitButton.setVisibility(View.GONE);
                        }
                        break;
                    case 2://通过
                        reviewIcon.setBackgroundResource(R.drawable.ic_state_ok);
                        reviewStatusText.setText("审核成功");
                        commentStatusText.setTextColor(getResources().getColor(R.color.page_white));
                        submitButton.setVisibility(View.GONE);
                        resubmitButton.setVisibility(View.GONE);
                        progressDot2.setBackgroundResource(R.drawable.bg_state_progressing);
                        break;
                    case 3://不通过
                        progressDot1.setBackgroundResource(R.drawable.bg_state_progressing);
                        reviewIcon.setBackgroundResource(R.drawable.ic_state_error);
                        reviewStatusText.setText("审核不合格");
                        reviewStatusText.setTextColor(getResources().getColor(R.color.page_white));
                        errorMsgText.setVisibility(View.VISIBLE);
                        // isOnlineVideo is true when the URL lacks "http", so that case shows
                        // submit.
                        if (isOnlineVideo()) {//本地视频
                            resubmitButton.setVisibility(View.GONE);
                            submitButton.setVisibility(View.VISIBLE);
                        } else {
                            resubmitButton.setVisibility(View.VISIBLE);
                            submitButton.setVisibility(View.GONE);
                        }

                        break;
                }

            } else {
                // Reached only when upload status is neither 0 nor 1, so both expressions take
                // their false side: submit is shown and resubmit is hidden.
                submitButton.setVisibility(teacherBean.getUploadStatus() == 1 ? View.GONE : View.VISIBLE);
                resubmitButton.setVisibility(teacherBean.getUploadStatus() == 1 ? View.VISIBLE : View.GONE);
            }

        }

        // The teacher-comment icon opens TeacherCommentDialog in onClick.
        teacherCommentIcon.setVisibility(teacherBean.getIfComment() ? View.VISIBLE : View.GONE);

        // Runs after the upload/verify block and overrides its button choices. Result 1 leaves
        // only share visible, result 2 repeats the remote/local split, and any other value changes
        // nothing here.
        if (teacherBean.getCommentResult() == 1) {//已点评通过
            shareButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            resubmitButton.setVisibility(View.GONE);
            commentStatusText.setText("已点评");
            commentStatusText.setTextColor(getResources().getColor(R.color.page_white));
            commentIcon.setBackgroundResource(R.drawable.ic_state_ok);
            progressDot1.setBackgroundResource(R.drawable.bg_state_progressing);
        } else if (teacherBean.getCommentResult() == 2) {
            progressDot1.setBackgroundResource(R.drawable.bg_state_progressing);
            commentIcon.setBackgroundResource(R.drawable.ic_state_error);
            commentStatusText.setText("点评不通过");
            commentStatusText.setTextColor(getResources().getColor(R.color.page_white));
            if (teacherBean.getVideoUrl().contains("http")) {//在线视频
                resubmitButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
            } else {
                startEncourageLoop();
                submitButton.setVisibility(View.VISIBLE);
                resubmitButton.setVisibility(View.GONE);
            }
        }

        //进入页面的动画
        enterProgressCloudAnim(this::disperseCloudAnim);
    }

    @Override
    protected void initView2() {
        // Binds the views that initData2 reads. The listener on btn_submit is set on the same view
        // later stored in submitButton.
        findView(R.id.iv_back_home_work).setOnClickListener(this);
        findView(R.id.btn_submit).setOnClickListener(this);
        submitButton = findView(R.id.btn_submit);
        resubmitButton = findView(R.id.btn_resubmit);
        shareButton = findView(R.id.btn_share);
        shareButton.setOnClickListener(this);
        findView(R.id.iv_chinese_homework_play).setOnClickListener(this);
        resubmitButton.setOnClickListener(this);
        videoCover = findView(R.id.iv_chinese_homework_video_cover);
        bearAudioView = findView(R.id.iv_audio_bear);
        bearAudioView.setOnClickListener(this);
        catAudioView = findView(R.id.iv_audio_cat);
        catAudioView.setOnClickListener(this);
        deerAudioView = findView(R.id.iv_audio_deer);
        deerAudioView.setOnClickListener(this);
        tigerAudioView = findView(R.id.iv_audio_tiger);
        tigerAudioView.setOnClickListener(this);
        limitTimeText = findView(R.id.btn_limit_time);
        teacherCommentIcon = findView(R.id.ic_teacher_comment);
        teacherCommentIcon.setOnClickListener(this);
        stateLayout = findView(R.id.layout_state);
        reviewIcon = findView(R.id.iv_review);
        commentIcon = findView(R.id.iv_comment);
        progressDot1 = findView(R.id.pb_1);
        progressDot2 = findView(R.id.pb_2);
        errorMsgText = findView(R.id.tv_error_msg);
        submitText = findView(R.id.tv_submit);
        reviewStatusText = findView(R.id.tv_review);
        commentStatusText = findView(R.id.tv_comment);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back_home_work) {
            pop2();
        } else if (id == R.id.iv_chinese_homework_play) {
            // Stops any pet clip so it doesn't play over the video.
            SoundMediaPlayer.getInstance().reset();//打断自定义语音播放
            showVideoPlayer();
        } else if (id == R.id.btn_submit) {
            LogFacade.info("HomeworkLittleVideoSubmitFragment", String.format("提交视频:%s", teacherBean.toString()));
            Analytics.event("lt_resultpg_submit")
                    .put("courseCategory", courseReviewData.getCourseName())
                    .put("courseName", courseReviewData.getCourseName())
                    .put("courseStep", courseReviewData.getCourseStep())
                    .put("courseID", courseReviewData.getCourseId())
                    .put("subject",teacherBean.getSubjectName())
                    .put("signInStatus", courseReviewData.getCheckStatus()  == 0 ? "否" : "是")
                    .track();
            // Uploads one file, the video path or URL from the bean.
            List<FileUploadBean> fileList = new ArrayList<>();
            FileUploadBean fileUploadBean = new FileUploadBean(teacherBean.getVideoUrl());
            //视频为本地视频才需要缩略图
            if (!TextUtils.isEmpty(teacherBean.getVideoImgUrl())&&!teacherBean.getVideoUrl().contains("http")){
                fileUploadBean.setVideoAlbumPath(teacherBean.getVideoImgUrl());
            }
            fileList.add(fileUploadBean);
            //上传管理器
            UploadManager uploadManager = new UploadManager(getBaseActivity());
            // Passes the request code 4099 to UploadManager as given.
            uploadManager.upload(fileList, 4099, new UploadManager.UploadCallback() {
                @Override
                public void onUploaded(List<FileResultBean> resultDetailList) {
                    // An empty or null result returns before the analytics event, so nothing is
                    // tracked.
                    if (resultDetailList == null || resultDetailList.size() == 0) return;
                    FileResultBean bean = resultDetailList.get(0);
                    // Only status 1 counts as success. The returned file and first-frame ids and
                    // URLs are sent through the view model, and the page switches to the in-review
                    // state.
                    if (bean.getStatus() == 1) {
                        viewModel.uploadLittleVideo(courseReviewData.getCourseId(),
                                "1", "1", bean.getFileId(), bean.getFileUrl(), bean.getFirstImgId(), bean.getFirstImgUrl());
                        LogFacade.infoNative("上传成功");
                        // Changes only the in-memory bean; resubmit later passes this same bean
                        // onward with upload status 1.
                        teacherBean.setUploadStatus(1);//上传成功
                        submitButton.setVisibility(View.GONE);
                        resubmitButton.setVisibility(View.VISIBLE);
                        stateLayout.setVisibility(View.VISIBLE);
                        reviewIcon.setBackgroundResource(R.drawable.ic_state_reviewing);
                        reviewStatusText.setText("审核中");
                        reviewStatusText.setTextColor(getResources().getColor(R.color.page_white));
                        progressDot1.setBackgroundResource(R.drawable.bg_state_progressing);
                        limitTimeText.setVisibility(View.GONE);//隐藏剩余时间
                        // Ends the pet loop because the video is now waiting for review.
                        stopEncourage();
                        ToastHelper.showInfo("上传成功");
                    }
                    // Tracked for every non-empty result, success or not, with the result's error
                    // message as reason.
                    Analytics.event("upload_result_littleTeacher")
                            .put("Isitsuccessful", bean.getStatus() == 1 ? "成功" : "失败")
                            .put("reason", bean.getErrorMsg())
                            .put("courseCategory", courseReviewData.getCourseName())
                            .put("courseName", courseReviewData.getCourseName())
                            .put("courseStep", courseReviewData.getCourseStep())
                            .put("courseID", courseReviewData.getCourseId())
                            .put("subject",teacherBean.getSubjectName())
                            .put("signInStatus", courseReviewData.getCheckStatus()  == 0 ? "否" : "是")
                            .track();
                }

                @Override
                public void onCancel() {
                    LogFacade.infoNative("重新上传");
                }
            });

        } else if (id == R.id.iv_audio_bear) {
            // Pet taps play a clip whether or not the loop runs. The clip sets isAudioPlaying,
            // which holds the loop until playback ends.
            Analytics.event("lt_resultpg_voice").track();
            playBearAudio();
        } else if (id == R.id.iv_audio_cat) {
            Analytics.event("lt_resultpg_voice").track();
            playCatAudio();
        } else if (id == R.id.iv_audio_deer) {
            Analytics.event("lt_resultpg_voice").track();
            playDeerAudio();
        } else if (id == R.id.iv_audio_tiger) {
            Analytics.event("lt_resultpg_voice").track();
            playTigerAudio();
        } else if (id == R.id.btn_resubmit) {
            Analytics.event("lt_resultpg_resubmit")
                    .put("courseCategory", courseReviewData.getCourseName())
                    .put("courseName", courseReviewData.getCourseName())
                    .put("courseStep", courseReviewData.getCourseStep())
                    .put("courseID", courseReviewData.getCourseId())
                    .put("subject",teacherBean.getSubjectName())
                    .put("signInStatus", courseReviewData.getCheckStatus()  == 0 ? "否" : "是")
                    .track();
            // Closes the popup before leaving the page.
            dismissVideoPlayer();
            KlzzNavigator.fromFragment(this).toHomeworkReviewWithTeacher(courseReviewData, teacherBean);
        } else if (id == R.id.ic_teacher_comment) {
            Analytics.event("lt_com_resultclick")
                    .put("courseCategory", courseReviewData.getCourseName())
                    .put("courseName", courseReviewData.getCourseName())
                    .put("courseStep", courseReviewData.getCourseStep())
                    .put("courseID", courseReviewData.getCourseId())
                    .put("subject",teacherBean.getSubjectName())
                    .put("signInStatus", courseReviewData.getCheckStatus()  == 0 ? "否" : "是")
                    .track();
            new TeacherCommentDialog(getBaseActivity(), getParentFragmentManager(),teacherBean).show();
        } else if (id == R.id.btn_share) {
            Analytics.event("lt_shareclick")
                    .put("courseCategory", courseReviewData.getCourseName())
                    .put("courseName", courseReviewData.getCourseName())
                    .put("courseStep", courseReviewData.getCourseStep())
                    .put("courseID", courseReviewData.getCourseId())
                    .put("subject",teacherBean.getSubjectName())
                    .put("signInStatus", courseReviewData.getCheckStatus()  == 0 ? "否" : "是")
                    .track();
            dismissVideoPlayer();
            // Opens a QR dialog built from the bean's share URL.
            if (teacherBean != null) {//获取二维码，并分享
                new QrCodeShareDialog(getBaseActivity(), teacherBean.getShareUrl()).buildAndShow();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //停留时长打点
        Analytics.trackTimerStart("lt_resultpg_staytime");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //停留时长埋点
        Analytics.trackTimerEnd("lt_resultpg_staytime","stayTime");
        // Cancels any pending pet run so the runnable can't fire on a destroyed view.
        if (handler3 != null) {
            handler3.removeCallbacks(encourageRunnable);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the video, then cancels the popup, so it is gone when the page returns.
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.pauseVideo();
        }
        dismissVideoPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only applies if a popup is still showing, because onPause cancels it.
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.resumeVideo();
        }
    }


}
