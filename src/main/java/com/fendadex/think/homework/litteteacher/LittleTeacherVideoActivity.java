/*
 * Screen that shows a homework video and, below it, either the reviewer's comment with an optional
 * voice note or an audit-status panel, depending on the loaded record. initView finds the views
 * and saves the normal constraint layout. initData relies on those views: it sets up the player,
 * asks LittleTeacherModel for the record using the intent key, and observes the model's LiveData.
 * A key-10 result fills the screen through bindVideoInfo, which inflates one of two ViewStubs.
 * When the voice note finishes while still labelled unread, submitRating is sent, and a true
 * key-20 result switches the label to read. Taps pass through SingleClickAspect before
 * onViewClicked handles them.
 */
package com.fendadex.think.homework.litteteacher;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.toast.ToastUtils;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.fendadex.common.aop.SingleClickAspect;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.think.homework.R;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.LittleTeacherBean;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.activity.CommonVideoActivity;
import com.fendadex.obberen.pad.ui.video.KlzzCommonVideoView;
import com.fendadex.obberen.pad.ui.view.AudioPlayIconView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.IOException;

/**
 * Title: 小老师点评视频查看
 */
@Route(path = "/homework/littleteacher")
public class LittleTeacherVideoActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Static join point describing onClick. It is built once in the static initializer and reused
     * for every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    /**
     * Set in initData; onAudioCompleted also uses it to submit the read mark.
     */
    private LittleTeacherModel viewModel;

    private ImageView shareView, helpView, helpTipsView;
    private KlzzCommonVideoView videoView;
    private TextView titleView, readingText;
    private AudioPlayIconView audioIcon;

    /**
     * Created only when the comment has a voice URL. Otherwise it stays null, which the audio tap
     * handler, onPause and onDestroy check for.
     */
    private MediaPlayer mediaPlayer;
    /**
     * A ViewStub can be inflated only once, because it removes itself from its parent.
     * bindVideoInfo therefore inflates exactly one of these, and only once per key-10 result.
     */
    private ViewStub auditStub, videoStub;
    /**
     * normalSet is cloned in initView; fullScreenSet is built on the first switch to full screen
     * and reused after that.
     */
    private ConstraintSet normalSet, fullScreenSet;

    // 课程评价模块
    private int verifyStatus, commentResult;
    // 是否全屏
    private boolean landscape;
    // 是否播放器暂停视频
    private boolean pausedByPlayer;
    // 语音是否准备完毕
    private boolean audioReady;
    // 标识视频播放埋点
    private boolean exposureReported;
    // 标识语音播放埋点
    private boolean playReported;
    /**
     * Can be empty even when the share button is visible; the share tap checks for that and shows
     * a toast instead.
     */
    private String shareUrl;
    /**
     * Read from the intent only when the record binds, so any event sent before then, including
     * the one in onDestroy if loading never succeeds, carries null.
     */
    private String courseName;

    static {
        // Fills onClickStaticPart when the class loads, before any click can reach onClick.
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("LittleTeacherVideoActivity.java", LittleTeacherVideoActivity.class);
        // Describes onClick as a method-execution join point, with its declaring class, its single
        // View parameter named v and its void return, for SingleClickAspect to receive.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.fendadex.think.homework.litteteacher.LittleTeacherVideoActivity",
                        "android.view.View", "v", "", "void"), 387);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_little_teacher_video;
    }

    @Override
    protected void initData() {
        // Page-open event with no properties; the matching close event with step and course name
        // is sent in onDestroy.
        EventTracker.track(58);

        // Both one-shot report flags start false for each page instance.
        exposureReported = false;
        playReported = false;
        // The key is null if the extra is missing, and it is passed to the request as is.
        String key = getIntent().getStringExtra("LittleTeacherVideoActivity.key");
        videoView.setPlayCoverVisible(true);
        videoView.setAspectRatio(AspectRatio.AspectRatio_FIT_PARENT);
        // Player events update pausedByPlayer, which onResume reads, and drive the video report
        // events.
        videoView.setOnPlayerEventListener((eventCode, bundle) -> onPlayerEvent(eventCode, bundle));

        viewModel = getViewModel(LittleTeacherModel.class);
        // 加载视频信息
        viewModel.loadLittleTeacher(key);
        // Observing after the request has started still works, because the response is delivered
        // later on the main thread; the initial null value is ignored.
        viewModel.getLiveData().observe(this, data -> onDataChanged(data));
    }

    @Override
    protected void initView() {
        // The root must be a ConstraintLayout, because both ConstraintSets are cloned from it and
        // applied to it.
        ConstraintLayout rootLayout = findViewById(R.id.root_view);

        titleView = findViewById(R.id.tv_title_teacher_video);
        videoView = findViewById(R.id.video_teacher_video);
        auditStub = findViewById(R.id.view_stub_teacher_audit);
        videoStub = findViewById(R.id.view_stub_teacher_video);
        shareView = findViewById(R.id.iv_share_teacher_video);
        helpView = findViewById(R.id.iv_help_teacher_video);
        helpTipsView = findViewById(R.id.iv_help_tips_teacher_video);

        helpView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        findViewById(R.id.iv_back_teacher_video).setOnClickListener(this);

        // 初始化全屏相关
        normalSet = new ConstraintSet();
        // Captures the layout as inflated; applying it again leaves full screen.
        normalSet.clone(rootLayout);
        // The player's UI events go to onToggleScreen, which returns false for every code.
        videoView.setVideoViewEventHandler(eventCode -> onToggleScreen(rootLayout, eventCode));

    }

    /**
     * 绑定视频下方小老师点评的信息
     */
    private void bindCommentView(View subView, LittleTeacherBean data) {
        // Only reached when verifyStatus is 2 and commentResult is not 0, with subView being the
        // inflated video stub. readingText and audioIcon are stored in fields here so that the
        // audio callbacks and the key-20 result can update them later.
        ImageView headView = subView.findViewById(R.id.iv_head_teacher_video);
        TextView nameView = subView.findViewById(R.id.tv_name_teacher_video);
        ScrollView scrollView = subView.findViewById(R.id.scroll_desc_teacher_video);
        TextView descView = subView.findViewById(R.id.tv_desc_teacher_video);
        TextView durationView = subView.findViewById(R.id.tv_duration_teacher_video);
        TextView rematchView = subView.findViewById(R.id.tv_wrong_again_homework);
        readingText = subView.findViewById(R.id.tv_reading_teacher_video);
        audioIcon = subView.findViewById(R.id.ap_view_teacher_video);

        // The placeholder shows while the avatar loads or when its URL is empty, and circleCrop
        // clips the image to a circle.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_little_teacher).circleCrop();
        Glide.with(this).load(StringUtils.null2Length0(data.getVerifyerUrl()))
                .apply(options).into(headView);
        nameView.setText(StringUtils.null2Length0(data.getVerifyer()));

        // The scrollable comment area is hidden when there is no comment text.
        scrollView.setVisibility(TextUtils.isEmpty(data.getCommentText()) ? View.GONE : View.VISIBLE);
        descView.setText(StringUtils.null2Length0(data.getCommentText()));

        // Only a commentResult of 2 shows the re-upload button, whose tap opens
        // LittleTeacherGuideDialog.
        if (commentResult == 2) {
            rematchView.setVisibility(View.VISIBLE);
            rematchView.setOnClickListener(this);
        }

        // With no voice URL, all audio controls are hidden, mediaPlayer stays null and no read
        // mark is ever submitted.
        if (TextUtils.isEmpty(data.getCommentVoiceUrl())) {
            durationView.setVisibility(View.GONE);
            readingText.setVisibility(View.GONE);
            audioIcon.setVisibility(View.GONE);
            subView.findViewById(R.id.iv_bg_audio_play_teacher_video).setVisibility(View.GONE);
        } else {
            subView.findViewById(R.id.iv_bg_audio_play_teacher_video).setOnClickListener(this);
            // An empty parent reading time means the note is unread: the label shows the unread
            // text in text_FF6533 with a small circle drawable. Otherwise it shows the read text
            // in text_sub_title without the circle.
            readingText.setText(TextUtils.isEmpty(data.getVoiceParentReadingTime()) ?
                    R.string.little_teacher_no_read : R.string.little_teacher_read);
            readingText.setTextColor(ColorUtils.getColor(TextUtils.isEmpty(data.getVoiceParentReadingTime()) ?
                    R.color.text_FF6533 : R.color.text_sub_title));
            if (TextUtils.isEmpty(data.getVoiceParentReadingTime())) {
                readingText.setCompoundDrawablesWithIntrinsicBounds(getResources()
                                .getDrawable(R.drawable.shape_bg_circle_red_small),
                        null, null, null);
            }
            // The duration text is filled in only after the player finishes preparing.
            prepareAudio(durationView, data);
        }
    }

    /**
     * 绑定上方视频信息
     */
    private void bindVideoInfo(LittleTeacherBean data) {
        // Kept in fields because bindAuditView, bindCommentView and getAuditStatusText all read
        // them.
        verifyStatus = data.getVerifyStatus();
        commentResult = data.getCommentResult();
        shareUrl = data.getShareUrl();
        // 课程名称
        courseName = getIntent().getStringExtra("LittleTeacherVideoActivity.name");
        // 已核验才显示分享
        shareView.setVisibility(verifyStatus == 2 ? View.VISIBLE : View.INVISIBLE);
        titleView.setText(StringUtils.null2Length0(data.getChapterName()));
        if (!TextUtils.isEmpty(data.getVideoImgUrl())) {
            // When the record has a cover image, it replaces the plain cover that initData turned
            // on.
            videoView.setPlayCoverVisible(true, data.getVideoImgUrl());
        }
        if (!TextUtils.isEmpty(data.getVideoUrl())) {
            // With no video URL, the player is given no data source.
            videoView.preDataSource(new DataSource(data.getVideoUrl()));
        }

        // The help button and its tip are hidden when the intent has no help video URL; the help
        // tap checks the URL again anyway.
        if (TextUtils.isEmpty(getIntent().getStringExtra("LittleTeacherVideoActivity.helpVideoUrl"))) {
            helpTipsView.setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
        }
        // For example, verifyStatus 2 with commentResult 1 shows the comment view. verifyStatus 2
        // with commentResult 0, or any other status, shows the audit view.
        if (verifyStatus == 2 && commentResult != 0) {
            View subView = videoStub.inflate();
            // 小老师点评
            bindCommentView(subView, data);
        } else {
            View subView = auditStub.inflate();
            // 作业待核验、审核不通过、核验不通过
            bindAuditView(subView);
        }
    }

    /**
     * 作业待核验、审核不通过、核验不通过视图
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void bindAuditView(View subView) {
        // subView is the inflated audit stub, and the re-upload button here uses the same id as
        // the one in the comment layout, so both reach the same click branch.
        TextView tipsView = subView.findViewById(R.id.tv_tips_teacher_video);
        TextView wrongAgainView = subView.findViewById(R.id.tv_wrong_again_homework);
        // Repeats the share visibility rule from bindVideoInfo.
        shareView.setVisibility(verifyStatus == 2 ? View.VISIBLE : View.INVISIBLE);
        tipsView.setText(getAuditStatusText());
        // The warning icon appears only for status 3; every other status, including 0, gets
        // ic_test_success.
        tipsView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(verifyStatus == 3 ? R.drawable.icon_warning : R.drawable.ic_test_success),
                null, null, null);
        // Status 0 shows the waiting tip on the button; all other statuses show the upload-again
        // text.
        wrongAgainView.setText(verifyStatus == 0 ? R.string.little_teacher_wait_audit_tips :
                R.string.little_teacher_upload_again);

        // For example, status 0, or status 2 with commentResult 0, gives a disabled button with
        // the shape_bg_999999 background and no listener. Status 1 or 3 gives shape_bg_orange and
        // a listener that opens the guide popup.
        boolean disable = verifyStatus == 0 || (verifyStatus == 2 && commentResult == 0);
        wrongAgainView.setBackgroundResource(disable ? R.drawable.shape_bg_999999 : R.drawable.shape_bg_orange);
        if (!disable) {
            wrongAgainView.setOnClickListener(this);
        }
    }

    /**
     * 状态值: 0 待审核、1 审核通过、2 核验通过、3 核验不通过
     */
    @StringRes
    private int getAuditStatusText() {
        // Any unexpected value falls through to default together with 0 and shows the waiting
        // text; 1 and 2 share the pass text.
        switch (verifyStatus) {
            case 0:
            default:
                return R.string.little_teacher_wait_audit;
            case 1:
            case 2:
                return R.string.little_teacher_audit_pass;
            case 3:
                return R.string.little_teacher_audit_fail;
        }
    }

    private void onPlayerEvent(int eventCode, Bundle bundle) {
        // Code -99004 clears pausedByPlayer and calls trackArgs(40) each time until
        // exposureReported is set. Code -99016 sets pausedByPlayer and calls trackDetails(40)
        // once, then sets exposureReported so that neither report fires again.
        if (eventCode == -99004) {
            pausedByPlayer = false;
            if (!exposureReported) {
                ExtraEvent.trackArgs(40);
            }
        }
        if (eventCode == -99016) {
            pausedByPlayer = true;
            if (!exposureReported) {
                exposureReported = true;
                ExtraEvent.trackDetails(40);
            }
        }
    }

    /**
     * LiveData订阅内容
     */
    private void onDataChanged(LiveDataKey data) {
        // Skips the null seed that getLiveData sets.
        if (data == null) {
            return;
        }
        // A key-10 result with a record binds the whole screen; a key-10 result without data
        // leaves the screen unbound.
        if (data.getKey() == 10 && data.getData() != null) {
            bindVideoInfo((LittleTeacherBean) data.getData());
        } else if (data.getKey() == 20 && readingText != null
                && data.getData() != null && (boolean) data.getData()) {
            // Reached only for a true key-20 result while the comment view exists. It removes the
            // circle drawable and shows the read text; a false result leaves the unread label, so
            // the next playback will submit again.
            readingText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            readingText.setText(R.string.little_teacher_read);
            readingText.setTextColor(ColorUtils.getColor(R.color.text_sub_title));
        }
    }

    /**
     * 全屏设置
     */
    private boolean onToggleScreen(ConstraintLayout rootLayout, int eventCode) {
        // Only code -104 is handled, and each one flips landscape between full screen and the
        // normal layout.
        if (eventCode == -104) {
            LogUtil.logNativeInfo("播放器事件:EVENT_CODE_REQUEST_TOGGLE_SCREEN:" + landscape);
            if (!landscape) {
                landscape = true;
                // Built on first use from the current layout: every constraint of
                // cv_play_teacher_video is cleared, and all four sides are pinned to the parent.
                if (fullScreenSet == null) {
                    fullScreenSet = new ConstraintSet();
                    fullScreenSet.clone(rootLayout);
                    fullScreenSet.clear(R.id.cv_play_teacher_video);
                    // 全屏
                    fullScreenSet.connect(R.id.cv_play_teacher_video, ConstraintSet.TOP,
                            ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                    fullScreenSet.connect(R.id.cv_play_teacher_video, ConstraintSet.START,
                            ConstraintSet.PARENT_ID, ConstraintSet.START);
                    fullScreenSet.connect(R.id.cv_play_teacher_video, ConstraintSet.END,
                            ConstraintSet.PARENT_ID, ConstraintSet.END);
                    fullScreenSet.connect(R.id.cv_play_teacher_video, ConstraintSet.BOTTOM,
                            ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                }
                fullScreenSet.applyTo(rootLayout);
            } else {
                landscape = false;
                normalSet.applyTo(rootLayout);
            }
        }
        return false;
    }

    private void showDuration(TextView durationView) {
        // getDuration is in milliseconds and is cut down by integer division; for example 12800 ms
        // shows as 12″.
        durationView.setText(mediaPlayer.getDuration() / 1000 + "″");
    }

    /**
     * 准备播放语音
     */
    private void prepareAudio(TextView durationView, LittleTeacherBean data) {
        try {
            // Stays false until onAudioPrepared runs, and play taps before then show a "not ready"
            // toast.
            audioReady = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(data.getCommentVoiceUrl());
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> onAudioPrepared(durationView, mp));
            mediaPlayer.setOnCompletionListener(mp -> onAudioCompleted(data, mp));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 语音准备完毕
     */
    private void onAudioPrepared(TextView durationView, MediaPlayer mp) {
        // runOnUiThread runs the update on the main thread, so the duration view is touched only
        // there.
        audioReady = true;
        // 显示具体时间
        ThreadUtils.runOnUiThread(() -> showDuration(durationView));
    }

    /**
     * 语音播放完毕
     */
    private void onAudioCompleted(LittleTeacherBean data, MediaPlayer mp) {
        // The completion report trackDetails(41) fires once per page instance.
        if (!playReported) {
            playReported = true;
            ExtraEvent.trackDetails(41);
        }
        audioIcon.pause();

        // The read state is taken from the label text. A completion therefore submits only while
        // the label still shows the unread string, and it stops submitting once a true key-20
        // result has changed the label.
        String readingTips = readingText.getText().toString();
        if (StringUtils.getString(R.string.little_teacher_no_read).equals(readingTips)) {
            viewModel.submitRating(data.getCommentId());
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        try {
            // The runtime join point has this activity as both this and target, and v as its
            // argument.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.getInstance();
            Object[] args = {this, v, joinPoint};
            // SingleClickAspect decides whether the click proceeds; if it does, OnClickInvocation
            // passes the args array to onViewClicked. 69648 is passed as is.
            aspect.aroundClick(new OnClickInvocation(args).linkClosureAndJoinPoint(69648));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } catch (Throwable throwable) {
            // rethrow$ always throws, so the throw here is never reached with a value.
            throw rethrow$(throwable);
        }
    }

    /**
     * Static and given the activity explicitly so that OnClickInvocation can call it; it reads the
     * activity's private fields through that reference.
     */
    static final void onViewClicked(LittleTeacherVideoActivity activity, View v, JoinPoint joinPoint) {
        int vId = v.getId();
        String step = RouterServices.getLoginService().getStep();
        if (vId == R.id.iv_help_teacher_video) {
            ExtraEvent.trackAll(39);
            // The help video URL comes from the intent, not from the loaded record.
            String url = activity.getIntent().getStringExtra("LittleTeacherVideoActivity.helpVideoUrl");
            if (TextUtils.isEmpty(url)) {
                ToastUtils.show("视频数据异常");
                return;
            }
            // 1、视频帮助: [ 'step': '{1}','button_name': '视频帮助', 'page_name': '小老师视频查看页面', 'courseName': '{2}' ]
            EventTracker.track(57,
                    "step", step,
                    "button_name", "视频帮助",
                    "courseName", activity.courseName,
                    "page_name", "小老师视频查看页面");
            ExtraEvent.trackAll(37);
            activity.startActivity(CommonVideoActivity.createFullIntent(activity, url, false, true, true, false,
                    true, false, true, false, 1, false));
        } else if (vId == R.id.iv_bg_audio_play_teacher_video) {
            // Covers both a comment with no voice note, where mediaPlayer is null, and a player
            // that is still preparing.
            if (activity.mediaPlayer == null || !activity.audioReady) {
                com.blankj.utilcode.util.ToastUtils.showShort("音频还没准备好");
                return;
            }
            // Tapping while the note plays pauses it, and audioIcon mirrors the player state.
            if (activity.mediaPlayer.isPlaying()) {
                activity.mediaPlayer.pause();
                activity.audioIcon.pause();
            } else {
                if (!activity.playReported) {
                    ExtraEvent.trackArgs(41);
                }

                activity.audioIcon.start();
                // Each play tap seeks to 1 ms first, so playing again after a pause starts from
                // the beginning.
                activity.mediaPlayer.seekTo(1);
                activity.mediaPlayer.start();
            }
        } else if (vId == R.id.tv_wrong_again_homework) {
            // 重新上传
            EventTracker.track(57,
                    "step", step,
                    "button_name", "重新上传",
                    "courseName", activity.courseName,
                    "page_name", "小老师视频查看页面");
            // Either extra may be null; LittleTeacherGuideDialog turns null into an empty string.
            String helpPic = activity.getIntent().getStringExtra("LittleTeacherVideoActivity.helpPicUrl");
            String helpVideo = activity.getIntent().getStringExtra("LittleTeacherVideoActivity.helpVideoUrl");
            new LittleTeacherGuideDialog(activity, activity.courseName, helpPic, helpVideo).buildAndShow();
        } else if (vId == R.id.iv_share_teacher_video) {
            ExtraEvent.trackAll(42);
            // The share button is visible for status 2 regardless of the URL, so this check
            // handles an empty URL.
            if (TextUtils.isEmpty(activity.shareUrl)) {
                com.blankj.utilcode.util.ToastUtils.showShort("分享数据异常");
                return;
            }
            EventTracker.track(57,
                    "step", step,
                    "button_name", "立即分享",
                    "courseName", activity.courseName,
                    "page_name", "小老师视频查看页面");
            // The popup encodes shareUrl into a QR bitmap off the main thread.
            new QrCodeShareDialog(activity, activity.shareUrl).buildAndShow();
        } else if (vId == R.id.iv_back_teacher_video) {
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any RuntimeException from stopPlayback is swallowed so that the voice player is
            // still released and the close event is still sent.
            videoView.stopPlayback();
        } catch (RuntimeException ignored) {
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Cleared after release so that no later code touches the released player.
            mediaPlayer = null;
        }
        // 页面结束时埋点
        EventTracker.track(58,
                "step", RouterServices.getLoginService().getStep(),
                "courseName", courseName,
                "page_name", "小老师视频查看页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video is paused on every pause; the voice note is paused only if a player exists.
        videoView.pause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The video resumes only when it is not already playing and the last recorded player event
        // was not -99016.
        if (!videoView.isPlaying() && !pausedByPlayer) {
            videoView.resume();
        }
    }

    /**
     * The unchecked cast to T makes javac treat the throw as unchecked, so a checked Throwable
     * caught in onClick is rethrown unchanged without wrapping.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
