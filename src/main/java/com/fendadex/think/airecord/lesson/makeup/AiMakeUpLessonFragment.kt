/*
 * Runs an AI make-up lesson screen. It reads a page list from a local JSON config, drives a Laya
 * game page with JSON commands, plays teacher and plot videos around each page, and shows the
 * student's camera preview from an Agora RTC engine. initData2 reads the record argument and asks
 * for camera permission, and its callback runs initCourse. initCourse loads the config, starts the
 * preview, plays a cloud animation that then starts Laya, and observes the course model. When Laya
 * first reports PREPARED, showPage sends the current page's example.json. From then on, Laya
 * callbacks and the teacher video's completion event chain clips and page changes through the
 * shared fields currentIndex, playState, autoPlay and nextSumPlayed, while results from the course
 * model open the score and report dialogs or start homework.
 */
package com.fendadex.think.airecord.lesson.makeup

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.util.Consumer
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.render.AspectRatio
import com.kk.taurus.playerbase.widget.BaseVideoView
import com.fendadex.common.aop.LogTag
import com.fendadex.common.rx.bus.EventBus
import com.fendadex.common.download.ResourceConfigBean
import com.fendadex.common.download.ResourceType
import com.fendadex.common.exception.ApiException
import com.fendadex.common.log.AppLog
import com.fendadex.common.util.DateUtils
import com.fendadex.common.json.JsonBuilder2
import com.fendadex.common.viewmodel.BaseViewModelProvider
import com.fendadex.common.widget.EasyTextView
import com.fendadex.js.LayaReceive
import com.fendadex.think.airecord.R
import com.fendadex.think.airecord.boutique.EnvelopeDialog
import com.fendadex.think.airecord.lesson.CourseModel
import com.fendadex.think.airecord.lesson.CourseReportDialog
import com.fendadex.think.airecord.lesson.CourseReportListener
import com.fendadex.obberen.core.base.BaseFragment
import com.fendadex.obberen.pad.navigator.KlzzNavigator
import com.fendadex.obberen.pad.analytics.event.EventTracker
import com.fendadex.obberen.pad.analytics.event.ExtraEvent
import com.fendadex.obberen.pad.analytics.event.NewStageBridge
import com.fendadex.obberen.pad.analytics.event.PageEvent
import com.fendadex.obberen.pad.launch.StageParams as LayaParams
import com.fendadex.obberen.pad.analytics.platform.PlatformFactory
import com.fendadex.obberen.pad.arouter.RouterService.ILive
import com.fendadex.obberen.pad.base.KlzzBaseRTCFragment
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean
import com.fendadex.obberen.pad.bean.CourseReportBean
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean
import com.fendadex.obberen.pad.bean.NewAIRecordBean
import com.fendadex.obberen.pad.bean.RecordConfigBean
import com.fendadex.obberen.pad.bean.course.BaseResourceBean
import com.fendadex.obberen.pad.helper.GlobalState
import com.fendadex.obberen.pad.course.RecordPaths
import com.fendadex.obberen.pad.enums.ActionType
import com.fendadex.obberen.pad.enums.BridgeAction
import com.fendadex.obberen.pad.enums.LessonType
import com.fendadex.obberen.pad.enums.LiveDataKey
import com.fendadex.obberen.pad.enums.PageState
import com.fendadex.obberen.pad.function.log.LogUtil
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader
import com.fendadex.obberen.pad.helper2.PermissionHelper
import com.fendadex.obberen.pad.helper2.StorageUtils
import com.fendadex.obberen.pad.helper2.ToastHelper
import com.fendadex.obberen.pad.helper2.bridge.command.RecordCommands
import com.fendadex.obberen.pad.helper2.bridge.parser.laya.PlayRecordHandler
import com.fendadex.obberen.pad.helper2.bridge.parser.laya.LayaActionCallback
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener
import com.fendadex.obberen.pad.ui.dialog.MessageDialog
import com.fendadex.obberen.pad.ui.dialog2.score.CourseScoreDialog2
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import okio.Okio

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.ViEAndroidGLES20
import io.agora.rtc.video.VideoCanvas

import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets

import org.json.JSONException
import org.json.JSONObject

/**
 * Also acts as the downloader's cache-clear callback: handleLiveData passes this fragment to
 * downloadCourseWithType, so a loading indicator is shown between onClearStart and
 * onClearFinished.
 */
class AiMakeUpLessonFragment : KlzzBaseRTCFragment(), CourseResourceDownloader.CacheClearCallback {

    /**
     * Resolved on the first getCourseModel call, not at construction.
     */
    private val courseModelLazy = lazy { getViewModel(CourseModel::class.java) }

    /**
     * The holder that all playback, navigation and label code works on; initView2 also stores it
     * in slot 0 of the holders array.
     */
    private var viewHolder: CourseViewHolder? = null

    /**
     * Whether the teacher and student cards are collapsed. setControlsHidden compares each request
     * with it, so a repeated request does nothing.
     */
    private var layoutHidden: Boolean = false

    /**
     * 根布局
     */
    private var sceneRoot: ViewGroup? = null

    /**
     * Assigned only when RtcEngine.create succeeds inside initRtcEngine, so onCanExit checks
     * isInitialized before tearing it down.
     */
    private lateinit var rtcEngine4: RtcEngine

    /**
     * 当前播放的页数
     */
    private var currentIndex: Int = 0

    /**
     * Flips to true on the first PREPARED state from Laya, so that first showPage happens only
     * once.
     */
    var isCourseReady = false

    /**
     * Taken from the fragment arguments in initData2; if it is absent the page exits before any
     * course setup.
     */
    private var record: NewAIRecordBean? = null

