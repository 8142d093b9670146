/*
 * Shows one course preview from the PreviewPageData passed in its arguments: CoursePreviewModel
 * loads the preview list, and its first item is rendered either as a picture-and-text page with a
 * voice clip or as a Laya courseware started from a local index.js. Laya reports the page position
 * through the adapter from getLayaCallback, and that report drives the prev/next buttons. On
 * evaluation completion the fragment sums answers and time, uploads a study record, shows a
 * completion dialog and reports progress. currentPage stays -1 until Laya's first status report.
 * pageData.getPageCount() together with isCourseFinished decides whether back leaves at once or
 * asks through the exit dialog. initData2 relies on the views that initView2 creates.
 */
package com.fendadex.think.preview;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.aop.SingleClick;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog.BaseDialogFragment;
import com.fendadex.think.homework.redo.HomeWorkReportAnswerViewFragment.HtmlImageGetter;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.obberen.R;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.CoursePreviewBean;
import com.fendadex.obberen.pad.bean.PrepareAttachBean;
import com.fendadex.obberen.pad.launch.PreviewChapterParams;
import com.fendadex.obberen.pad.launch.PreviewStageParams;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.enums.PageState;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.pagebean.PreviewPageData;
import com.fendadex.obberen.pad.ui.activity.live.VoiceWaveManager;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/preview/previewfragment")
public class CoursePreviewFragment extends KlzzBaseLayaFragment implements View.OnClickListener
{
    /**
     * Total page count taken from the second element of Laya's "page" array. Compared with
     * currentPage to disable the next controls.
     */
    private int totalPages;
    private CoursePreviewModel previewModel;
    LayaBoxWrapper layaContainer;
    /**
     * Read from the "params_data" argument. It is package-visible because ExitDialogListener reads
     * it.
     */
    PreviewPageData pageData;
    /**
     * Created lazily once by getLayaCallback and reused after that.
     */
    private LayaEventAdapter layaCallback;
    /**
     * Only read by the back handler, where true lets back exit without the dialog.
     */
    private boolean isCourseFinished;
    /** 当前的页数。-1 代表底层课件 init 前的状态，此时禁止一切操作 */
    private int currentPage = -1;
    private ImageView prevIcon;//上一页
    private ImageView nextIcon;
    private TextView prevText;
    private TextView nextText;
    private ImageView refreshIcon;
    private TextView courseNameText;
    private TextView emptyText;
    /**
     * Null until handlePreviewData builds the local courseware URL; getLayaUrl returns it.
     */
    private String gameUrl;
    /**
     * Filled by onPreviewListLoaded and handed to Laya by createLayaHelper.
     */
    private PreviewChapterParams layaParams;
    /**
     * Set when back pauses a playing video. Both cancel paths clear it and reset the video, so a
     * paused video is resumed only once.
     */
    boolean mediaPausedByDialog = false;
    /**
     * Kept so onPause can tell whether the dialog is on screen.
     */
    private BaseDialog exitDialog = null;
    /**
     * Copied from pageData.getPageIndex(). Mode 0 submits progress, while mode 1 adds extra
     * tracking and reports a course view.
     */
    int previewMode = 0;
    /** 是否加载完所有数据 */
    private boolean isLoadCompleted = false;

    /**
     * Cancels pending course tasks, clears voice-wave state and releases audio before the base
     * class finishes exiting.
     */
    @Override
    public void onCanExit()
    {
        CourseManager.getInstance().cancelAllTasks();
        VoiceWaveManager.getInstance().clearStates();
        releaseAudio();
        super.onCanExit();
    }

    /**
     * Acts only for a first-time viewer on page 1. For example, currentPage 1 with pageCount 0
     * calls requestPreviewData, while pageCount 1 (set by onLoadStateChanged) does nothing. It
     * runs after a next flip and after a video stops.
     */
    private void triggerFirstPageLoad()
    {
        if(null == previewModel)
            return;
        if(1 == currentPage && null != pageData && 0 == pageData.getPageCount())
        {
            System.out.println();
            requestPreviewData();
        }
    }

