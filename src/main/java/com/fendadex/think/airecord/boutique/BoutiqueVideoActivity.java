/*
 * Plays a list of boutique lesson videos, records study time and shows a course report once the
 * learner leaves after finishing a video. createIntent packs a BoutiqueConfigBean and two string
 * extras; initView binds the views and listeners, and initData reads the bean, observes
 * CourseModel and loads the entry at currentIndex through setUpdate. Picking another list entry
 * first runs a resource check or download through CourseManager; currentIndex moves and the new
 * video loads only when no download is needed or the download succeeds. Player events switch the
 * replay button and report completed viewing time. The back button then either asks for the study
 * report or asks the user to confirm leaving.
 */
package com.fendadex.think.airecord.boutique;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.toast.ToastUtils;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.airecord.R;
import com.fendadex.think.airecord.lesson.CourseModel;
import com.fendadex.obberen.core.base.BaseActivity;
import com.fendadex.obberen.core.base.BaseRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.BoutiqueConfigBean;
import com.fendadex.obberen.pad.bean.CourseReportBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.course.RecordPaths;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.DownloadProgressDialog;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.video.KlzzCommonVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 精品视频播放页面
 */
public class BoutiqueVideoActivity extends CommonActivity implements BaseRecyclerViewAdapter.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * View references looked up in initView; onDestroy sets videoView to null, which is why
     * setUpdate, onCheckedChanged and the replay click check it before use.
     */
    TextView titleView;
    TextView againView;
    ConstraintLayout rootLayout;
    CardView contentCard;
    KlzzCommonVideoView videoView;
    RecyclerView recyclerView;
    ImageView backView;
    ImageView playView;
    /**
     * 章节名称
     */
    private String chapterName;
    private String resourceId;
    /**
     * 课节列表
     */
    private ArrayList<BoutiqueConfigBean.BoutiqueListBean> boutiqueList;
    /**
     * Records which layout the toggle-screen event last applied; it starts false, so the first
     * toggle goes to full screen.
     */
    private boolean fullScreen;
    private boolean reportMode;
    /**
     * 课程类
     */
    private CourseModel courseModel;
    /**
     * 当前视频位置
     */
    private int currentIndex;
    /**
     * Wall-clock milliseconds at which the current playback began. Every path that starts or
     * restarts a video resets it so that the completion handler measures only that run.
     */
    private long playStartTime = 0;

    /**
     * Multiplies by the display density and adds 0.5 so that the truncating cast rounds to the
     * nearest pixel: 15 dp at density 2.0 gives 30.5, which becomes 30, and 5 dp at density 1.5
     * gives 8.0, which becomes 8.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Binds the views, makes this activity the click handler for back, replay and play, and routes
     * player and video-view events to onPlayerEvent and onVideoViewEvent.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_title_boutique_video);
        againView = findViewById(R.id.tv_again_boutique_video);
        rootLayout = findViewById(R.id.root_boutique_video);
        contentCard = findViewById(R.id.fl_content_boutique_video);
        videoView = findViewById(R.id.vv_boutique_video);
        recyclerView = findViewById(R.id.rv_boutique_video_list);
        backView = findViewById(R.id.iv_boutique_video_back);
        playView = findViewById(R.id.iv_play);

        backView.setOnClickListener(this);
        againView.setOnClickListener(this);
        playView.setOnClickListener(this);

        // These extra keys must match the literal strings written in createIntent exactly, or
        // getStringExtra returns null.
        chapterName = getIntent().getStringExtra("params_chapter_Name");
        resourceId = getIntent().getStringExtra("params_course_resource_id");

        videoView.setOnPlayerEventListener(this::onPlayerEvent);
        videoView.setVideoViewEventHandler(this::onVideoViewEvent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_boutique_video;
    }

    private static final String BOUTIQUE_ACTIVITY_KEY = "BoutiqueVideoActivity.key";

    /**
     * Builds the launch intent from the application context. The bean is stored under
     * BOUTIQUE_ACTIVITY_KEY and read back in initData with getParcelableExtra; the two strings are
     * read back in initView.
     */
    public static Intent createIntent(String chapterName, String resourceId, BoutiqueConfigBean configBean) {
        Intent intent = new Intent(Utils.getApp(), BoutiqueVideoActivity.class);
        intent.putExtra(BOUTIQUE_ACTIVITY_KEY, configBean);
        intent.putExtra("params_chapter_Name", chapterName);
        intent.putExtra("params_course_resource_id", resourceId);
        return intent;
    }

    /**
     * Loads the playlist from the intent bean, creates the view model that setUpdate and the back
     * button rely on, starts the entry at the bean's index and fills the list adapter with the
     * same selection.
     */
    @Override
    protected void initData() {
        BoutiqueConfigBean configBean = getIntent().getParcelableExtra(BOUTIQUE_ACTIVITY_KEY);
        // Debug builds fail at once on a missing bean; other builds return, leaving courseModel
        // and boutiqueList unset and nothing loaded.
        if (configBean == null) {
            if (KLConfigs.isDebug()) {
                throw new NullPointerException("BoutiqueConfigBean is null!!");
            }
            return;
        }

        // courseModel has to exist before setUpdate runs below, because setUpdate calls
        // courseModel.addStudyInfo when it starts a video.
        courseModel = new BaseViewModelProvider(this)
                .get(CourseModel.class);
        courseModel.getCourseResultLiveData().observe(this, this::onLiveDataChanged);

        // setUpdate reads boutiqueList.get(currentIndex), so a non-empty list needs this index
        // within its bounds.
        currentIndex = configBean.getIndex();
        boutiqueList = configBean.getList();
        setUpdate();
        BoutiqueVideoAdapter adapter = new BoutiqueVideoAdapter(this);
        adapter.setSelectedPosition(currentIndex);
        adapter.setOnItemClickListener(this);
        adapter.setItems(boutiqueList);
        // With no item animator, adapter change notifications update rows without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reacts to course-model results; only key 10 is handled. Its value is cast to
     * CourseReportBean and shown in a CongratulateStarDialog whose callbacks replay, close with
     * RESULT_OK, share, or ignore homework.
     */
    private void onLiveDataChanged(LiveDataKey key) {
        if (key == null) {
            return;
        }
        switch (key.getKey()) {
            // 收到课程报告
            case 10:
                reportMode = true;
                new CongratulateStarDialog(this, (CourseReportBean) key.getValue())
                        .setListener(new CongratulateStarListener() {
                            @Override
                            public void onAgain() {
                                // The start time is reset before replaying so that the next
                                // completion reports only the replay's duration.
                                playStartTime = DateUtils.now().getTime();
                                videoView.start();
                            }

                            @Override
                            public void onFinish() {
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onShare(Bitmap bitmap) {
                                // A null bitmap means there is nothing to show in EnvelopeDialog,
                                // so the user gets a toast instead.
                                if (bitmap != null) {
                                    new EnvelopeDialog(BoutiqueVideoActivity.this, bitmap).show();
                                } else {
                                    ToastUtils.show(R.string.common_share_tips);
                                }
                            }

                            @Override
                            public void onHomework(int supplement) {
                            }

                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Maps player event codes to UI state. Both codes in the first branch are handled alike;
     * completion also reports study time for the current entry.
     */
    private void onPlayerEvent(int code, Bundle bundle) {
        switch (code) {
            // 开始播放视频
            case -99015:
            case -99004:
                LogUtil.logNativeInfo("播放开始");
                videoView.setAspectRatio(AspectRatio.AspectRatio_FILL_WIDTH);
                againView.setVisibility(View.GONE);
                break;
            // 结束播放视频
            case -99007:
                LogUtil.logNativeInfo("播放停止");
                againView.setVisibility(View.GONE);
                break;
            case -99005:
                // 视频暂停
                LogUtil.logNativeInfo("播放暂停");
                videoView.setPlayCoverVisible(true);
                break;
            // 播放完成
            case -99016: {
                LogUtil.logNativeInfo("播放完成");
                // The replay button's visibility also acts as the "finished" marker: the back
                // button checks it to choose between requesting the report and the exit dialog.
                againView.setVisibility(View.VISIBLE);
                videoView.setPlayCoverVisible(false);
                // currentIndex is the entry last passed to setUpdate, so the time is credited to
                // the video that was loaded.
                BoutiqueConfigBean.BoutiqueListBean itemBean = boutiqueList.get(currentIndex);

                // This is the elapsed playing time in whole seconds, truncated by integer
                // division. A start at 1,000,000 ms and completion at 1,095,400 ms gives 95.
                // playStartTime is set when a video is loaded and when the again button or the
                // report dialog replays it.
                int duration = (int) (DateUtils.now().getTime() - playStartTime) / 1000;
                // The completion call uses the five-argument overload with the elapsed seconds,
                // while setUpdate uses the two-argument overload when playback starts.
                courseModel.addStudyInfo(itemBean.getCampId(), itemBean.getRelationId(),
                        1, duration, false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles only the toggle-screen code by rewriting the content card's constraints; it returns
     * false for every code.
     */
    private boolean onVideoViewEvent(int eventCode) {
        switch (eventCode) {
            // 切换全屏
            case -104:
                LogUtil.logNativeInfo("播放器事件:EVENT_CODE_REQUEST_TOGGLE_SCREEN:" + fullScreen);
                if (!fullScreen) {
                    fullScreen = true;
                    // 重新调整尺寸
                    ConstraintSet set = new ConstraintSet();
                    // clone copies the constraints of every child, so only the card's entries
                    // change and applyTo writes the full set back.
                    set.clone(rootLayout);
                    // Clearing first drops the card's constraints from the other mode; without it
                    // old anchors and margins would stay mixed with the new ones.
                    set.clear(contentCard.getId());
                    set.connect(contentCard.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                    set.connect(contentCard.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                    set.connect(contentCard.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                    set.connect(contentCard.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                    // Full screen drops the rounded corners so the card fills the parent edge to
                    // edge.
                    contentCard.setRadius(0);
                    set.applyTo(rootLayout);

                    // INVISIBLE keeps the group's layout space, so views constrained to it keep
                    // their places while it is hidden.
                    findViewById(R.id.cv_boutique_video_group).setVisibility(View.INVISIBLE);
                } else {
                    fullScreen = false;
                    // 重新调整尺寸
                    ConstraintSet set = new ConstraintSet();
                    set.clone(rootLayout);
                    set.clear(contentCard.getId());
                    // Because clear removed the card's original constraints, this branch alone
                    // restores the windowed placement: 5 dp gaps to the two spacers, start aligned
                    // with the back icon and end at the split guideline.
                    set.connect(contentCard.getId(), ConstraintSet.TOP, R.id.space_boutique_video_back,
                            ConstraintSet.BOTTOM, dpToPx(5));
                    set.connect(contentCard.getId(), ConstraintSet.BOTTOM, R.id.space_boutique_video_bottom,
                            ConstraintSet.TOP, dpToPx(5));
                    set.connect(contentCard.getId(), ConstraintSet.START, R.id.iv_boutique_video_back,
                            ConstraintSet.START);
                    set.connect(contentCard.getId(), ConstraintSet.END, R.id.gl_split_boutique_video, ConstraintSet.END);
                    contentCard.setRadius(dpToPx(15));
                    set.applyTo(rootLayout);

                    findViewById(R.id.cv_boutique_video_group).setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Loads the entry at currentIndex: sets the title and, for a non-empty path, plays the file at
     * boutique dir / version / path. A directory "/d", version "3" and path "a.mp4" give
     * "/d/3/a.mp4" on a "/" separator system.
     */
    @LogTag
    private void setUpdate() {
        if (boutiqueList == null || boutiqueList.size() == 0) {
            return;
        }
        // After onDestroy videoView is null, so a late download callback calling this method does
        // nothing.
        if (videoView == null) {
            return;
        }
        BoutiqueConfigBean.BoutiqueListBean item = boutiqueList.get(currentIndex);
        titleView.setText(item.getTitle());
        // 视频的路径不为空才加载视频
        if (!TextUtils.isEmpty(item.getPath())) {
            // 视频路径
            String path = StorageUtils.getBoutiqueDirPath() + File.separator + item.getVersion()
                    + File.separator + item.getPath();
            // The start time is set just before playback starts so the completion handler's
            // duration counts from this load.
            playStartTime = DateUtils.now().getTime();
            videoView.start(path);
            courseModel.addStudyInfo(item.getCampId(), item.getRelationId());
        }
    }

    /**
     * Playback stops before the superclass teardown; the view reference is then cleared so that
     * handlers with null checks skip it.
     */
    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
        videoView = null;
    }

    /**
     * A checked button starts playback and an unchecked one pauses it; nothing happens once the
     * view has been released.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
    public void finish() {
        super.finish();
    }

    /**
     * Dispatches clicks by view id for replay, back and play; each branch returns when it is done.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_again_boutique_video) {
            LogUtil.logNativeInfo("重新学习");
            // 重新学习
            if (videoView != null) {
                // The start time is reset so a replay's completion reports only the replay's
                // seconds.
                playStartTime = DateUtils.now().getTime();
                videoView.start();
            }
            return;
        } else if (v.getId() == R.id.iv_boutique_video_back) {
            LogUtil.logNativeInfo("点击离开课堂");
            // 在回看的页面不弹窗
            if (againView.getVisibility() == View.VISIBLE) {
                // 获取本课程学习报告
                courseModel.getRecordStudyReport();
            } else {
                // 正在播放页面弹窗
                new MessageDialog(this)
                        .setTitle(R.string.course_vip_exit)
                        .setMessage(R.string.course_vip_exit_tips)
                        .setButtonListener(new DialogButtonListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                String chapterName = getIntent().getStringExtra("params_chapter_Name");
                                String courseId = getIntent().getStringExtra("params_course_resource_id");
                                // Closing here sets no result, unlike onFinish in the report
                                // dialog, which sets RESULT_OK first.
                                finish();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        })
                        .show();
            }
            return;
        } else if (v.getId() == R.id.iv_play) {
            LogUtil.logNativeInfo("点击播放");
            // 4: 暂停状态
            if (4 == videoView.getState()) {
                videoView.resume();
            } else {
                if (videoView != null) {
                    videoView.start();
                }
            }
            return;
        }
    }

    /**
     * currentIndex is not changed here; the switch happens only after the resource check shows
     * that the files are ready.
     */
    @Override
    public void onItemClick(RecyclerView parent, View itemView, final int position) {
        showDownloadCourseDialog(position);
    }

    /**
     * Validates the tapped entry, builds its download list from getDownConfig, and lets
     * CourseManager check or fetch the files keyed by the entry id before switching to it.
     */
    @LogTag
    private void showDownloadCourseDialog(final int position) {
        if (boutiqueList == null || boutiqueList.size() == 0) {
            return;
        }

        final BoutiqueConfigBean.BoutiqueListBean item = boutiqueList.get(position);
        // An entry without a video path gets an error dialog with no buttons that the user can
        // dismiss, and no download is tried.
        if (TextUtils.isEmpty(item.getPath())) {
            LogUtil.logNativeInfo("课件预加载失败");
            // 课程资源为空
            new MessageDialog(this)
                    .setIconResource(DialogDrawables.dialogErrorIcon)
                    .setTitle(R.string.error_course_loading_title)
                    .setMessage(R.string.error_course_loading_message)
                    .setErrorIcon()
                    .setCancelText(null)
                    .setConfirmText(null)
                    .setCancelable(true)
                    .show();
            return;
        }

        ResourceType resourceType = ResourceType.BOUTIQUE_RECORD;
        ArrayList<ResourceConfigBean> configs = new ArrayList<>(getRecordChapterConfigs(
                item.getCourseResourceId(), item.getDownConfig()));
        LogUtil.logNativeInfo("资源下载");
        // The numeric id is turned into the string key by concatenation. The anonymous listener
        // keeps the dialogs in fields because later callbacks must dismiss or update what
        // afterCheckResources opened.
        CourseManager.getInstance().checkAndDownload(resourceType, item.getId() + "", configs, new DownloadListener() {
            private BaseDialog dialog;
            private DownloadProgressDialog progressDialog;

            // Any dialog from an earlier callback is closed first. A progress dialog is shown on
            // the top activity when files must be fetched; otherwise the entry is switched to at
            // once.
            @Override
            public void afterCheckResources(ResourceType resourceType, Boolean needDownload,
                                            List<DownloadAction> downloadActions) {
                // 下载之前先关闭对话框
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 显示进度对话框
                if (needDownload) {
                    // Both fields refer to the same dialog: dialog is used for dismissal and
                    // progressDialog for progress updates.
                    dialog = (progressDialog = new DownloadProgressDialog(
                            (BaseActivity) ActivityUtils.getTopActivity(), null)
                            .setTitle(R.string.download_course_title)
                            .setMessage(R.string.download_course_notice))
                            .show();
                } else {
                    currentIndex = position;
                    setUpdate();
                }
            }

            @Override
            public void onProgress(ResourceType resourceType, String resId, int progress) {
                // Progress updates assume afterCheckResources has already created the progress
                // dialog.
                progressDialog.getListener().onProgress(progress);
            }

            @Override
            public void onFailed(ResourceType resourceType, ErrorStage errorStage, Throwable error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                LogUtil.logNativeWarnError("下载失败", error);
                ToastUtils.show("下载失败！");
            }

            // The switch happens only after the progress dialog is dismissed, and then the entry's
            // video is loaded.
            @Override
            public void onSuccess(ResourceType resourceType) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                LogUtil.logNativeInfo("下载资源完成->");
                currentIndex = position;
                setUpdate();
            }

            // Cancelling closes the dialog without changing the selection.
            @Override
            public void onCancel() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Turns an entry's download JSON into resource configs: the base course resource first, then
     * optional courseSdk, courseShare and courseVersion components. A non-object JSON gives an
     * empty list.
     */
    @LogTag
    private ArrayList<ResourceConfigBean> getRecordChapterConfigs(String resourceId, String json) {
        JsonElement element = new JsonParser().parse(json);
        ArrayList<ResourceConfigBean> chapterConfigList = new ArrayList<>();
        if (element.isJsonObject()) {
            JsonObject configObject = (JsonObject) element;

            // publicVersion forms the target folder for every config below, while url, md5 and
            // version are reused and overwritten by each component block.
            String url = JsonUtils.getString(configObject, "url");
            String md5 = JsonUtils.getString(configObject, "md5");
            String ver = JsonUtils.getString(configObject, "version");
            String publicVersion = JsonUtils.getString(configObject, "publicVersion");

            // The base resource is required. If url, md5 or version fails the StringUtils.isEmpty check, the list
            // stays empty and none of the optional components are added.
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(md5) || StringUtils.isEmpty(ver)) {
                return chapterConfigList;
            }

            ResourceConfigBean baseConfig = new ResourceConfigBean();
            baseConfig.setResourceType("courseResource");
            baseConfig.setUrl(url);
            baseConfig.setMd5(md5);
            baseConfig.setResourceKey(resourceId);
            baseConfig.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD);
            // 目标目录
            String targetDir = File.separator + publicVersion + RecordPaths.getRecordDirPath(url);
            baseConfig.setTargetDir(targetDir);
            baseConfig.setVersion(ver);
            chapterConfigList.add(baseConfig);

            // 公共组件
            // 课件基础组件
            JsonObject configSDKObject = JsonUtils.getJsonObject(configObject, "courseSdk");
            // An empty component object adds nothing. A component is added only when its url, md5
            // and version are all non-empty, so a partial entry is skipped and no error is raised.
            if (configSDKObject.size() > 0) {
                url = JsonUtils.getString(configSDKObject, "url");
                md5 = JsonUtils.getString(configSDKObject, "md5");
                ver = JsonUtils.getString(configSDKObject, "version");

                if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(ver)) {
                    ResourceConfigBean bean = new ResourceConfigBean();
                    bean.setDownloadKey("courseSdk");
                    bean.setResourceType("courseSdk");
                    bean.setUrl(url);
                    bean.setMd5(md5);
                    // Component keys add a suffix to the resource id, so resource id "r1" gives
                    // "r1_courseSdk", apart from the base key "r1".
                    bean.setResourceKey(resourceId + "_courseSdk");
                    bean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                    // Every component shares the target folder separator plus publicVersion; with
                    // publicVersion "2" on a "/" separator system that is "/2".
                    bean.setTargetDir(File.separator + publicVersion);
                    bean.setVersion(ver);
                    chapterConfigList.add(bean);
                }
            }
            // 课件分享组件
            JsonObject configShareObject = JsonUtils.getJsonObject(configObject, "courseShare");
            if (configShareObject.size() > 0) {
                url = JsonUtils.getString(configShareObject, "url");
                md5 = JsonUtils.getString(configShareObject, "md5");
                ver = JsonUtils.getString(configShareObject, "version");

                if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(ver)) {
                    ResourceConfigBean bean = new ResourceConfigBean();
                    bean.setDownloadKey("courseShare");
                    bean.setResourceType("courseShare");
                    bean.setUrl(url);
                    bean.setMd5(md5);
                    bean.setResourceKey(resourceId + "_courseShare");
                    bean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                    bean.setTargetDir(File.separator + publicVersion);
                    bean.setVersion(ver);
                    chapterConfigList.add(bean);
                }
            }
            // The third component follows the same pattern under "courseVersion" and is added
            // last, so the list order is base, sdk, share, version.
            JsonObject configWebObject = JsonUtils.getJsonObject(configObject, "courseVersion");
            if (configWebObject.size() > 0) {
                url = JsonUtils.getString(configWebObject, "url");
                md5 = JsonUtils.getString(configWebObject, "md5");
                ver = JsonUtils.getString(configWebObject, "version");

                if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(ver)) {
                    ResourceConfigBean bean = new ResourceConfigBean();
                    bean.setDownloadKey("courseVersion");
                    bean.setResourceType("courseVersion");
                    bean.setUrl(url);
                    bean.setMd5(md5);
                    bean.setResourceKey(resourceId + "_courseVersion");
                    bean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                    bean.setTargetDir(File.separator + publicVersion);
                    bean.setVersion(ver);
                    chapterConfigList.add(bean);
                }
            }

        }
        return chapterConfigList;
    }
}