    /**
     * Filled from record/play_record_config.json by loadRecordConfig. It stays null when that read
     * fails, and showPage then does nothing.
     */
    private var pages: List<RecordConfigBean.PagesBean>? = null

    /**
     * Read by the teacher video's completion handler: when true and playState is "standby", the
     * clip restarts from 0, which gives a loop.
     */
    private var autoPlay = false

    /**
     * Name of the last teacher clip request: "standby", "ready", "rightSum", "wrongSum" or
     * "nextSum". The completion handler in CourseViewHolder chooses the follow-up step by this
     * value.
     */
    private var playState: String? = null

    /**
     * Epoch milliseconds, set when the config loads and again on the report dialog's again action;
     * reportProgress measures elapsed time from it.
     */
    private var startTime: Long = 0

    /**
     * Set by initCourse and passed as the id of the page tracking calls for the course, including
     * the early-leave event in onCanExit.
     */
    private var campId: Int = 0

    /**
     * Set by initCourse; used as the id for the enter event and for the confirmed-exit event in
     * the back dialog.
     */
    private var courseLogId: Int = 0

    /**
     * Created on the first getLayaCallback call and returned unchanged after that.
     */
    private var layaCallback: LayaEventAdapter? = null

    /**
     * Set by reportProgress. Once true, the back button exits directly with no confirmation
     * dialog.
     */
    private var courseCompleted = false

    private var courseType: LessonType? = null

    /**
     * Two slots. initView2 fills slot 0, and forEachHolder skips null entries, so callers can walk
     * the array without checking for null.
     */
    private val holdersLazy = lazy { arrayOfNulls<CourseViewHolder>(2) }

    /**
     * A constant true. setControlsHidden runs only while it is true, and playVideo's "nextSum"
     * branch is chosen whenever it is true.
     */
    private val enabled2 = true

    companion object {

        @JvmStatic
        fun newInstance(bean: NewAIRecordBean?): AiMakeUpLessonFragment {
            val fragment = AiMakeUpLessonFragment()
            val args = Bundle()
            args.putParcelable("AiMakeUpLessonFragment.id", bean)
            fragment.arguments = args
            return fragment
        }
    }