    /**
     * Mode 0 submits progress with the course id. Other modes report a course view until
     * isLoadCompleted is set, and after that post 1 to the refresh state, which the observer in
     * initData2 routes to onLoadStateChanged.
     */
    private void requestPreviewData()
    {
        if(0 == previewMode)
        {
            previewModel.submitProgress(pageData.getCourseId());
        }
        else
        {
            if(!isLoadCompleted)
                previewModel.reportCourseView(pageData.getTitle());
            else
                previewModel.getRefreshState().postValue(1);
        }
    }

    /**
     * Stops any audio first so it doesn't run over the new page. Only forward flips can trigger
     * the first-load report.
     */
    @LogTag(tag = "course")
    private void flipPage(boolean isPre)
    {
        getLayaController().stop();
        JsonObject layaCmd = new JsonObject();
        layaCmd.addProperty("cmd", isPre ? "prevPage" : "nextPage");
        sendToLaya(layaCmd);
        if (!isPre) triggerFirstPageLoad();
    }

    @Override
    public String getLayaUrl()
    {
        return gameUrl;
    }

    /**
     * Stores the data under "params_data", the key initData2 reads back.
     */
    public static CoursePreviewFragment newInstance(PreviewPageData previewPageData)
    {
        CoursePreviewFragment fragment = new CoursePreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("params_data", previewPageData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the first list item is used. For type 0 the native scroll view shows the title and the
     * HTML description (images loaded by HtmlImageGetter) and plays the voice clip. Other types
     * start Laya from the local course directory. An empty list leaves the page.
     */
    private void handlePreviewData(List<CoursePreviewBean.DataBean> dataBeanList)
    {
        // Ends the entry cloud animation started in initData2 and shows loading until the content
        // is ready.
        disperseCloudAnim();
        layaContainer.showLoadingAnim();
        if(null != dataBeanList && dataBeanList.size() > 0)
        {
            final CoursePreviewBean.DataBean b = dataBeanList.get(0);
            if (b.getType() == 0)
            {
                layaContainer.hiddenLoadingAnim();
                setActive(false);
                findView(R.id.iv_refresh_course_preview).setVisibility(View.GONE);
                ScrollView scrollView = (ScrollView) findView(R.id.scroll_photoType);
                scrollView.setVisibility(View.VISIBLE);
                View iv_playSound = findView(R.id.iv_playSound);
                TextView tv_photoTypeImg = (TextView) findView(R.id.tv_photoTypeImg);
                TextView tv_des = (TextView) findView(R.id.tv_des);
                tv_des.setText(b.getTitle());
                iv_playSound.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The sound button replays the same clip that starts automatically below.
                        getLayaController().playUrl(b.getVoicePath());
                    }
                });
                tv_photoTypeImg.setText(Html.fromHtml(b.getDescription(),new HtmlImageGetter(CoursePreviewFragment.this,tv_photoTypeImg),null));
                getLayaController().playUrl(b.getVoicePath());
            }
            else
            {
                String originalUrl = dataBeanList.get(0).getGameUrl();
                String subUrl = "course=";
                if(originalUrl.contains(subUrl))
                {
                    String path = originalUrl.substring(originalUrl.lastIndexOf(subUrl) + subUrl.length());
                    gameUrl = "file://" + StorageUtils.getCommonCourseDir() + File.separator + "index.js?" + subUrl + path + "&loadResMode=1";
                    showLaya();
                }
                else
                {
                    // Without the "course=" key no local URL can be built, so the page exits.
                    LogUtil.logNativeVerbose("GameUrl参数出错");
                    callExitPage();
                }
            }
            emptyText.setVisibility(View.GONE);
        }
        else
        {
            LogUtil.logNativeVerbose("预习list为空");
            callExitPage();
        }
    }

    /**
     * Observer for the model's page list. A null or empty list, or a null first item, shows the
     * empty text and refresh icon instead of exiting.
     */
    private void onPreviewListLoaded(final List<CoursePreviewBean.DataBean> dataBeanList)
    {
        if(null == dataBeanList || 0 == dataBeanList.size() || null == dataBeanList.get(0))
        {
            showEmptyState();
            disperseCloudAnim();
        }
        else
        {
            final CoursePreviewBean.DataBean dataBean = dataBeanList.get(0);

            if (null != dataBean)
            {
                // createLayaHelper passes layaParams to Laya, so they are filled before
                // handlePreviewData can start it. A null first item is handled as an empty
                // result above.
                layaParams = new PreviewChapterParams();
                layaParams.setCnDifficulty(dataBean.getCnDifficulty());
                layaParams.setNumber(dataBean.getNumber());
                layaParams.setNumberName(dataBean.getNumberName());
                // The chapter id is turned into a string by concatenation.
                layaParams.setChapterId("" + dataBean.getChapterId());
                layaParams.setCoursewareCode(dataBean.getCoursewareCode());
                layaParams.setCurriculumId(dataBean.getCurriculumID());
                layaParams.setLectureUid(dataBean.getLectureUID());
                layaParams.setLiveCnListId(dataBean.getLiveCnListId());
                layaParams.setAllsData(dataBean.getAlls());
            }
            handlePreviewData(dataBeanList);
        }
    }

    /**
     * State 1 sets pageCount to 1, so back then exits directly and triggerFirstPageLoad stops
     * firing. isLoadCompleted makes later requestPreviewData calls post instead of reporting
     * again.
     */
    private void onLoadStateChanged(final Integer state)
    {
        if(1 == state)
        {
            pageData.setPageCount(1);
            isLoadCompleted = true;
        }
    }

    private void showEmptyState()
    {
        emptyText.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Tells Laya the video ended (act "stop", isEnd true), hides the native video view, then
     * checks for the first-load report. Video completion and some next clicks reach here.
     */
    private void stopPlayback()
    {
        JsonObject layaCmd = new JsonObject();
        layaCmd.addProperty("cmd", "noticeLaya");
        JsonObject layaData = new JsonObject();
        layaData.addProperty("type", "video");
        layaData.addProperty("act", "stop");
        layaData.addProperty("isEnd", true);
        layaCmd.add("args", layaData);
        sendToLaya(layaCmd);

        CourseVideoViewInstance.getInstance().hideVideo();
        triggerFirstPageLoad();
    }

    /**
     * Page 1 disables prev and page == totalPages disables next, with disabled controls at alpha
     * 0.5. With totalPages 5: page 1 disables prev only, and page 5 disables next only. With
     * totalPages 1 both are disabled.
     */
    private void updateButtonStates()
    {
        //-1 表示尚未和 laya 交互，避免触发任何行为
        if(-1 == currentPage) return;

        prevIcon.setClickable(currentPage != 1);
        prevText.setClickable(currentPage != 1);
        nextIcon.setClickable(currentPage != totalPages);
        nextText.setClickable(currentPage != totalPages);
        prevIcon.setAlpha(currentPage == 1 ? 0.5f : 1.0f);
        nextIcon.setAlpha(currentPage == totalPages ? 0.5f : 1.0f);
        prevText.setAlpha(currentPage == 1 ? 0.5f : 1.0f);
        nextText.setAlpha(currentPage == totalPages ? 0.5f : 1.0f);
    }

    /**
     * Close-icon path of the exit dialog. It matches ExitDialogListener.onCancel without the
     * tracking event.
     */
    private void onExitDialogCancel(BaseDialog dialog, View view)
    {
        dialog.dismiss();
        getLayaController().stop();
        if(mediaPausedByDialog) {
            mediaPausedByDialog = false;
            CourseVideoViewInstance.getInstance().reset();
        }
    }

    /**
     * Asks the model for pages using the image and video URLs. The result arrives through the
     * getPages observer.
     */
    private void requestCourseDetail()
    {
        previewModel.loadPreviewPages(pageData.getImageUrl(), pageData.getVideoUrl());
    }

    @Override
    protected int getLayoutId2()
    {
        return DeviceUtils2.isPad() ?
                R.layout.activity_course_preview :
                R.layout.activity_course_preview_phone;
    }

    /**
     * Clears voice state, hides the video and releases audio before the base class leaves the
     * page.
     */
    @Override
    public void callExitPage()
    {
        VoiceWaveManager.getInstance().clearStates();
        CourseVideoViewInstance.getInstance().hideVideo();
        releaseAudio();
        super.callExitPage();
    }

    @Override
    protected void initData2()
    {
        // Needs the argument set by newInstance; initData2 reads pageData without a null check.
        pageData = getArguments().getParcelable("params_data");
        previewMode = pageData.getPageIndex();
        if(1 == previewMode)
        {
            ExtraEvent.trackArgs(11);
        }
        VoiceWaveManager.getInstance().clearStates();
        
        // Puts the native video view inside Laya's content container, so layaContainer from
        // initView2 must already exist.
        CourseVideoViewInstance.getInstance().attach(this, layaContainer.getLayaContent());
        courseNameText.setText(StringUtils.null2Length0(pageData.getCourseName()));
        previewModel = new BaseViewModelProvider(this).get(CoursePreviewModel.class);
        previewModel.setSourceType(previewMode);

        // Both observers are registered before the request starts, so its result is not missed.
        previewModel.getPages().observe(this, dataBeanList -> onPreviewListLoaded(dataBeanList));
        previewModel.getRefreshState().observe(this, state -> onLoadStateChanged(state));

        // The detail request runs only after the entry cloud animation, and handlePreviewData
        // later disperses it.
        enterProgressCloudAnim(() -> requestCourseDetail());
        //课程预习 页面进入
        EventTracker.track(4,"courseCategory", pageData.getCourseCategory(),
                "courseName",pageData.getCourseName(),"courseStep",pageData.getCourseStep(),"courseID",pageData.getCourseId() );
    }

    /**
     * Sets up the page-1 look before Laya reports: prev disabled at half alpha and next at full
     * alpha. All six controls route to onClick.
     */
    @Override
    protected void initView2()
    {
        BarUtils.setStatusBarVisibility(getBaseActivity(), false);
        prevIcon = (ImageView) findView(R.id.iv_preview_course_preview);
        prevText = (TextView) findView(R.id.tv_preview_course_preview);
        nextIcon = (ImageView) findView(R.id.iv_next_course_preview);
        nextText = (TextView) findView(R.id.tv_next_course_preview);
        refreshIcon = (ImageView) findView(R.id.iv_refresh_course_preview);
        courseNameText = (TextView) findView(R.id.tv_name_course_preview);
        CardView cardView = (CardView) findView(R.id.cv_laya_content_course_preview);
        emptyText = (TextView) findView(R.id.tv_empty_course_preview);
        layaContainer = new LayaBoxWrapper(cardView);

        prevIcon.setClickable(false);
        prevText.setClickable(false);
        prevIcon.setAlpha(0.5f);
        prevText.setAlpha(0.5f);
        nextIcon.setAlpha(1.0f);

        refreshIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        findView(R.id.iv_back_course_preview).setOnClickListener(this);
    }

    @Override
    public boolean onBackPressedSupport()
    {
        // Sends the system back key through the same handler as the back icon, so the exit-dialog
        // rule applies. Returning true consumes the key.
        findView(R.id.iv_back_course_preview).performClick();
        return true;
    }

    @SingleClick
    @Override
    public void onClick(View v)
    {
        int vId = v.getId();
        if (vId == R.id.iv_back_course_preview)
        {
            // A previously viewed or finished course exits at once. Mode 1 first logs the leave
            // time, with the image URL as the course id.
            if ((pageData.getPageCount() > 0) || isCourseFinished)
            {
                if(1 == previewMode)
                {
                    ExtraEvent.trackAll(9,"leaveTime", DateUtils.now(),"courseId",pageData.getImageUrl());
                }
                callExitPage();
                return;
            }
            // Pauses a playing video so cancelling the dialog can resume it.
            if(CourseVideoViewInstance.getInstance().isPlaying()){
                CourseVideoViewInstance.getInstance().pause();
                mediaPausedByDialog = true;
            }
            getLayaController().playRaw(R.raw.preview_prepare_back);
            // Not cancelable by touch or back. The close icon goes to onExitDialogCancel and the
            // buttons go to ExitDialogListener.
            exitDialog = new MessageDialog(this)
                    .setIconResource(DialogDrawables.bgDialogLedi)
                    .setTitle(R.string.course_preview_exit)
                    .setMessage(R.string.course_preview_exit_content)
                    .setConfirmText(R.string.common_confirm)
                    .setOnClickListener(R.id.iv_dialog_ui_close, (dialog, view) -> {
                        onExitDialogCancel(dialog, view);
                    })
                    .setButtonListener(new ExitDialogListener(this))
                    .setCancelable(false)
                    .setAutoDismiss(true)
                    .create();

            exitDialog.show();

        }
        else if (vId == R.id.iv_refresh_course_preview)
        {
            flashPage();
        }
        else if (vId == R.id.iv_preview_course_preview
                || vId == R.id.tv_preview_course_preview)
        {
            // The > 1 test also blocks clicks while currentPage is still -1.
            if (currentPage > 1)
            {
                flipPage(true);
            }
        }
        else if (vId == R.id.iv_next_course_preview
                || vId == R.id.tv_next_course_preview)
        {
            // While the refresh icon is INVISIBLE, next ends video playback instead of flipping.
            // GONE, set for the picture page, does not match this check.
            if (refreshIcon.getVisibility()== View.INVISIBLE)
            {
                stopPlayback();
                return;
            }
            // Both bounds are needed: flips stay off until Laya reports a positive page and stop
            // at the last page.
            if (currentPage < totalPages && currentPage > 0)
            {
                flipPage(false);
            }
        }
    }

    @LogTag(tag = "course")
    private void previewAgain()
    {
        // Laya is sent page 0 and subject 0, while currentPage counts from 1. The local state is
        // set to page 1 without waiting for Laya's report.
        final JsonObject layaCmd = new JsonObject();
        layaCmd.addProperty("cmd", "setPageAndSubj");
        final JsonObject layaData = new JsonObject();
        layaData.addProperty("page", 0);
        layaData.addProperty("subj", 0);
        layaCmd.add("data", layaData);
        sendToLaya(layaCmd);

        currentPage = 1;
        updateButtonStates();
    }

    @Override
    public FrameLayout getLayaContainer() { return layaContainer.getLayaContent(); }

    @Override
    public LayaEventAdapter getLayaCallback()
    {
        if(null == layaCallback)
        {
            layaCallback = new LayaEventAdapter()
            {
                @LogTag(tag = "course")
                @Override
                public void onCourseStateChanged(PageState courseState)
                {
                    // PREPARED shows the refresh icon, which lets next flip pages normally (see
                    // onClick).
                    if(PageState.PREPARED == courseState)
                        refreshIcon.setVisibility(View.VISIBLE);
                }

                @LogTag(tag = "course")
                @Override
                public void onLessonStatusDetail(int editId, boolean isOpenBrush, JsonObject paramsJson, JsonObject webPadParam, int currPageItem, int currSubjectItem)
                {
                    // The "page" array holds [current, total]. For example, [3, 8] gives
                    // currentPage 3 and totalPages 8. Arrays with fewer than two elements are
                    // ignored. The first valid report moves currentPage off -1.
                    final JsonArray pageSubjArray = webPadParam.getAsJsonArray("page");
                    if(null != pageSubjArray && !pageSubjArray.isJsonNull() && 2 <= pageSubjArray.size())
                    {
                        totalPages = pageSubjArray.get(1).getAsInt();
                        currentPage = pageSubjArray.get(0).getAsInt();
                        updateButtonStates();
                    }
                }

                @LogTag(tag = "course")
                @Override
                public void onLayaLoaded()
                {
                    // Hides the loading animation shown by handlePreviewData.
                    layaContainer.hiddenLoadingAnim();
                }

                @LogTag(tag = "course")
                @Override
                public CourseVideoViewInstance.OnVideoCompletion getVideoCompletion()
                {
                    // A finished video ends through stopPlayback. Closing the video does nothing
                    // here.
                    return new CourseVideoViewInstance.OnVideoCompletion()
                    {
                        @Override
                        public void onCompleted()
                        {
                            stopPlayback();
                        }

                        @Override
                        public void onClose()
                        {

                        }
                    };
                }

                @LogTag(tag = "course")
                @Override
                public void onEvaluationComplete(JsonObject data)
                {
                    // In mode 0, event 41 is sent only when login info is present and payStatus is
                    // 1.
                    if(0 == previewMode){
                        NullableValue.ofNullable(RouterServices.getLoginService().getMyInfoLiveData().getValue())
                                .ifPresent(myInfoBean -> {
                                    if(myInfoBean.getPayStatus() == 1){
                                        PageEvent.trackEventLastWith(41,
                                                "courseStep" , "" + myInfoBean.getAttendClass(),
                                                "courseName" , StringUtils.null2Length0(pageData.getCourseName()));
                                    }
                                });
                    }
                    else if(1 == previewMode)
                    {
                        ExtraEvent.trackAll(10,"courseId",pageData.getImageUrl(),"finishTime",DateUtils.now());
                        ExtraEvent.trackDetails(11);
                    }

                    JsonObject pageDataStr = JsonUtils.getJsonObject(data, "pageData");
                    HashMap<String, PrepareAttachBean> parsedPageData = JsonUtils.parseObjectMap(pageDataStr, PrepareAttachBean.class);
                    // pageCount counts every entry, even null ones. Only answer == 1 adds to
                    // sumAnswer, and time counts only spans with positive start and end where end
                    // > start. For example, {start 100, end 160, answer 1} and {start 0, end 50,
                    // answer 0} give pageCount 2, sumAnswer 1 and totalTime 60.
                    int pageCount = parsedPageData.entrySet().size();
                    if(0 < pageCount)
                    {
                        long totalTime = 0;
                        int sumAnswer = 0;
                        PrepareAttachBean attachInfo;
                        for (Map.Entry<String, PrepareAttachBean> eIter : parsedPageData.entrySet())
                        {
                            attachInfo = eIter.getValue();
                            if(null != attachInfo)
                            {
                                if(1 == attachInfo.getAnswer())
                                    ++sumAnswer;

                                if(0 < attachInfo.getStartTime() && 0 < attachInfo.getEndTime() && attachInfo.getEndTime() > attachInfo.getStartTime())
                                    totalTime += (attachInfo.getEndTime() - attachInfo.getStartTime());
                            }
                        }
                        String curriculumID = pageData.getCourseId();
                        // The record is uploaded only when some time was counted and the course id
                        // is not empty.
                        if(0 < totalTime && !StringUtils.isEmpty(curriculumID))
                            previewModel.uploadStudyRecord(curriculumID, pageCount, sumAnswer, totalTime);
                    }
                    //课程预习 页面关闭
                    EventTracker.track(5,"courseCategory",pageData.getCourseCategory(),
                            "courseName",pageData.getCourseName(),"courseStep",pageData.getCourseStep(),
                            "courseID",pageData.getCourseId(),"firstTime" , ((0 == pageData.getPageCount()) ? "是" : "否"));
                    //课程预习 完成弹窗
                    new BaseDialogFragment.DialogFragmentBuilder<>((FragmentActivity) ActivityUtils.getTopActivity())
                            .setContentView(DeviceUtils2.isPad() ? R.layout.dialog_preview_complete : R.layout.dialog_preview_complete_phone)
                            .setCancelable(false)
                            .setOnClickListener(R.id.tv_again_preview, (dialog, view) -> {
                                dialog.dismiss();
                                previewAgain();
                            })
                            .setOnClickListener(R.id.tv_finish_preview, (dialog, view) -> {
                                dialog.dismiss();
                                callExitPage();
                            }).buildAndShow();
                    // Progress is reported while the dialog is still open.
                    requestPreviewData();
                    startFragmentForResult(1209);
                }
            };
        }
        return layaCallback;
    }

    /**
     * getExtraData parses the study info on every call rather than caching it. The chapter is
     * layaParams as filled by onPreviewListLoaded.
     */
    @Override
    protected StageParams createLayaHelper()
    {
        final PreviewStageParams params = new PreviewStageParams(){
            @Override
            public JsonObject getExtraData() { return JsonUtils.parseJsonObject(pageData.getStudyInfoData()); }
        };
        params.setJsonString(null == pageData ? "" : pageData.getExtraJson());
        params.setChapter(layaParams);
        return params;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // While the exit dialog is showing, playback is marked paused and audio is stopped, so
        // nothing plays in the background.
        if(null != exitDialog && exitDialog.isShowing())
        {
            updatePlaybackState(false);
            getLayaController().stop();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
