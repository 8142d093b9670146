/*
 * Plays a list of parent-class videos passed in a BoutiqueConfigBean. The chosen video plays
 * beside a selectable list, and the screen switches to full screen one second after setup.
 * initData uses listView and videoView, so initView must bind them first. Player events drive the
 * replay text and study reporting through CourseModel. The back button either asks to confirm
 * leaving or, after a video has completed, requests the study report; that report's LiveData
 * result sets the activity result and runs checkExit. currentIndex, needsStudy, currentBean and
 * startTime are shared across these callbacks.
 */
package com.fendadex.think.airecord.parent;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.airecord.R;
import com.fendadex.think.airecord.lesson.CourseModel;
import com.fendadex.obberen.core.base.BaseRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.BoutiqueConfigBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog2.score.CourseScoreDialog2;
import com.fendadex.obberen.pad.ui.video.KlzzCommonVideoView;

import java.util.ArrayList;

/**
 * 家长课堂
 */
@Route(path = "/airecord/parentclass")
public class ParentsClassActivity extends CommonActivity implements BaseRecyclerViewAdapter.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Builds the launch intent. The config is stored under the class's simple name plus ".key",
     * which initData reads back with the same key. The chapter name and resource id go under fixed
     * keys that initView reads.
     */
    public static Intent createIntent(String chapterName, String courseResourceId, BoutiqueConfigBean config) {
        Intent intent = new Intent(Utils.getApp(), ParentsClassActivity.class);
        intent.putExtra(ParentsClassActivity.class.getSimpleName() + ".key", config);
        intent.putExtra("params_chapter_Name", chapterName);
        intent.putExtra("params_course_resource_id", courseResourceId);
        return intent;
    }

    TextView titleView;
    TextView againView;
    ConstraintLayout rootLayout;
    CardView contentCard;

    KlzzCommonVideoView videoView;

    RecyclerView listView;

    ImageView backButton;

    ImageView playButton;

    private ArrayList<BoutiqueConfigBean.BoutiqueListBean> boutiqueList;
    private ParentsClassAdapter adapter;

    private int currentIndex;
    private boolean isFullScreen;

    private CourseModel courseModel;

    private boolean needsStudy;

    private BoutiqueConfigBean.BoutiqueListBean currentBean;
    private int evaluateDimension;
    private boolean isFinished;

    private String chapterName;
    private String courseResourceId;

    /**
     * Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 5dp gives (int)(10 +
     * 0.5) = 10 and 15dp gives 30.
     */
    private int dpToPx(float dimen) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dimen * scale + 0.5f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parents_class;
    }

    @Override
    protected void initData() {
        // A missing config throws in debug builds. Otherwise it returns early, so no list, video
        // or observer is set up.
        BoutiqueConfigBean config = getIntent().getParcelableExtra(ParentsClassActivity.class.getSimpleName() + ".key");
        if (config == null) {
            if (KLConfigs.isDebug()) {
                throw new NullPointerException("BoutiqueConfigBean is null!!");
            }
            return;
        }

        evaluateDimension = config.getIsEvaluateDimension();
        courseModel = new BaseViewModelProvider(this).get(CourseModel.class);
        // Results from CourseModel arrive in handleLiveDataKey; only the one with key 10 ends the
        // session.
        courseModel.getCourseResultLiveData().observe(this, this::handleLiveDataKey);

        currentIndex = config.getIndex();
        boutiqueList = config.getList();
        // getIndex must be within the list's bounds. needsStudy is true for any study status other
        // than 2, and it decides which result is sent back on exit.
        needsStudy = boutiqueList.get(currentIndex).getStudyStatus() != 2;

        adapter = new ParentsClassAdapter(this);
        // The selection is set before the items are handed over, so the starting video's row is
        // drawn highlighted.
        adapter.setSelectedPosition(currentIndex);
        adapter.setOnItemClickListener(this);
        adapter.setItems(boutiqueList);
        listView.setItemAnimator(null);
        listView.setAdapter(adapter);

        playCurrentVideo();

        // The screen starts in windowed mode with isFullScreen false, so this delayed first toggle
        // switches it to full screen.
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleFullScreen();
            }
        }, 1000);
    }

    /**
     * Null keys and any key other than 10 are ignored.
     */
    private void handleLiveDataKey(LiveDataKey key) {
        if (key == null) {
            return;
        }
        if (key.getKey() == 10) {
            isFinished = true;
            startTime = DateUtils.now().getTime();
            // When the current item still needs study, the caller gets the selected index with
            // starNum 0 and value 3; otherwise it gets a bare RESULT_OK.
            if (needsStudy) {
                Intent intent = new Intent();
                intent.putExtra("index", adapter.getSelectedPosition());
                intent.putExtra("starNum", 0);
                intent.putExtra("value", 3);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_OK);
            }
            checkExit();
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title_parents_class);
        againView = (TextView) findViewById(R.id.tv_again_parents_class);
        rootLayout = (ConstraintLayout) findViewById(R.id.root_parents_class);
        contentCard = (CardView) findViewById(R.id.fl_content_parents_class);
        videoView = (KlzzCommonVideoView) findViewById(R.id.vv_parents_class);
        listView = (RecyclerView) findViewById(R.id.rv_parents_class_list);
        backButton = (ImageView) findViewById(R.id.iv_parents_class_back);
        playButton = (ImageView) findViewById(R.id.iv_play);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        againView.setOnClickListener(this);
        chapterName = getIntent().getStringExtra("params_chapter_Name");
        courseResourceId = getIntent().getStringExtra("params_course_resource_id");
        videoView.setOnPlayerEventListener((event, bundle) -> handlePlayerEvent(event, bundle));
        videoView.setVideoViewEventHandler(event -> handleVideoViewEvent(event));
    }

    /**
     * Each case is a player event code, identified by the log text it writes. Codes not listed are
     * ignored.
     */
    private void handlePlayerEvent(int event, Bundle bundle) {
        switch (event) {
            case -99016:
                LogUtil.logNativeInfo("播放完成");
                againView.setVisibility(View.VISIBLE);
                videoView.setPlayCoverVisible(false);
                // On completion, currentBean records the finished item so checkExit can decide on
                // the rating dialog; it stays null until a video completes. The reported duration
                // is whole seconds since startTime, e.g. 95,400 ms elapsed gives 95.
                BoutiqueConfigBean.BoutiqueListBean bean = boutiqueList.get(currentIndex);
                currentBean = bean;
                //传录播时长
                int duration = (int) (DateUtils.now().getTime() - startTime) / 1000;

                //数据上报
                courseModel.addStudyInfo(bean.getCampId(), bean.getRelationId(), 1, duration, false, 1);
                break;
            case -99007:
                LogUtil.logNativeInfo("播放停止");
                againView.setVisibility(View.GONE);
                break;
            case -99005:
                LogUtil.logNativeInfo("播放暂停");
                break;
            case -99004:
                LogUtil.logNativeInfo("播放开始");
                againView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only the toggle-screen request (-104) is acted on, and false is returned for every event.
     */
    private boolean handleVideoViewEvent(int event) {
        switch (event) {
            case -104:
                LogUtil.logNativeInfo("播放器事件:EVENT_CODE_REQUEST_TOGGLE_SCREEN:" + isFullScreen);
                toggleFullScreen();
                break;
        }
        return false;
    }

    /**
     * Wall-clock start of the current viewing in milliseconds. It is set when a video starts or is
     * replayed, and read on completion to compute the reported duration.
     */
    private long startTime = 0;

    /**
     * 播放指定的 视频
     */
    @LogTag
    private void playCurrentVideo() {
        // Does nothing for an empty list, or after onDestroy has released the video view.
        if (boutiqueList == null || boutiqueList.size() == 0) {
            return;
        }
        if (videoView == null) {
            return;
        }
        BoutiqueConfigBean.BoutiqueListBean bean = boutiqueList.get(currentIndex);
        titleView.setText(bean.getTitle());
        // Playback and the start report are gated on a non-empty path, while the stream actually
        // started is getVideoUrl. With an empty path, only the title changes.
        if (!TextUtils.isEmpty(bean.getPath())) {
            startTime = DateUtils.now().getTime();
            videoView.start(bean.getVideoUrl());
            //数据上报
            courseModel.addStudyInfo(bean.getCampId(), bean.getRelationId(), 1);

        }
    }

    /**
     * 切换视频全屏与窗口模式
     */
    private void toggleFullScreen() {
        // Full screen pins the card to all four parent edges, squares its corners and hides the
        // side group.
        if (isFullScreen == false) {
            isFullScreen = true;
            ConstraintSet constraintSet = new ConstraintSet();
            // Cloning keeps every other view's constraints. Clearing the card removes its old
            // constraints before the new ones are added.
            constraintSet.clone(rootLayout);

            constraintSet.clear(contentCard.getId());
            constraintSet.connect(contentCard.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(contentCard.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(contentCard.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.connect(contentCard.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            contentCard.setRadius(0f);
            constraintSet.applyTo(rootLayout);
            findViewById(R.id.cv_parents_class_group).setVisibility(View.INVISIBLE);
        } else {
            isFullScreen = false;

            // Windowed mode places the card between the back and bottom spaces with 5dp margins,
            // spanning from the back button's start to the split guideline. It restores 15dp
            // corners and shows the side group again.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);

            constraintSet.clear(contentCard.getId());
            constraintSet.connect(contentCard.getId(), ConstraintSet.TOP, R.id.space_parents_class_back, ConstraintSet.BOTTOM, dpToPx(5f));
            constraintSet.connect(contentCard.getId(), ConstraintSet.BOTTOM, R.id.space_parents_class_bottom, ConstraintSet.TOP, dpToPx(5f));
            constraintSet.connect(contentCard.getId(), ConstraintSet.START, R.id.iv_parents_class_back, ConstraintSet.START);
            constraintSet.connect(contentCard.getId(), ConstraintSet.END, R.id.gl_split_parents_class, ConstraintSet.END);

            contentCard.setRadius(dpToPx(15f));
            constraintSet.applyTo(rootLayout);

            findViewById(R.id.cv_parents_class_group).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
        // Selecting a row switches the current video and recomputes needsStudy for that item. The
        // adapter updates its own highlight.
        currentIndex = position;
        needsStudy = boutiqueList.get(position).getStudyStatus() != 2;
        playCurrentVideo();
    }

    @Override
    public void onBackPressedSupport() {
        //空方法，屏蔽返回键
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked starts playback and unchecked pauses it. The view is null after onDestroy.
        if (videoView == null) {
            return;
        }
        if (isChecked) {
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_again_parents_class) {
            //重新学习
            LogUtil.logNativeInfo("重新学习");
            if (videoView != null) {
                // Resetting startTime means the next completion reports only the replayed viewing.
                startTime = DateUtils.now().getTime();
                videoView.start();
            }
        } else if (id == R.id.iv_parents_class_back) {
            //退出
            LogUtil.logNativeInfo("点击离开课堂");
            // The replay text becomes visible only on completion. Before that, leaving needs
            // confirmation and finishes without setting a result. After a completion, the study
            // report is requested and the activity closes later from handleLiveDataKey.
            if (againView.getVisibility() != View.VISIBLE) {
                new MessageDialog(this).setTitle(R.string.course_vip_exit).setMessage(R.string.course_vip_exit_tips)
                        .setButtonListener(new DialogButtonListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                String chapterName = getIntent().getStringExtra("params_chapter_Name");
                                String resourceId = getIntent().getStringExtra("params_course_resource_id");
                                finish();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {

                            }
                        }).buildAndShow();
                return;
            }
            courseModel.getRecordStudyReport();
        } else if (id == R.id.iv_play) {
            LogUtil.logNativeInfo("点击播放");
            // State 4 resumes the current stream; any other state calls start instead.
            if (4 == videoView.getState()) {
                videoView.resume();
                return;
            }
            if (videoView != null) {
                videoView.start();
            }
        }
    }

    /**
     * 弹框离开课堂
     */
    private void onDialogConfirmed(CommonDialog dialog) {
        // Passed to the rating dialog as its callback, so confirming the rating closes the
        // activity.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Playback stops before super.onDestroy. Clearing the field afterwards makes the null
        // checks in the other callbacks skip the released view.
        videoView.stopPlayback();
        super.onDestroy();
        videoView = null;
    }


    /**
     * 退出前按需弹出评价框
     */
    private void checkExit() {
        // The activity finishes without a dialog when no video has completed on this screen, or
        // when StringUtils.isEmpty(...) is true for the item's down config.
        if (currentBean == null || StringUtils.isEmpty(currentBean.getDownConfig())) {
            finish();
            return;
        }
        // The rating dialog appears only when the completed item's study status is not 2 and
        // evaluateDimension is 1; every other case finishes at once.
        if (currentBean.getStudyStatus() != 2 && evaluateDimension == 1) {
            CourseScoreDialog2.Launcher.show(this, currentBean.getCampChapterId(), null, 4, this::onDialogConfirmed);
        } else {
            finish();
        }
    }

}