    @LogTag(tag = "course")
    private fun loadRecordConfig() {
        publicVersion = record?.courseConfig?.recordChapterConfig?.version
        val url = record?.courseConfig?.recordChapterConfig?.thisConfig?.url ?: ""
        resourceDir = StorageUtils.getRecordCourseDir() + File.separator + publicVersion +
                RecordPaths.getRecordDirPath(url)
        // Restarts the study timer that reportProgress converts into seconds.
        startTime = DateUtils.now().time
        val recordConfig = "$resourceDir" + File.separator + "record/play_record_config.json"
        try {
            Okio.source(File(recordConfig)).use { fileSource ->
                Okio.buffer(fileSource)
                    .readString(StandardCharsets.UTF_8).run {
                        pages = Gson().fromJson(this, RecordConfigBean::class.java).pages
                    }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Base of every per-page asset path built by buildResourcePath; null until loadRecordConfig
     * runs.
     */
    private var resourceDir: String? = null

    /**
     * Registers the missed-report info for this live and chapter, then observes the result live
     * data with the fragment as lifecycle owner, so events stop when the fragment's lifecycle
     * ends.
     */
    private fun bindCourseModel() {
        getCourseModel().addMissReportInfo(
            record?.liveId.toString(),
            record?.remedialTeachChapterId.toString(),
            true
        )
        getCourseModel().courseResultLiveData.observe(this) {
            handleLiveData(it)
        }
    }

    /**
     * Ignores events while the page is exiting. Key 10 carries a CourseReportBean. Key 20 carries
     * a HomeWorkDetailBean, whose resources are downloaded before the homework page opens. Any
     * other key is ignored.
     */
    private fun handleLiveData(liveData: LiveDataKey?) {
        if (isExiting()) {
            return
        }
        if (liveData == null) {
            return
        }
        when (liveData.key) {
            10 -> {
                // Marks the lesson as finished, so onCanExit no longer sends its early-leave
                // tracking event.
                finished = true
                val reportBean = liveData.value as CourseReportBean
                // The score dialog comes first only on a first finish with a non-zero camp chapter
                // id, and its close callback then shows the report. In every other case the report
                // opens at once.
                if (reportBean.isFirstFinish == 1 && reportBean.campChapterId != 0) {
                    CourseScoreDialog2.Launcher.show(
                        baseActivity,
                        reportBean.campChapterId,
                        null,
                        5
                    ) { showCourseReport(reportBean) }
                } else {
                    showCourseReport(reportBean)
                }
            }
            20 -> {
                val homeWorkDetailBean = liveData.value as HomeWorkDetailBean
                homeWorkDetailBean.reBuildCourseConfig(true)
                val adapterClassBean =
                    homeWorkDetailBean.createCourseAdapterBean(true)
                // Global live items go first, followed by the chapter configs, and the merged list
                // is handed to the downloader.
                val allResourceConfigs: MutableList<ResourceConfigBean> = java.util.ArrayList()
                allResourceConfigs.addAll(GlobalState.getLiveItems())
                allResourceConfigs.addAll(adapterClassBean.buildLiveChapterConfigs)
                // The lambda opens the homework page when the downloader invokes it. Passing this
                // fragment as the last argument routes the cache-clear start and finish events to
                // onClearStart and onClearFinished.
                CourseResourceDownloader.downloadCourseWithType(
                    baseActivity,
                    ActionType.online_homework,
                    ResourceType.COURSES,
                    "" + adapterClassBean.id,
                    adapterClassBean.resourceMsg,
                    allResourceConfigs,
                    { startHomework(adapterClassBean) }, this
                )
            }
        }
    }

    private fun startHomework(adapterClassBean: CourseAdapterClassBean) {
        // Casts the adapter's flag back to HomeWorkDetailBean, so the flag must hold that type, as
        // it does for beans built in handleLiveData. Navigation uses withReplaceFlag and passes
        // the bean's isCleanIndices.
        val detailBean = adapterClassBean.flag as HomeWorkDetailBean
        KlzzNavigator.fromFragment<KlzzNavigator>(this).withReplaceFlag()
            .toHomeworkDetail(detailBean, detailBean.isCleanIndices)
    }

    /**
     * Stops both players of one holder; used by onCanExit for every non-null holder.
     */
    private fun stopHolderVideos(holder: CourseViewHolder) {
        holder.teacherVideo?.stopPlayback()
        holder.boutiqueVideo?.stopPlayback()
    }

    private var finished = false

    override fun onCanExit() {
        // When no finished report arrived, sends an early-leave tracking event with the chapter
        // and resource names.
        if (!finished) {
            record?.run {
                PageEvent.trackEventSecondWith(
                    campId,
                    "campName",
                    this.chapterName,
                    "courseName",
                    this.courseResourceId
                )
            }
        }
        // Runtime exceptions from stopping the players are swallowed, so the RTC teardown and
        // super.onCanExit still run.
        try {
            forEachHolder(Consumer { stopHolderVideos(it) })
        } catch (ignored: RuntimeException) {
        }
        if (::rtcEngine4.isInitialized) {
            // Detaches the preview view, stops the preview, disables video and local capture, and
            // only then destroys the engine.
            rtcEngine4.setupLocalVideo(null)
            rtcEngine4.stopPreview()
            rtcEngine4.disableVideo()
            rtcEngine4.enableLocalVideo(false)
            RtcEngine.destroy()
        }
        super.onCanExit()
    }

    /**
     * 控制界面是否隐藏
     */
    private fun setControlsHidden(b: Boolean) {
        // No-op when the requested state matches the current one. Otherwise it animates the cards'
        // visibility with a delayed transition on sceneRoot and finishes the layout 500 ms later.
        // sceneRoot!! needs initView2 to have run. Example: onVideoTime calls this with true and
        // onReady with false.
        if (!enabled2) {
            return
        }
        if (layoutHidden == b) {
            return
        }
        layoutHidden = b
        val group = sceneRoot!!
        TransitionManager.beginDelayedTransition(group)
        getHolders()[0]?.teacherCard?.visibility = if (layoutHidden) View.GONE else View.VISIBLE
        getHolders()[0]?.studentCard?.visibility = if (layoutHidden) View.GONE else View.VISIBLE
        sceneRoot?.postDelayed({ resetLayoutAfterTransition() }, 500)
    }

    private fun resetLayoutAfterTransition() {
        // Ends any running transition, moves the Laya shadow with refreshShadowLocation and
        // detaches the camera surface. The surface goes back only while the cards are visible, so
        // the preview is not attached while they are hidden.
        TransitionManager.endTransitions(sceneRoot)
        refreshShadowLocation()
        getHolders()[0]?.studentContainer?.removeAllViews()
        if (!layoutHidden) {
            getHolders()[0]?.studentContainer?.addView(
                getHolders()[0]?.surface,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    private var publicVersion: String? = null

    /**
     * 播放视频
     */
    @LogTag(tag = "course")
    private fun playVideo(
        videoFile: String, playType: String, autoPlay: Boolean
    ) {
        if (!StringUtils.isEmpty(playType)) {
            if (playType == "nextSum") {
                if (!File(videoFile).exists() || enabled2) {
                    this.playState = playType
                    this.autoPlay = false
                    this.nextSumPlayed = true
                    showPage(this.currentIndex + 1)
                    return
                }
            }
        }
        // playState must be stored before start, so the completion handler sees the type of the
        // clip that just ended.
        this.playState = playType
        this.autoPlay = autoPlay
        viewHolder?.teacherVideo?.setDataSource(DataSource(videoFile))
        viewHolder?.teacherVideo?.seekTo(1)
        viewHolder?.teacherVideo?.start()
    }

    private fun resumeVideos() {
        // Resumes both players with no visibility check; onResume calls it only when the plot
        // video is visible and not playing.
        viewHolder?.boutiqueVideo?.resume()
        viewHolder?.teacherVideo?.resume()
    }

    /**
     * 发送给laya 命令 action
     */
    private fun sendLayaAction(action: String?, obj: JsonObject?) {
        // Builds
        // {"cmd":"sendRecordDataToLaya","args":{"type":"playRecord","action":action,"data":obj}}
        // and sends it. Example: sendLayaAction("lock", {}) sends action "lock" with an empty data
        // object.
        val json = JsonObject()
        json.addProperty("cmd", "sendRecordDataToLaya")
        val args = JsonObject()
        args.addProperty("type", "playRecord")
        args.addProperty("action", action)
        args.add("data", obj)
        json.add("args", args)
        sendToLaya(json)
    }

    /**
     * 出题页面 按钮开关配置
     */
    private fun updateNavButtons(index: Int) {
        // Example with 5 pages: index 0 disables previous, index 4 disables next, and indexes 1 to
        // 3 enable both. With pages null the size counts as 0, so next is disabled only for index
        // -1.
        viewHolder?.setPreviewEnabled(index != 0)
        viewHolder?.setNextEnabled(index != (pages?.size ?: 0) - 1)
    }

    private fun showCourseReport(courseReportBean: CourseReportBean) {
        // Sends the completion tracking events before the report dialog opens.
        ExtraEvent.trackAll(15)
        ExtraEvent.trackDetails(16)
        PageEvent.trackEventSecondWith(
            campId, "campName", courseReportBean.chapterName,
            "courseName", courseReportBean.name
        )
        showReportDialog(courseReportBean)
    }

    private fun showReportDialog(courseReportBean: CourseReportBean) {
        // The report dialog's listener handles the lesson's end. Close exits the page. Again
        // restarts from page 0 inside this fragment. Share opens an envelope dialog with the given
        // bitmap.
        NewStageBridge.track(9)
        CourseReportDialog(baseActivity, courseReportBean)
            .hideStatsForMakeUp("AiMakeUpLessonFragment")
            .setListener(object : CourseReportListener {

                override fun onClose() {
                    callExitPage()
                }

                override fun onAgain() {
                    // Restarting resets the timer, shows Laya again, hides the plot video in every
                    // holder and resends page 0.
                    startTime = DateUtils.now().time
                    setLayaVisible(true)
                    forEachHolder(Consumer { hideBoutiqueVideo(it) })
                    currentIndex = 0
                    showPage(currentIndex)
                    NewStageBridge.track(10)
                }

                private fun hideBoutiqueVideo(viewHolder: CourseViewHolder) {
                    val boutiqueVideo = viewHolder.boutiqueVideo
                    boutiqueVideo?.visibility = View.GONE
                }

                override fun onShare(bitmap: Bitmap) {
                    val dialog = EnvelopeDialog(baseActivity, bitmap)
                    dialog.show()
                }
            }).show()
    }

    /**
     * 通用显示页码方法
     */
    @LogTag(tag = "course")
    private fun showPage(index: Int) {
        // Returns early for null pages or an out-of-range index, so callers may pass currentIndex
        // + 1 on the last page without effect. Otherwise it sets currentIndex, updates the buttons
        // and the "n/total" label, reads the page's example.json and sends it to Laya as
        // "sendData". Example: index 2 of 5 pages gives the label "3/5". A read failure only
        // prints the trace, and the index and label stay updated.
        if (pages == null) return
        if (index >= 0 && index < pages!!.size) {
            currentIndex = index
            val pageText: String = (index + 1).toString() + "/" + pages!!.size
            updateNavButtons(index)
            viewHolder?.setIndexText(pageText)
            val jsonPath = buildResourcePath(
                pages!![index].example
            ) + "example.json"
            try {
                Okio.source(File(jsonPath)).use { fileSource ->
                    Okio.buffer(fileSource)
                        .readString(StandardCharsets.UTF_8).run {
                            val obj: JsonObject = JsonParser().parse(this).asJsonObject
                            sendLayaAction("sendData", obj)
                        }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun getLayoutId2(): Int {
        // Tablets get the tablet layout and every other device gets the phone layout; both must
        // contain the ids CourseViewHolder looks up.
        return if (DeviceUtils.isTablet()) {
            R.layout.fragment_ai_make_up_lesson
        } else R.layout.fragment_ai_make_up_lesson_phone
    }

    @LogTag(tag = "course")
    override fun initData2() {
        this.record = arguments?.getParcelable("AiMakeUpLessonFragment.id")
        if (this.record == null) {
            ToastHelper.showError("数据加载异常")
            callExitPage()
            return
        }
        PermissionHelper(this).requestPermissions(
            object : PermissionHelper.PermissionCallback {
                override fun onCallBack(name: String, code: Int): Boolean {
                    initCourse()
                    return false
                }

                override fun onError(e: Throwable) {
                    ApiException.from(e).showToast()
                    callExitPage()
                }
            }, Manifest.permission.CAMERA
        )
    }

    /**
     * Paired with onClearFinished: the downloader's cache clear keeps a loading indicator on
     * screen.
     */
    override fun onClearStart() {
        showLoading()
    }

    @LogTag(tag = "course")
    override fun initView2() {
        sceneRoot = findView<ViewGroup>(R.id.scene_root) as ViewGroup
        viewHolder = CourseViewHolder(this, sceneRoot!!)
        getHolders()[0] = viewHolder
    }

    private fun getCourseModel(): CourseModel {
        return courseModelLazy.value
    }

    /**
     * Runs the consumer for each non-null holder slot.
     */
    private fun forEachHolder(consumer: Consumer<CourseViewHolder>) {
        getHolders().forEach {
            if (it != null) {
                consumer.accept(it)
            }
        }
    }

    override fun createModelProvider(): ViewModelProvider {
        return BaseViewModelProvider(this)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Forwards the request code and result bundle to startFragmentForResult, then pops this
        // fragment.
        super.onFragmentResult(requestCode, resultCode, data)
        startFragmentForResult(requestCode, data)
        pop2()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Same as onFragmentResult, but it takes the extras from the Intent, which gives null when
        // data is null.
        super.onActivityResult(requestCode, resultCode, data)
        startFragmentForResult(requestCode, data?.extras)
        pop2()
    }

    /**
     * Set in onPause, so onResume refreshes only after a real pause and not on the first resume.
     */
    private var wasPaused = false

    override fun onPause() {
        super.onPause()
        wasPaused = true
        pauseVideos()
    }

    override fun onResume() {
        super.onResume()
        // The first resume after creation returns here. After a pause, a visible plot video that
        // is not playing is resumed. A visible one that is still playing, or a hidden one, leads
        // to the current page being resent to Laya.
        if (!wasPaused) {
            return
        }
        if (viewHolder?.boutiqueVideo != null && viewHolder?.boutiqueVideo?.visibility == View.VISIBLE) {
            if (viewHolder?.boutiqueVideo?.isPlaying == false) {
                resumeVideos()
            } else {
                showPage(currentIndex)
            }
        } else {
            showPage(currentIndex)
        }
        wasPaused = false
    }

    private fun sendClickCount() {
        sendLayaAction("clickCount", JsonObject())
    }

    private fun pauseVideos() {
        // The teacher video and Laya are always paused; the plot video is paused only when it is
        // visible.
        viewHolder?.teacherVideo?.pause()
        pauseLaya()
        if (viewHolder?.boutiqueVideo != null && viewHolder?.boutiqueVideo?.visibility == View.VISIBLE) {
            viewHolder?.boutiqueVideo?.pause()
        }
    }

    override fun onClearFinished() {
        dismissLoading()
    }

    override fun getLayaContainer(): FrameLayout? {
        // Laya is hosted in the holder's shadow container; this is null before initView2 runs.
        return viewHolder?.shadowContainer
    }

    override fun getRenderers(): Array<LayaActionCallback> {
        // Every callback below indexes pages!! with currentIndex, so each expects loadRecordConfig
        // to have parsed the pages. On the last page, onStage, onNext and a right answer send
        // "clickCount" instead of going on.
        return arrayOf<LayaActionCallback>(PlayRecordHandler(object : PlayRecordHandler.PlayRecordListener {

            override fun onStage() {
                if (currentIndex == pages!!.size - 1) {
                    sendClickCount()
                } else {
                    // Plays the page's onStage.mp4 in the plot video from 0 and shows it, unless a
                    // clip is already playing.
                    val videoPath = buildResourcePath(pages!![currentIndex].onStage) + "onStage.mp4"
                    if (viewHolder?.boutiqueVideo?.isPlaying == true) {
                        return
                    }
                    viewHolder?.boutiqueVideo?.setDataSource(DataSource(videoPath))
                    viewHolder?.boutiqueVideo?.seekTo(0)
                    viewHolder?.boutiqueVideo?.start()
                    viewHolder?.boutiqueVideo?.visibility = View.VISIBLE
                }
            }

            override fun onNext() {
                // Clears nextSumPlayed, so forward switching works again after Laya moves on.
                nextSumPlayed = false
                if (currentIndex == pages!!.size - 1) {
                    sendClickCount()
                } else {
                    // 视频不存在或正在播放时都暂停
                    if (viewHolder?.boutiqueVideo?.isPlaying != false) {
                        viewHolder?.boutiqueVideo?.pause()
                    }
                    showPage(currentIndex + 1)
                }
            }

            override fun onVideoTime() {
                // Collapses the cards and starts the standby clip with autoPlay true, which the
                // completion handler keeps looping.
                nextSumPlayed = false
                setControlsHidden(true)
                val standby = pages!![currentIndex].standby
                playVideo(buildResourcePath(standby) + "standby.mp4", "standby", true)
            }

            override fun onClickCount(id: Int, level: Int) {
                // Laya's click count is turned into the study report.
                reportProgress(id, level)
            }

            override fun onReady(type: Int, index: Int) {
                // Plays the page's example clip as "ready", which has no follow-up on completion.
                // It then shows the cards and tells Laya to start.
                nextSumPlayed = false
                val example = pages!![currentIndex].example
                playVideo(buildResourcePath(example) + "example.mp4", "ready", false)
                setControlsHidden(false)
                sendLayaAction("start", JsonObject())
            }

            override fun onInsertPlayRecord(data: RecordConfigBean.ArgsDataBean) {
                // "playPlotVideo" restarts whatever source the plot video already holds, from
                // position 1, and hides Laya; it does nothing while a clip is playing.
                if ("playPlotVideo" == data.insertCmd) {
                    if (viewHolder?.boutiqueVideo?.isPlaying == true) {
                        return
                    }
                    viewHolder?.boutiqueVideo?.seekTo(1)
                    viewHolder?.boutiqueVideo?.start()
                    viewHolder?.boutiqueVideo?.visibility = View.VISIBLE
                    setLayaVisible(false)
                } else {
                    data.isOnLargeStage
                }
            }

            override fun onAnswerFace(index: Int) {
                setControlsHidden(true)
            }

            override fun onAnswerResult(right: Boolean) {
                // A right answer locks Laya. On the last page it sends clickCount; otherwise it
                // plays rightSum, whose completion shows the next page. If rightSum is empty this
                // callback does not move on. A wrong answer plays wrongSum, whose completion sends
                // "unLock".
                if (right) {
                    sendLayaAction("lock", JsonObject())
                    nextSumPlayed = false
                    if (currentIndex == pages!!.size - 1) {
                        sendClickCount()
                    } else if (!TextUtils.isEmpty(pages!![currentIndex].rightSum)) {
                        val rightSum = pages!![currentIndex].rightSum
                        playVideo(buildResourcePath(rightSum) + "rightSum.mp4", "rightSum", false)
                    }
                } else {
                    nextSumPlayed = false
                    if (!TextUtils.isEmpty(pages!![currentIndex].wrongSum)) {
                        val wrongSum = pages!![currentIndex].wrongSum
                        playVideo(buildResourcePath(wrongSum) + "wrongSum.mp4", "wrongSum", false)
                    }
                }
            }

            override fun onUnlock() {
            }
        }))
    }

    override fun getLayaCallback(): LayaEventAdapter {
        // Created once and cached in layaCallback.
        if (layaCallback == null) {
            layaCallback = object : LayaEventAdapter() {

                override fun onVideoStart(i: Int) {
                    // Starts the plot video with whatever source it already holds.
                    viewHolder?.boutiqueVideo?.start()
                }

                @LogTag
                override fun onPlayVideo(
                    type: String,
                    path: String,
                    autoPlay: Boolean,
                    first: Boolean,
                    isDark: Boolean
                ) {
                    // Paths from Laya are resolved against the course root and version, not
                    // resourceDir. Example: path "a/b.mp4" becomes root + "/" + version +
                    // "/a/b.mp4".
                    val path2 =
                        StorageUtils.getRecordCourseDir() + File.separator + publicVersion + File.separator + path
                    AppLog.debug("laya json data is path :$path,autoplay is $autoPlay")
                    // A playing clip is paused and stopped before the new source is loaded. The
                    // video is shown at position 1 and Laya is hidden, but playback starts only
                    // when autoPlay is true.
                    viewHolder?.boutiqueVideo?.run {
                        if (isPlaying) {
                            pause()
                            stop()
                        }
                        setDataSource(DataSource(path2))
                        seekTo(1)
                        visibility = View.VISIBLE
                    }
                    setLayaVisible(false)
                    if (autoPlay) {
                        viewHolder?.boutiqueVideo?.start()
                    }
                }

                override fun onNormalVideoStop() {
                    // Shows Laya again, stops the plot video if it is playing and hides it.
                    setLayaVisible(true)
                    viewHolder?.boutiqueVideo?.run {
                        if (isPlaying) {
                            stop()
                        }
                        visibility = View.GONE
                    }
                }

                override fun onCourseStateChanged(courseState: PageState) {
                    // Only the first PREPARED state sends the current page; later state changes do
                    // nothing here.
                    if (!isCourseReady && PageState.PREPARED == courseState) {
                        showPage(currentIndex)
                        isCourseReady = !isCourseReady
                    }
                }

                override fun onLayaLoaded() {
                    // Hides the Laya loading overlay that showLoadingAnim's show event brought up.
                    LayaBoxWrapper.postHideEvent()
                }

                override fun onPlayAudio(soundPath: String, type: String): Boolean {
                    // Resolves the sound path the same way as onPlayVideo, plays it through the
                    // Laya controller without a callback, and returns true.
                    val path2 = StorageUtils.getRecordCourseDir() + File.separator + publicVersion +
                            File.separator + soundPath
                    getLayaController().playUrlWithCallback(
                        path2,
                        type, null
                    )
                    return true
                }
            }
        }
        return layaCallback!!
    }

    override fun createLayaHelper(): LayaParams {
        // Copies courseType at call time. getLayaUrl must set it first, otherwise the helper is
        // built with null.
        val courseType = this.courseType
        return object : LayaParams(courseType) {
            override fun getExtraData(): JsonObject? {
                val recordChapterConfig =
                    record?.courseConfig?.recordChapterConfig ?: return null
                // When aiType is -1, Laya gets no extra data. Otherwise courseResData is passed
                // through GsonUtils.toJson, parsed, and wrapped under "courseResData".
                return if (recordChapterConfig.aiType != -1) {
                    JsonBuilder2.create()
                        .addElement(
                            "courseResData",
                            JsonParser().parse(GsonUtils.toJson(recordChapterConfig.courseResData))
                        ).build()
                } else null
            }

            override fun getType(): Int {
                return 9
            }
        }
    }

    fun setSwitching(switching: Boolean) {
        // Used by switchPage's delayed task to release the switching lock.
        this.switching = switching
    }

    /**
     * 切换是否显示 example/nextSum 视频 和 laya
     */
    private fun switchPage(forward: Boolean) {
        // Requires pageState PREPARED, otherwise it shows a toast. The switching flag blocks
        // repeated taps for 1000 ms. Laya is stopped at once and again after 200 ms.
        if (PageState.PREPARED != pageState) {
            ToastHelper.showResId(R.string.course_sort_ready)
            return
        }
        if (switching) {
            return
        }
        switching = true
        ThreadUtils.runOnUiThreadDelayed({ setSwitching(false) }, 1000)
        getLayaController().stop()
        ThreadUtils.runOnUiThreadDelayed({ getLayaController().stop() }, 200)
        if (forward) {
            NewStageBridge.track(8)
            // A forward tap acts only while nextSumPlayed is false. Without a nextSum clip it
            // plays the next page's example as "ready", flips nextSumPlayed to true and shows the
            // next page. With one it requests nextSum, which also moves on. Further forward taps
            // do nothing until a Laya callback clears the flag.
            if (!nextSumPlayed) {
                if (pages.isNullOrEmpty()) {
                    return
                }
                viewHolder?.boutiqueVideo?.pause()
                val nextVideoPath: String?
                if (TextUtils.isEmpty(pages!![currentIndex].nextSum)) {
                    nextVideoPath =
                        buildResourcePath(pages!![currentIndex + 1].example) + "example.mp4"
                    playVideo(nextVideoPath, "ready", false)
                    nextSumPlayed = !nextSumPlayed
                    showPage(currentIndex + 1)
                } else {
                    nextVideoPath =
                        buildResourcePath(pages!![currentIndex].nextSum) + "nextSum.mp4"
                    playVideo(nextVideoPath, "nextSum", false)
                    nextSumPlayed = true
                }
            }
        } else {
            NewStageBridge.track(7)
            // Going back stops and hides the plot video, shows Laya and sends the previous page;
            // on page 0 showPage ignores index -1.
            viewHolder?.boutiqueVideo?.stop()
            setLayaVisible(true)
            viewHolder?.boutiqueVideo?.visibility = View.GONE
            showPage(currentIndex - 1)
        }
    }

    private fun initCourse() {
        // The tracking ids are set before the enter events that use them are sent.
        this.campId = 67
        this.courseLogId = 70
        PageEvent.trackEventWith(
            campId, "campName", record?.chapterName,
            "courseName", record?.courseResourceId
        )
        PageEvent.trackEventWith(
            courseLogId, "campName", record?.chapterName,
            "courseName", record?.courseResourceId
        )
        this.wasPaused = false
        // The config is loaded before Laya starts from the cloud animation, so pages and
        // resourceDir are in place when Laya first reports PREPARED.
        loadRecordConfig()
        initRtcEngine()
        showLoadingAnim()
        bindCourseModel()
        viewHolder?.setTitle(record?.chapterName ?: "")
        ExtraEvent.trackArgs(16)
        // Listens for Laya messages. A sendRecordDataToNative message whose args type is
        // "playRecord" and that carries "challenge" opens the live dialog through the ARouter
        // service, with liveId or 0. JSON errors are only printed.
        EventBus.getInstance().subscribe(
            this, "laya_js_call_key",
            object : EventBus.EventListener<LayaReceive> {
                override fun onEvent(receive: LayaReceive?) {
                    if (receive?.callEnum == BridgeAction.sendRecordDataToNative) {
                        if (!StringUtils.isEmpty(receive?.params)) {
                            try {
                                val args = JSONObject(receive?.params).optJSONObject("args")
                                if ("playRecord" == args.optString("type")) {
                                    if (args.has("challenge")) {
                                        (ARouter.getInstance()
                                            .build("/live/liveclassimpl")
                                            .navigation() as ILive).showLiveDialog(
                                            getScopeProvider(),
                                            record?.liveId ?: 0
                                        )
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        )
        EventTracker.track(
            17,
            "courseCategory", record?.courseCategory,
            "courseName", record?.chapterName,
            "courseStep", record?.courseStep,
            "courseID", record?.liveId
        )
    }

    private fun buildResourcePath(path: String): String {
        // Example: resourceDir D and path "p1" give D/record/p1/, and callers append a file name
        // such as "example.json".
        return resourceDir + File.separator + "record" + File.separator + path + File.separator
    }

    /**
     * While true, a forward switchPage does nothing. The nextSum and no-nextSum forward steps set
     * it; onNext, onVideoTime, onReady and onAnswerResult clear it.
     */
    private var nextSumPlayed = false

    /**
     * 上报课堂学习数据
     */
    @LogTag(tag = "course")
    private fun reportProgress(id: Int, level: Int) {
        // Marks the lesson completed, so back exits without a dialog. Elapsed seconds are (now −
        // startTime) in ms divided by 1000, so 95,400 ms gives 95. They are sent with the page
        // count, id and level.
        courseCompleted = true
        val startTime1 = (DateUtils.now().time - startTime).toInt() / 1000
        getCourseModel().getMissedRecordStudyReport(pages?.size ?: 0, id, level, startTime1.toLong())
    }

    override fun getLayaUrl(): String? {
        // This sets courseType as a side effect. createLayaHelper captures it, and it stays null
        // until this method has run.
        courseType = LessonType.REPAIR
        val gameUrl = record?.remedialGameUrl
        val publicVersion = record?.courseConfig?.recordChapterConfig?.version
        val baseCoursePath = StorageUtils.getRecordCourseDir()
        return "file://" + "${baseCoursePath}${File.separator}${publicVersion}${File.separator}" + "index.js?course=" + gameUrl +
                "&loadResMode=1"
    }

    /**
     * 加载彩云动画
     */
    private fun showLoadingAnim() {
        // After the progress-cloud animation calls back, the clouds disperse, the Laya show event
        // is posted and Laya is initialized.
        enterProgressCloudAnim {
            disperseCloudAnim()
            LayaBoxWrapper.postShowEvent()
            initLaya()
        }
    }

    @LogTag(tag = "course")
    private fun initRtcEngine() {
        try {
            val surfaceV: SurfaceView = if (ViEAndroidGLES20.IsSupported(baseActivity)) {
                ViEAndroidGLES20(baseActivity)
            } else {
                SurfaceView(baseActivity)
            }
            rtcEngine4 = RtcEngine.create(
                baseActivity,
                PlatformFactory.getPlatformWeight().agoraAppid,
                object : IRtcEngineEventHandler() {}
            )
            rtcEngine4.setupLocalVideo(
                VideoCanvas(
                    surfaceV,
                    1,
                    0
                )
            )
            rtcEngine4.enableVideo()
            rtcEngine4.enableLocalVideo(true)
            rtcEngine4.startPreview()
            viewHolder?.showSurface(surfaceV)
        } catch (e: Exception) {
            AppLog.debug("rtc engine init failed: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Set by switchPage and cleared by the delayed setSwitching(false) 1000 ms later.
     */
    private var switching: Boolean = false

    private fun getHolders(): Array<CourseViewHolder?> = holdersLazy.value

    /**
     * 课堂界面控件
     */
    private inner class CourseViewHolder(
        private val fragment: BaseFragment<*>,
        private val root: View
    ) : View.OnClickListener {

        private var layoutSceneContent: ViewGroup? = null

        private var nameText: TextView? = null

        private var previewButton: TextView? = null

        private var nextButton: TextView? = null

        private var indexText: TextView? = null

        private var replayButton: EasyTextView? = null

        /**
         * The plot video shared by the Laya callbacks. Its visibility decides whether onPause and
         * onResume pause or resume it.
         */
        var boutiqueVideo: BaseVideoView? = null
            private set

        var teacherVideo: BaseVideoView? = null
            private set

        var studentContainer: FrameLayout? = null
            private set

        var shadowContainer: FrameLayout? = null
            private set

        private var refreshButton: View? = null

        /**
         * The camera view from showSurface, kept so resetLayoutAfterTransition can attach it
         * again.
         */
        var surface: SurfaceView? = null
            private set

        var teacherCard: View? = null
            private set

        var studentCard: View? = null
            private set

        init {
            bindViews()
        }

        private fun bindViews() {
            layoutSceneContent = root.findViewById(R.id.layout_scene_content)
            replayButton = root.findViewById(R.id.view_replay_course)
            refreshButton = root.findViewById(R.id.iv_refresh)
            teacherCard = root.findViewById(R.id.teacher_card)
            studentCard = root.findViewById(R.id.student_card)
            teacherVideo = root.findViewById(R.id.video_teacher_course)
            studentContainer = root.findViewById(R.id.video_student_course)
            boutiqueVideo = root.findViewById(R.id.vv_boutique_video)
            nameText = root.findViewById(R.id.tv_name_course)
            previewButton = root.findViewById(R.id.iv_preview_course)
            nextButton = root.findViewById(R.id.iv_next_course)
            indexText = root.findViewById(R.id.tv_index_course)
            shadowContainer = root.findViewById(R.id.fl_layaShadowFlow)
            val teachCover = root.findViewById<ImageView>(R.id.iv_teachCover)
            previewButton?.setOnClickListener(this)
            refreshButton?.setOnClickListener(this)
            nextButton?.setOnClickListener(this)
            root.findViewById<View>(R.id.iv_back_course)?.setOnClickListener(this)
            teacherVideo?.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT)
            // Event -99004 hides the teacher cover. Event -99016 acts on playState: standby with
            // autoPlay restarts from 0, wrongSum unlocks Laya, rightSum shows the next page, and
            // nextSum flips nextSumPlayed, refreshes Laya and shows the next page. "ready" has no
            // follow-up.
            teacherVideo?.setOnPlayerEventListener { type: Int, _: Bundle? ->
                when (type) {
                    -99004 -> {
                        teachCover?.visibility = View.GONE
                    }
                    -99016 -> {
                        if (autoPlay && "standby" == playState) {
                            teacherVideo?.seekTo(0)
                            teacherVideo?.start()
                        } else if ("wrongSum" == playState) {
                            sendLayaAction("unLock", JsonObject())
                        } else if ("rightSum" == playState) {
                            showPage(currentIndex + 1)
                        } else if ("nextSum" == playState) {
                            nextSumPlayed = !nextSumPlayed
                            refreshLaya()
                            showPage(currentIndex + 1)
                        }
                    }
                }
            }
        }

        fun setIndexText(pageText: String) {
            var pageText = pageText
            // Prefixes a "0" to labels shorter than two characters.
            if (pageText.length < 2) {
                pageText = "0$pageText"
            }
            indexText?.text = pageText
        }

        fun setPreviewEnabled(enabled: Boolean) {
            previewButton?.isEnabled = enabled
        }

        fun setNextEnabled(enabled: Boolean) {
            nextButton?.isEnabled = enabled
        }

        fun setTitle(chapterName: String) {
            nameText?.text = chapterName
        }

        fun showSurface(surfaceV: SurfaceView) {
            // Removes existing children first, so the container holds only this preview, and keeps
            // the view for later re-attachment.
            surface = surfaceV
            studentContainer?.removeAllViews()
            studentContainer?.addView(
                surfaceV,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }

        @SensorsDataInstrumented
        override fun onClick(view: View) {
            // Previous and next go through switchPage. Replay hides its button, restarts the plot
            // video from 0 and hides Laya. Back exits at once after completion, otherwise it asks
            // for confirmation, tracks the leave and exits. Refresh resets the record. Each click
            // is reported to the analytics helper exactly once.
            val id = view.id
            if (id == R.id.iv_preview_course) {
                LogUtil.logNativeInfo("上一课")
                switchPage(false)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            } else if (id == R.id.iv_next_course) {
                LogUtil.logNativeInfo("下一课")
                switchPage(true)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            } else if (id == R.id.view_replay_course) {
                LogUtil.logNativeInfo("点击重新播放")
                viewHolder?.replayButton?.visibility = View.GONE
                viewHolder?.boutiqueVideo?.seekTo(0)
                viewHolder?.boutiqueVideo?.start()
                viewHolder?.boutiqueVideo?.visibility = View.VISIBLE
                setLayaVisible(false)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            } else if (id == R.id.iv_back_course) {
                LogUtil.logNativeInfo("离开课堂")
                if (courseCompleted) {
                    LogUtil.logNativeInfo("---AI补课完成后直接离开课堂")
                    callExitPage()
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    return
                }
                MessageDialog(fragment)
                    .setTitle(R.string.course_vip_exit)
                    .setMessage(R.string.course_vip_exit_tips)
                    .setButtonListener(object : DialogButtonListener {
                        override fun onConfirm(dialog: Dialog) {
                            ExtraEvent.trackAll(
                                14,
                                "leaveTime",
                                DateUtils.getNowString()
                            )
                            PageEvent.trackEventSecondWith(
                                courseLogId,
                                "campName", record?.chapterName,
                                "courseName", record?.courseResourceId
                            )
                            callExitPage()
                        }

                        override fun onCancel(dialog: Dialog) {
                        }
                    }).show()
            } else if (id == R.id.iv_refresh) {
                RecordCommands.resetRecord()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
