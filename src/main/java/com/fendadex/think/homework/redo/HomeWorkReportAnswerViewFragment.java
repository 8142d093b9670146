/*
 * Shows one question of a homework report: the learner's own answer image, the reference answer
 * image, a correct or wrong badge, an explanation text and optional guide video and voice buttons.
 * The bean and resource list passed to newInstance are read back in initData2, which writes into
 * the views that initView2 binds. Image loading waits for the first pre-draw so that view sizes
 * are known. A radio group switches between the two images, and expanded records whether the
 * explanation panel is open. One onClick handles navigation, redo and media; the popup, the voice
 * player and the frame animation are stopped on navigation and in onDestroyView.
 */
package com.fendadex.think.homework.redo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.hjq.xtoast.OnToastListener;
import com.hjq.xtoast.XToast;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.image.RoundedCornersTransformation;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.analytics.event.NewStageBridge;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.AppConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.HomeworkReportPageDataDoKV;
import com.fendadex.obberen.pad.upload.CaptureUploadManager;
import com.fendadex.obberen.pad.enums.PlayMode;
import com.fendadex.obberen.pad.function.audio.AudioController;
import com.fendadex.obberen.pad.function.audio.PlayCompletionListener;
import com.fendadex.obberen.pad.function.audio.SoundPlayer;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.util.audio.SoundMediaPlayer;
import com.fendadex.obberen.pad.ui.popwin.ReportAnswerVideoPopup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;

/**
 * 查看答案对比图
 */

@Route(path = "/homework/redo/reportAnswer")
public class HomeWorkReportAnswerViewFragment extends KlzzBaseFragment<CommonActivity> implements View.OnClickListener, CourseResourceDownloader.CacheClearCallback {


    /**
     * Callback for the previous and next buttons: next is true only for the next button, and
     * position is this page's 0-based index, so the host picks the page to show.
     */
    public interface AnswerNavigationListener {
        void onNavigate(boolean next, int position);
    }

    private ImageView mineAnswerView;
    private ImageView rightAnswerView;
    private TextView repeatView;
    private TextView indexView;
    private TextView titleView;
    private ImageView statusView;
    private ConstraintLayout previewLayout;
    private ConstraintLayout nextLayout;
    private TextView showVideoView;
    private TextView showVoiceView;
    private NestedScrollView scrollView;
    private TextView descView;
    private RadioGroup cutGroup;
    private RadioButton rightRadio;

    private ConstraintLayout descContainer;
    private RadioButton meRadio;

    private LinearLayout tipsArrowLayout;
    private TextView descTipsView;
    private ImageView arrowView;


    /**
     * Guide media paths from the bean; an empty path hides the matching button in initData2.
     */
    private String guideVideoPath;
    private String guideVoicePath;
    private ReportAnswerVideoPopup videoPopup;

    private HomeWorkDetailBean homeWorkDetail;

    /**
     * 0-based index of this question in the report; listSize is added to it in forwardActivity.
     */
    private int position;
    private int listSize;
    private AnswerViewBean answerBean;
    private ArrayList<ResourceConfigBean> resources;

    /**
     * True while the explanation panel is open; showMineTab resets it to false.
     */
    private boolean expanded = false;

    private String gameUrl;
    private int evdId;
    private String title;
    private AnswerNavigationListener listener;

    /**
     * Set only when the explanation is HTML, so onDestroyView can cancel image downloads that are
     * still pending.
     */
    private CompositeDisposable disposables;

    /**
     * Created lazily on the first voice tap by createVoicePlayer.
     */
    private AudioController voicePlayer;

    /**
     * The bundle keys used here must match the ones initData2 reads back.
     */
    public static HomeWorkReportAnswerViewFragment newInstance(AnswerViewBean bean, ArrayList<ResourceConfigBean> resources) {
        Bundle args = new Bundle();
        args.putParcelable("AnswerViewFragment_AnswerViewBean", bean);
        args.putSerializable("AnswerViewFragment_Resources", resources);
        HomeWorkReportAnswerViewFragment f = new HomeWorkReportAnswerViewFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Pad and phone use separate layouts, and both must define every id that initView2 looks up.
     */
    @Override
    protected int getLayoutId2() {
        if (DeviceUtils2.isPad()) {
            return R.layout.fragment_report_answer_view;
        } else {
            return R.layout.fragment_report_answer_view_phone;
        }
    }

    /**
     * Does nothing unless a popup exists and is showing.
     */
    public void dismiss() {
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.cancel();
        }
    }

    public void setListener(AnswerNavigationListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when it actually stopped playback, which lets the voice button treat a
     * second tap as stop. The icon is reset before the player is stopped.
     */
    public boolean stopVoiceIfPlaying() {
        boolean res = false;
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            res = true;
            toggleVoiceAnimation(true);
            voicePlayer.stop();
        }
        return res;
    }


    @Override
    protected void initData2() {
        if (getArguments() == null) return;


        // The detail comes from stored report page data, not from the arguments, and it is
        // dereferenced below without a null check.
        homeWorkDetail = HomeworkReportPageDataDoKV.newInstance().getDetails();

        answerBean = getArguments().getParcelable("AnswerViewFragment_AnswerViewBean");
        resources = (ArrayList<ResourceConfigBean>) getArguments().getSerializable("AnswerViewFragment_Resources");

        // Without a bean the views keep their layout defaults.
        if (answerBean == null) return;

        // initView2 also sets this visibility from the app config, so whichever of the two runs
        // later decides it.
        repeatView.setVisibility(answerBean.getShowRetry() ? View.VISIBLE : View.INVISIBLE);
        position = answerBean.getPosition();
        listSize = answerBean.getListSize();
        gameUrl = answerBean.getGameUrl();
        title = answerBean.getTitle();
        evdId = answerBean.getEvdId();


        titleView.setText(homeWorkDetail.getName());
        // The index is shown 1-based: position 2 is formatted as 3.
        indexView.setText(getResources().getString(R.string.report_answer_detail_index, position + 1));
        statusView.setImageResource(answerBean.getAnswerResult() ? R.drawable.ic_answer_yes : R.drawable.ic_answer_no);

        // The first page hides previous and the last page hides next. The last page is found with
        // getTotal, so with a total of 5, next is hidden at position 4.
        if (position == 0) {
            previewLayout.setVisibility(View.GONE);
        }

        if (position == answerBean.getTotal() - 1) {
            nextLayout.setVisibility(View.GONE);
        }

        // An empty explanation shows a centered placeholder, markup matching the tag pattern is
        // rendered as HTML with remote images, and anything else is shown as plain text.
        String desc = answerBean.getAnswerDesc();
        if (TextUtils.isEmpty(desc)) {
            descView.setText("本题暂无解析说明");
            descView.setGravity(Gravity.CENTER);
        } else if (RegexUtils.isMatch("<(\\S*?)[^>]*>.*?</\\1>|<.*? />", desc)) {
            // 是html 文本集合,
            HtmlImageGetter htmlImageGetter = new HtmlImageGetter(this, descView);
            // The getter's downloads finish after setText returns, so their subscriptions are kept
            // for disposal when the view is destroyed.
            disposables = htmlImageGetter.getDisposables();
            descView.setText(Html.fromHtml(desc, htmlImageGetter, null));
        } else {
            // 按照普通文本展示
            desc = desc.replaceAll(" ", "");
            // Spaces were stripped from the plain text before it is shown.
            descView.setText(desc);
        }

        // Deferred to the first pre-draw because the loaders below size their requests from
        // getWidth and getHeight, which are still 0 before layout.
        mineAnswerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the load runs once. Returning false cancels only
                // this draw pass.
                mineAnswerView.getViewTreeObserver().removeOnPreDrawListener(this);

                if (!TextUtils.isEmpty(answerBean.getMineUrl())) {
                    LogUtil.logNativeInfo("查看图片 加载的url :" + answerBean.getMineUrl());
                    loadImageUrl(mineAnswerView, answerBean.getMineUrl());
                } else {
                    String uid = RouterServices.getLoginService().getUid();
                    int onlineWorkId = answerBean.getOnlineWorkId();
                    int evdId = answerBean.getEvdId();
                    // A local capture is looked up by uid, then onlineWorkId if positive else
                    // evdId, then the 1-based index. For example uid "u", onlineWorkId 0, evdId 37
                    // and position 1 give the key "u372".
                    String s = CaptureUploadManager.getInstance().findLatestFilePath(uid + (onlineWorkId > 0 ? onlineWorkId : evdId) + (position + 1));
                    LogUtil.logNativeInfo("查看图片 加载本地图片路径 :" + StringUtils.null2Length0(s));
                    File file = new File(s);
                    LogUtil.logNativeInfo("查看图片 本地图片是否存在：" + file.exists());
                    Uri uri = Uri.fromFile(file);
                    loadImageUri(mineAnswerView, uri);
                }


                // The reference image gets the learner image's measured height as its minimum, so
                // both tabs take the same space.
                loadAnswerImage(rightAnswerView, answerBean.getAnswerUrl(), mineAnswerView.getHeight());
                return false;
            }
        });


        guideVideoPath = answerBean.getGuideVideoPath();
        showVideoView.setVisibility(TextUtils.isEmpty(guideVideoPath) ? View.GONE : View.VISIBLE);
        guideVoicePath = answerBean.getGuideVoicePath();
        showVoiceView.setVisibility(TextUtils.isEmpty(guideVoicePath) ? View.GONE : View.VISIBLE);


        // Subject 1 uses the bundled font from assets; any other subject falls back to the default
        // typeface.
        if (homeWorkDetail.getSubject() == 1) {
            Typeface typeFace = Typeface.createFromAsset(getBaseActivity().getAssets(), "font/chinese.ttf");
            descView.setTypeface(typeFace);
        } else {
            descView.setTypeface(null);
        }
    }

    /**
     * Part of CourseResourceDownloader's cache-clear callback, paired with onClearFinished: the
     * loading view stays up while the cache is cleared.
     */
    @Override
    public void onClearStart() {
        showLoading();
    }

    /**
     * Binds every view and wires the listeners; initData2 later fills these same views.
     */
    @Override
    protected void initView2() {
        titleView = (TextView) getView().findViewById(R.id.tv_title_answer_view);
        mineAnswerView = (ImageView) getView().findViewById(R.id.iv_mine_answer);
        repeatView = (TextView) getView().findViewById(R.id.iv_repeat_answer);
        indexView = (TextView) getView().findViewById(R.id.tv_index_answer);
        statusView = (ImageView) getView().findViewById(R.id.iv_status_answer);
        rightAnswerView = (ImageView) getView().findViewById(R.id.iv_right_answer);
        previewLayout = (ConstraintLayout) getView().findViewById(R.id.iv_preview_answer);
        nextLayout = (ConstraintLayout) getView().findViewById(R.id.iv_next_answer);

        showVideoView = (TextView) getView().findViewById(R.id.iv_show_answer_video);
        showVoiceView = (TextView) getView().findViewById(R.id.iv_show_answer_voice);
        scrollView = (NestedScrollView) getView().findViewById(R.id.scroll_answer);
        descTipsView = (TextView) getView().findViewById(R.id.tv_desc_tips_answer);
        descView = (TextView) getView().findViewById(R.id.tv_desc_answer);


        cutGroup = (RadioGroup) getView().findViewById(R.id.rg_cut);
        descContainer = (ConstraintLayout) getView().findViewById(R.id.fl_desc);
        meRadio = (RadioButton) getView().findViewById(R.id.rb_me);
        rightRadio = (RadioButton) getView().findViewById(R.id.rb_right);
        arrowView = (ImageView) getView().findViewById(R.id.iv_arrow);
        tipsArrowLayout = (LinearLayout) getView().findViewById(R.id.ll_tips_arrow);


        // Resets the scroll position to the top on the first draw, once, then removes itself.
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                scrollView.scrollTo(0, 0);
                return false;
            }
        });

        cutGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onGroupChecked(group, checkedId);
        });

        previewLayout.setOnClickListener(this);
        showVideoView.setOnClickListener(this);
        showVoiceView.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        repeatView.setOnClickListener(this);
        descTipsView.setOnClickListener(this);
        tipsArrowLayout.setOnClickListener(this);
        // A free_excise value of 1 shows the retry button and any other value hides it; the getter
        // chain expects a module config whenever an app config exists.
        if (GlobalState.getAppConfig() != null) {
            int index = GlobalState.getAppConfig().getModule_config().getFree_excise().getValue() == 1 ? View.VISIBLE : View.GONE;
            repeatView.setVisibility(index);
        }
        showMineTab();
    }

    /**
     * Puts the page back into its default state: mine tab checked, panel collapsed and the arrow
     * rotated 180 degrees. It runs on init and before each navigation, so the next page also
     * starts on the learner's answer.
     */
    private void showMineTab() {
        arrowView.setRotation(180);
        expanded = false;
        if (meRadio != null) {
            meRadio.setChecked(true);
        }
        updateTabState(true);
    }


    /**
     * Any id other than rb_me is treated as the reference tab.
     */
    private void onGroupChecked(RadioGroup group, int checkedId) {
        updateTabState(checkedId == R.id.rb_me);

        SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
    }

    /**
     * The images swap between VISIBLE and INVISIBLE rather than GONE, so the hidden one keeps its
     * layout space. The explanation panel shows only on the reference tab when expanded is true,
     * and the checked tab's label grows from 18 to 24. Every call sends tracking events.
     */
    private void updateTabState(boolean isMine) {
        mineAnswerView.setVisibility(isMine ? View.VISIBLE : View.INVISIBLE);

        rightAnswerView.setVisibility(isMine ? View.INVISIBLE : View.VISIBLE);


        descTipsView.setVisibility(isMine ? View.GONE : View.VISIBLE);
        meRadio.setTextSize(isMine ? 24 : 18);
        rightRadio.setTextSize(isMine ? 18 : 24);

        descContainer.setVisibility((!isMine && expanded) ? View.VISIBLE : View.GONE);
        arrowView.setVisibility(isMine ? View.GONE : View.VISIBLE);
        EventTracker.track(88, "button_name", "答案解析按钮");

        if(isMine){
            EventTracker.track(88, "page_name", "课后练习我的作答页面");
        }else{
            EventTracker.track(88, "page_name", "课后练习答案解析页面");
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Media is stopped and the tab is reset before the host is told to move. The button event
        // is sent only when detail data exists.
        if (id == R.id.iv_preview_answer || id == R.id.iv_next_answer) {
            dismiss();
            stopVoiceIfPlaying();
            if (listener != null) {
                showMineTab();
                listener.onNavigate(R.id.iv_next_answer == v.getId(), position);
            }
            if (homeWorkDetail != null) {
                EventTracker.track(88, "button_name",
                        R.id.iv_preview_answer == id ? "答案解析-上一题按钮" : "答案解析-下一题按钮");
            }
        } else if (id == R.id.iv_show_answer_video) {
            dismiss();
            // Any open popup was cancelled just above, so only one video popup exists at a time.
            videoPopup = new ReportAnswerVideoPopup(getActivity(), guideVideoPath)
                    .setCallback(new ReportAnswerVideoPopup.ReportVideoCallback() {
                        @Override
                        public void onPlayStart() {
                            // Start and finish events are sent only outside exercise and practice
                            // modes, and only for a positive test id.
                            if (answerBean.getPartHomeEnum() != PlayMode.EXERCISE
                                    && answerBean.getPartHomeEnum() != PlayMode.PRACTICE
                                    && answerBean.getTestId() > 0) {
                                ExtraEvent.trackArgs(28, "ChallengeLvID", answerBean.getLevel(),
                                        "SubjectID", position);
                            }
                        }

                        @Override
                        public void onPlayFinish() {
                            if (answerBean.getPartHomeEnum() != PlayMode.EXERCISE
                                    && answerBean.getPartHomeEnum() != PlayMode.PRACTICE
                                    && answerBean.getTestId() > 0) {
                                ExtraEvent.trackDetails(28, "ChallengeLvID", answerBean.getLevel(),
                                        "SubjectID", position);
                            }
                        }
                    })
                    .setGravity(Gravity.CENTER)
                    .setOnToastListener(new OnToastListener() {
                        @Override
                        public void onShow(XToast toast) {

                            // Outside EXERCISE and PRACTICE, or when the StringUtils.isEmpty check on the sensors
                            // string holds, event 27 is sent for a positive test id. Otherwise the
                            // sensors JSON is parsed: EXERCISE sends the 0-based position and
                            // PRACTICE the 1-based one.
                            if ((answerBean.getPartHomeEnum() != PlayMode.EXERCISE
                                    && answerBean.getPartHomeEnum() != PlayMode.PRACTICE)
                                    || StringUtils.isEmpty(answerBean.getSensors())) {
                                if (answerBean.getTestId() > 0) {
                                    ExtraEvent.trackAll(27, "ChallengeLvID", answerBean.getLevel(),
                                            "SubjectID", position);
                                }
                            } else {
                                JsonObject json = JsonUtils.parseJsonObject(answerBean.getSensors());
                                if (answerBean.getPartHomeEnum() == PlayMode.EXERCISE) {
                                    ExtraEvent.trackAll(55, "grade", JsonUtils.getString(json, "grade"),
                                            "topic", JsonUtils.getString(json, "topic"),
                                            "stage", JsonUtils.getString(json, "stage"),
                                            "questId", position);
                                } else if (answerBean.getPartHomeEnum() == PlayMode.PRACTICE) {
                                    EventTracker.track(99, "grade", JsonUtils.getString(json, "grade"),
                                            "difficulty", JsonUtils.getString(json, "difficulty"),
                                            "stage", JsonUtils.getString(json, "stage"),
                                            "questId", position + 1);
                                }
                            }

                        }

                        @Override
                        public void onDismiss(XToast toast) {

                        }
                    })
                    .show();
            if (homeWorkDetail != null) {
                EventTracker.track(88, "button_name", "解析视频按钮");
            }
        } else if (id == R.id.iv_show_answer_voice) {
            // The player is chosen once per fragment by createVoicePlayer.
            if (voicePlayer == null) {
                voicePlayer = createVoicePlayer();
            }
            // A tap during playback only stops it. The early return skips the shared tracking call
            // at the end, so the click is tracked here.
            boolean playing = stopVoiceIfPlaying();
            if (playing) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The animation starts before playback, and the completion callback puts the static
            // icon back.
            toggleVoiceAnimation(false);
            voicePlayer.playUrlWithCallback(guideVoicePath, "", new PlayCompletionListener() {
                @Override
                public void onComplete(boolean play) {
                    toggleVoiceAnimation(true);
                }
            });
            if (homeWorkDetail != null) {
                NewStageBridge.track(4,
                        "courseCategory",
                        homeWorkDetail.getCourseCategory(),
                        "courseName",
                        homeWorkDetail.getName(),
                        "courseStep",
                        homeWorkDetail.getCourseStep(),
                        "courseID",
                        homeWorkDetail.getCourseResourceId(),
                        "subject",
                        "思维");
            }
        } else if (id == R.id.iv_repeat_answer) {

            // With resources, the course is downloaded first and forwardActivity runs as its
            // completion; this fragment is passed as the cache-clear callback. Without resources
            // it forwards straight away.
            if (resources != null && resources.size() > 0) {
                CourseResourceDownloader.downloadCourse(getBaseActivity(), ResourceType.COURSES, getTitleText(), getTitleText(),
                        resources, () -> forwardActivity(), this);
            } else {
                forwardActivity();
            }
            if (homeWorkDetail != null) {
                EventTracker.track(88, "button_name", "自由练习按钮");
            }

        } else if (id == R.id.ll_tips_arrow || id == R.id.tv_desc_tips_answer) {
            // Toggles the panel, the hint text and the arrow. On expand, the scroll waits 100 ms
            // so the newly visible panel has gone through layout before its height is read.
            expanded = !expanded;
            descTipsView.setText(expanded ? "点击收起更多解析" : "点击展开更多解析");
            descContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
            if (expanded) {
                arrowView.setRotation(0);
                ThreadUtils.runOnUiThreadDelayed(()->scrollToBottom(),100);

            } else {
                arrowView.setRotation(180);
            }

            if (expanded && homeWorkDetail != null) {
                EventTracker.track(88, "button_name", "查看更多解析按钮");
            }
        }

        // Every branch reaches this, except the early return for a stopped voice, which tracks the
        // click itself.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private String getTitleText() {
        return title;
    }

    /**
     * Stops the popup and the voice, removes any pending animation frame so it cannot touch the
     * destroyed views, and disposes the HTML image downloads.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismiss();
        stopVoiceIfPlaying();
        handler4.removeCallbacks(voiceAnimRunnable);
        if (disposables != null) {
            disposables.dispose();
        }
    }


    /**
     * Runs the voice animation frames on the looper of the thread that constructs the fragment.
     */
    private Handler handler4 = new Handler();
    /**
     * Ten frames, cycled by index modulo the array length.
     */
    private int[] voiceFrames = {
            R.drawable.ic_answer_voice_0,
            R.drawable.ic_answer_voice_1,
            R.drawable.ic_answer_voice_2,
            R.drawable.ic_answer_voice_3,
            R.drawable.ic_answer_voice_4,
            R.drawable.ic_answer_voice_5,
            R.drawable.ic_answer_voice_6,
            R.drawable.ic_answer_voice_7,
            R.drawable.ic_answer_voice_8,
            R.drawable.ic_answer_voice_9
    };
    /**
     * Built once on first use and reused for every later playback.
     */
    private Runnable voiceAnimRunnable = null;
    private int frameIndex = 0;
    private boolean voicePlaying = false;

    /**
     * 切换语音按钮动画：play 为 true 时停止动画并恢复默认图标，否则开始播放动画
     *
     * @param play
     */
    private void toggleVoiceAnimation(boolean play) {
        // The true branch removes pending frames, resets the index to 0 and restores the static
        // icon. The false branch resets the index and schedules frames.
        if (play) {
            voicePlaying = false;
            handler4.removeCallbacks(voiceAnimRunnable);
            frameIndex = 0;
            Drawable imgPlay = showVoiceView.getContext().getResources().getDrawable(R.drawable.ic_answer_voice);
            imgPlay.setBounds(0, 0, imgPlay.getMinimumWidth(), imgPlay.getMinimumHeight());
            showVoiceView.setCompoundDrawables(null, imgPlay, null, null);
        } else {
            frameIndex = 0;
            voicePlaying = true;
            startVoiceAnimation();
        }
    }

    /**
     * The index is incremented before drawing, so the first frame shown is index 1. After 10
     * ticks, frameIndex 10 % 10 = 0 wraps to the first image. Each tick reposts itself every 150
     * ms until callbacks are removed.
     */
    private void startVoiceAnimation() {
        if (voiceAnimRunnable == null) {
            voiceAnimRunnable = new Runnable() {
                @Override
                public void run() {
                    frameIndex++;
                    Drawable img = showVoiceView.getContext().getResources().getDrawable(voiceFrames[frameIndex % voiceFrames.length]);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    showVoiceView.setCompoundDrawables(null, img, null, null);
                    handler4.postDelayed(this, 150);
                }
            };
        }
        handler4.postDelayed(voiceAnimRunnable, 150);
    }


    /**
     * The media player is chosen only when the module config's isOpenBgm value is 1. A missing
     * config or entry defaults to 0 and gives SoundPlayer.
     */
    public AudioController createVoicePlayer() {
        boolean isPlayMusic = NullableValue.ofNullable(AppConfigBeanDoKV.newInstance().getModule_config())
                .map(AppConfigBean.ModuleConfigBean::getIsOpenBgm)
                .orElseGet(() -> new AppConfigBean.IntValueConfig(0)).getValue() == 1;
        if (isPlayMusic) {
            return SoundMediaPlayer.getInstance();
        } else {
            return SoundPlayer.getInstance();
        }
    }

    /**
     * Shows the popup again and resumes the video that onStop paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.getView().setVisibility(View.VISIBLE);
            videoPopup.resumeVideo();
        }
    }

    /**
     * Pauses the video before the superclass stops, so it does not keep playing in the background.
     */
    @Override
    public void onStop() {
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.pauseVideo();
        }
        super.onStop();
    }

    /**
     * Closes any showing popup and restores the video button, then opens the current homework. For
     * example, position 2 with listSize 10 passes 12, plus whether course resources exist and the
     * bean's play mode.
     */
    @LogTag
    private void forwardActivity() {
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.pauseVideo();
            videoPopup.cancel();
            showVideoView.setVisibility(View.VISIBLE);
        }
        KlzzNavigator.getInstance(getBaseActivity()).
                toReportCurrentHomeWork(position + listSize,
                        evdId,
                        title,
                        gameUrl,
                        resources != null && resources.size() > 0,
                        answerBean.getPartHomeEnum());
    }


    /**
     * The size override uses the view's current size, so this is called only after layout (from
     * the pre-draw listener). Corners are rounded by 6 dp.
     */
    private void loadImageUri(ImageView target, Uri uri) {

        RequestOptions options = new RequestOptions()
                .override(target.getWidth(), target.getHeight());

        Glide.with(this)
                .load(uri)
                .apply(options)
                .transform(new RoundedCornersTransformation(dpToPx(6)))
                .into(target);
    }

    /**
     * A null url becomes an empty string before it is handed to Glide.
     */
    private void loadImageUrl(ImageView target, String url) {

        RequestOptions options = new RequestOptions()
                .override(target.getWidth(), target.getHeight());

        Glide.with(this)
                .load(StringUtils.null2Length0(url))
                .apply(options)
                .transform(new RoundedCornersTransformation(dpToPx(6)))
                .into(target);
    }


    /**
     * Downloads the file on the io scheduler, drops results that are null or missing, builds the
     * bitmap, and applies it on the main thread. Errors are only printed, and the view keeps its
     * minimum height.
     */
    private void loadAnswerImage(ImageView imageView, String url, int minHeight) {


        imageView.setMinimumHeight(minHeight);

        Observable.just(StringUtils.null2Length0(url))
                .map(path -> {
                    return loadImageFile(path);
                })
                .filter(file -> file != null && file.exists())
                .map(file -> {
                    return createRoundedBitmap(minHeight, imageView, file);
                })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(bm -> {
                    // A bitmap shorter than the minimum keeps the view at that minimum height;
                    // FIT_XY then stretches it to fill the view.
                    if (bm.getHeight() < minHeight) {
                        imageView.setMinimumHeight(minHeight);
                    }
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(bm);
                }, Throwable::printStackTrace);

    }

    /**
     * Integer.MIN_VALUE is Glide's original-size marker. get() blocks, so this runs only inside
     * the io-scheduled chain.
     */
    private File loadImageFile(String url) throws Exception {
        return Glide.with(this)
                .downloadOnly().load(url)
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .get();
    }

    /**
     * Two cases. A bitmap shorter than minHeight keeps its size and is redrawn clipped to a 6 dp
     * rounded rectangle. A taller one is scaled to the view width, and the scaled bitmap is
     * returned.
     */
    private Bitmap createRoundedBitmap(int minHeight, ImageView imageView, File file) throws Exception {
        // Decoded and copied to a mutable ARGB_8888 bitmap.
        Bitmap rawBm = BitmapFactory.decodeFile(file.getAbsolutePath()).copy(Bitmap.Config.ARGB_8888, true);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);

        if (rawBm.getHeight() < minHeight) {
            Bitmap currentBm = Bitmap.createBitmap(rawBm.getWidth(), rawBm.getHeight(), Bitmap.Config.ARGB_8888);

            mPaint.setShader(new BitmapShader(rawBm, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            RectF rect = new RectF(0, 0, rawBm.getWidth(), rawBm.getHeight());
            Canvas canvas = new Canvas(currentBm);
            // Clears the canvas to transparent so the pixels outside the rounded path stay
            // see-through.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Path path = new Path();
            path.addRoundRect(rect, new float[]{
                    dpToPx(6), dpToPx(6),
                    dpToPx(6), dpToPx(6),
                    dpToPx(6), dpToPx(6),
                    dpToPx(6), dpToPx(6)
            }, Path.Direction.CW);
            canvas.drawPath(path, mPaint);
            canvas.setBitmap(null);

            return currentBm;

        } else {


            // The float cast avoids integer division: a 600 px view and a 1200 px image give 0.5,
            // where integer division would give 0.
            float factor = (float) imageView.getWidth() / rawBm.getWidth();

            Matrix matrix = new Matrix();
            matrix.setScale(factor, factor);

            Bitmap currentBm = Bitmap.createBitmap(rawBm, 0, 0, rawBm.getWidth(), rawBm.getHeight(), matrix, false);

            mPaint.setShader(new BitmapShader(currentBm, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            RectF rect = new RectF(0, 0, currentBm.getWidth(), currentBm.getHeight());
            Bitmap newBm = Bitmap.createBitmap(currentBm.getWidth(), currentBm.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBm);
            canvas.drawRoundRect(rect, dpToPx(16), dpToPx(16), mPaint);
            canvas.setBitmap(null);

            return currentBm;
        }

    }

    /**
     * Rounds to the nearest pixel: 6 dp at density 1.5 is 9.0 + 0.5 = 9.5, which truncates to 9.
     */
    private int dpToPx(float dp) {
        return (int) (dp * Utils.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Html.ImageGetter that returns an empty placeholder at once and fills it later. Each image is
     * downloaded on the io scheduler, then the bitmap is set and the text is re-set on the main
     * thread so the layout takes up the new bounds. The caller owns the disposables and must
     * dispose them.
     */
    public static class HtmlImageGetter implements Html.ImageGetter {
        private final TextView textView;
        private final CompositeDisposable disposables;
        private Fragment fragment;

        public HtmlImageGetter(Fragment fragment, TextView textView) {
            this.fragment = fragment;
            this.textView = textView;
            this.disposables = new CompositeDisposable();
        }

        public CompositeDisposable getDisposables() {
            return disposables;
        }

        @Override
        public Drawable getDrawable(String source) {
            // Starts with no bitmap and empty bounds, so it draws nothing and takes no space until
            // loaded.
            BitmapHolderDrawable bmpHolderDrawable = new BitmapHolderDrawable();
            disposables.add(Observable.just(source)
                    .map(input -> {
                        // Glide is tied to the fragment when one is given, and to the TextView
                        // otherwise.
                        return (fragment == null ? Glide
                                .with(textView)
                                .downloadOnly().load(source)
                                : Glide
                                .with(fragment)
                                .downloadOnly().load(source))
                                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                    })
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread())
                    .subscribe(file -> setBitmapAndRefresh(bmpHolderDrawable, file), Throwable::printStackTrace)
            );
            return bmpHolderDrawable;
        }

        /**
         * Sets the bounds to the bitmap's pixel size, so the image is laid out at its natural
         * size.
         */
        private void setBitmapAndRefresh(BitmapHolderDrawable drawable, File file) throws Exception {
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            drawable.bitmap = bmp;
            drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            textView.invalidate();
            // 重新设置文本以刷新文字排版
            textView.setText(textView.getText());
        }

        /**
         * Draws only its own bitmap field at the origin, and draws nothing while that field is
         * null.
         */
        public class BitmapHolderDrawable extends BitmapDrawable {
            protected Bitmap bitmap;

            @Override
            public void draw(Canvas canvas) {
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, 0, 0, getPaint());
                }
            }
        }
    }


    /**
     * Pager visibility hook: a page that becomes visible scrolls back to the top. scrollView is
     * null before the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    /**
     * Hides the loading view that onClearStart showed.
     */
    @Override
    public void onClearFinished() {
        dismissLoading();
    }


    /**
     * Scrolls to the first child's measured height; smoothScrollTo limits this to the largest
     * offset the view allows. A page-view event is also sent.
     */
    private void scrollToBottom(){
        int index = scrollView.getChildAt(0).getMeasuredHeight();
        scrollView.smoothScrollTo(0,index);
        EventTracker.track(88, "page_name", "课后练习更多解析页面");
    }

}
