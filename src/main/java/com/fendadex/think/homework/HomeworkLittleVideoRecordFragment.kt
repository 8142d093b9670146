/*
 * Runs a screen for recording a homework video: courseware (Laya) content plays beside a camera
 * preview, and the learner either screen-records it or picks an existing video from the gallery,
 * then the video path is handed to the little-teacher page. initView2 binds the views, and
 * initData2 reads the arguments. After a cloud animation, updateUserInfoView loads Laya and the
 * camera. Pressing record checks permissions, requests media projection, shows a countdown and
 * then starts recording. While recording, a once-per-second volume sampler updates the status
 * icon. Shared fields tie the steps together: mIsTimeOut chooses what happens when recording
 * completes, and currentLayaView decides which container Laya renders into.
 */
package com.fendadex.think.homework

import android.Manifest
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.cardview.widget.CardView
import androidx.lifecycle.Lifecycle

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.fendadex.common.util.DeviceUtils2
import com.fendadex.common.rx.bus.EventBus
import com.fendadex.common.log.LogFacade
import com.fendadex.common.rx.rxpermissions.RxPermissions
import com.fendadex.think.homework.upload.ClapAnimator
import com.fendadex.think.homework.upload.NotificationHelper
import com.fendadex.think.homework.view.CheeringIpView
import com.fendadex.think.homework.view.LittleTeacherInfoView
import com.fendadex.think.homework.view.RecordButton
import com.fendadex.think.homework.view.RecordTimeoutDialog
import com.fendadex.think.homework.view.VolumeLevelView
import com.fendadex.think.homework.view.guide.RecordGuideView
import com.fendadex.think.homework.view.guide.ScaleCloseView
import com.fendadex.obberen.pad.navigator.KlzzNavigator
import com.fendadex.obberen.pad.analytics.event.Analytics
import com.fendadex.obberen.pad.launch.StageParams
import com.fendadex.obberen.pad.arouter.RouterService
import com.fendadex.obberen.pad.arouter.RouterServices
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment
import com.fendadex.obberen.pad.bean.LittleTeacherBean
import com.fendadex.obberen.pad.bean.MyInfoBean
import com.fendadex.obberen.pad.helper.AppConfigReader
import com.fendadex.obberen.pad.enums.LessonType
import com.fendadex.obberen.pad.pagebean.CourseData
import com.fendadex.obberen.pad.pagebean.CourseReviewData
import com.fendadex.obberen.pad.ui.eyeprotect.CountDownView
import com.fendadex.obberen.pad.ui.dialog2.UploadFileDialog
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter
import com.fendadex.obberen.pad.ui.laya2.LayaVase.LayaStyle
import com.fendadex.obberen.pad.ui.view.CameraSurfaceView
import com.fendadex.obberen.pad.helper2.AppPrefs
import com.fendadex.obberen.pad.helper2.CameraHelper
import com.fendadex.obberen.pad.ui.laya2.LayaVase
import com.fendadex.obberen.pad.helper2.GlideImageEngine
import com.fendadex.obberen.pad.helper2.StorageUtils
import com.fendadex.obberen.pad.helper2.ToastHelper
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.android.schedulers.AndroidSchedulers

import com.uber.autodispose.AutoDispose as LifecycleBinder
import lib.screenrecord.core.ScreenRecorder
import lib.screenrecord.core.callback.ProjectionCallback
import lib.screenrecord.core.callback.RecordCallback

import io.reactivex.Observable as RxObservable
import io.reactivex.disposables.Disposable
import com.fendadex.common.rx.RxSchedulers

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Registered under this route path. The class is its own click listener, accelerometer listener
 * and RecordButton listener, so recording start, stop and timeout arrive through the
 * RecordButtonListener overrides below.
 */
@Route(path = "/homework/homeworklittlevideorecordfragment")
class HomeworkLittleVideoRecordFragment : KlzzBaseLayaFragment(), View.OnClickListener, SensorEventListener, RecordButton.RecordButtonListener {

    /**
     * Factory that packs both beans into the arguments under the keys that initData2 reads back.
     * Either bean may be null, but a null course review makes initData2 show an error and exit the
     * page.
     */
    companion object {
        @JvmStatic
        fun newInstance(courseReviewData: CourseReviewData?, littleTeacherBean: LittleTeacherBean?): HomeworkLittleVideoRecordFragment {
            val fragment = HomeworkLittleVideoRecordFragment()
            val extras = Bundle()
            extras.putParcelable("DATA_COURSE_REVIEW", courseReviewData)
            extras.putParcelable("DATA_LITTLE_TEACHER", littleTeacherBean)
            fragment.arguments = extras
            return fragment
        }
    }

    /**
     * Last display rotation seen by onSensorChanged. Because it starts at 0, the camera is only
     * re-notified once the rotation moves away from 0 or changes after that.
     */
    private var lastRotation = 0
    private var mSensorManager: SensorManager? = null
    /**
     * Highest volume sampled in the current detection window. checkVolumeLevel resets it to 0.0
     * after each verdict.
     */
    private var maxVolume = 0.0
    /**
     * onTimeout sets this to true and onRecordStop sets it to false. onComplete reads it to choose
     * between navigating directly and showing the timeout dialog.
     */
    private var mIsTimeOut = false
    /**
     * Subscription of the once-per-second volume sampler. It is disposed when recording completes
     * or fails, and it is also auto-disposed at ON_DESTROY.
     */
    private var timerDisposable: Disposable? = null
    private var mBtnRecord: RecordButton? = null // 录制按钮
    private var mIvStatus: View? = null // 录音状态图标
    private var mIvMicVolume: VolumeLevelView? = null // 麦克风音量指示图
    private var mBtnUpload: Button? = null // 上传视频按钮
    private var mBtnGuide: View? = null // 录制引导按钮
    private var mCourseReviewData: CourseReviewData? = null
    /**
     * Container that Laya moves into when switched to full screen. It is hidden again when Laya
     * returns to the centre.
     */
    private var mLayaFullScreenContainer: FrameLayout? = null

    // 当前承载 Laya 的容器
    private lateinit var currentLayaView: FrameLayout

    private var mLittleTeacherInfo: LittleTeacherBean? = null

    /**
     * Card that receives the CameraSurfaceView created in initCamera.
     */
    private var layoutPreview: CardView? = null
    private var cameraSurfaceView: CameraSurfaceView? = null

    /**
     * Becomes true once initLayaView has run. onSupportVisible only reloads Laya when this is set.
     */
    private var mLayaInitialized = false
    /**
     * Replaced from the little-teacher bean in initData2. These defaults apply only when that bean
     * is null.
     */
    private var speakLittleTeacher = 30 // 说话音量阈值
    private var speakLoudLittleTeacher = 50 // 大声说话音量阈值
    private var maxTimes = 30 // 每轮音量采样次数
    private var detectionInterval = 10 // 达到此检测次数后判定音量
    /**
     * Starts equal to maxTimes, so the very first samples go straight into checkVolumeLevel
     * instead of counting up from 0.
     */
    private var detectCount = 30
    /**
     * Set by initCamera. It gates sensor listening, camera release in onPause, and re-initialising
     * the camera after permission is granted.
     */
    private var cameraStarted = false // 是否已开启摄像头预览

    // 学前版
    private var ivAvatar: ImageView? = null
    private var tvNickName: TextView? = null
    private var mInfoPreschool: LittleTeacherInfoView? = null
    private var cvPreschool: View? = null

    private var mLayaCenterView: FrameLayout? = null

    private var ivGiftCat: ImageView? = null
    private var ivGiftTiger: ImageView? = null
    private var ivGiftBear: ImageView? = null
    private var ivGiftDeer: ImageView? = null
    private var ivIPCat: CheeringIpView? = null
    private var ivIPTiger: CheeringIpView? = null
    private var ivIPBear: CheeringIpView? = null
    private var ivIPDeer: CheeringIpView? = null

    /**
     * Drives the gift/cheering animation. It is started when the countdown ends and stopped on
     * stop, timeout or failure.
     */
    private var mIPCheersController: ClapAnimator? = null
    private var mLiveID: String? = null
    /**
     * Filled from MyInfoBean in updateUserInfoView and exposed through getAttendClass.
     */
    private var mAttendClass: Int = 0

    /**
     * Created in initView2. Until then, both permission checks return false.
     */
    private var rxPermissions: RxPermissions? = null // 甩给权限框架处理

    /**
     * Makes sure the "device_tips" listener is registered at most once for this fragment, however
     * many times recording is attempted while permissions are missing.
     */
    private var deviceTipsSubscribed = false

    /**
     * Gallery result callback. Handling is delayed 500 ms on the UI thread before the selection is
     * checked, and cancelling does nothing.
     */
    private val mLetterSelectCallback: OnResultCallbackListener<LocalMedia> = object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(list: List<LocalMedia>) {
            val fragment = this@HomeworkLittleVideoRecordFragment
            ThreadUtils.runOnUiThreadDelayed({ showSelectedMedia(list, fragment) }, 500L)
        }

        override fun onCancel() {
        }
    }

    /**
     * Only the first selected item is used. The video's duration is compared with a limit in
     * milliseconds. If the clip fits, its path and realPath are written into the little-teacher
     * bean and the page navigates on. Otherwise an error dialog is shown whose button reopens the
     * gallery.
     */
    private fun showSelectedMedia(list: List<LocalMedia>, fragment: HomeworkLittleVideoRecordFragment) {
        if (list.isEmpty()) {
            ToastUtils.showLong("选择视频出错了，请重试！")
        } else {
            val media: LocalMedia = list[0]
            LogFacade.debug("uploadFile", "---$media")

            // Default limit is 5 × 60 × 1000 = 300000 ms. A positive bean limit is in minutes, so
            // a value of 3 becomes 180000 ms.
            var limitVideoDuration: Long = 5 * 60 * 1000

            if (fragment.mLittleTeacherInfo != null) {
                if (fragment.mLittleTeacherInfo!!.littleTeacherVideoTimeLongLimit > 0) {
                    limitVideoDuration = fragment.mLittleTeacherInfo!!.littleTeacherVideoTimeLongLimit * 60 * 1000
                }
            }

            if (media.duration > limitVideoDuration) {
                LogFacade.warn("uploadFile", "选择视频时长大于5分钟")
                fragment.showExceptionDialog("请上传5分钟内的视频！")
                return
            } else {
                // A cropped clip uses cutPath. Otherwise Android 10 (Q) and later uses
                // androidQToPath, and older versions use path.
                val videoUrl: String = if (media.isCut) {
                    media.cutPath
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) media.androidQToPath else media.path
                }

                // If mLittleTeacherInfo is null, both writes are skipped and navigation still
                // passes null.
                fragment.mLittleTeacherInfo?.videoUrl = videoUrl
                fragment.mLittleTeacherInfo?.videoImgUrl = media.realPath
                KlzzNavigator.fromFragment<KlzzNavigator>(fragment).toLittleTeacher(fragment.mLittleTeacherInfo, fragment.mCourseReviewData)
            }
        }
    }

    fun getAttendClass(): Int {
        return mAttendClass
    }

    /**
     * Empty LayaEventAdapter subclass. getLayaCallback creates a new instance on every call.
     */
    class HomeworkLittleVideoRecordLayaView internal constructor() : LayaEventAdapter()

    override fun getLayaCallback(): LayaEventAdapter {
        return HomeworkLittleVideoRecordLayaView()
    }

    /**
     * Waits for the "device_tips" event after a permission dialog. When it arrives, both
     * permissions are checked again. If they are granted, the camera and sensor are started
     * (unless already running) and the recording flow begins. Otherwise the refusal is logged and
     * tracked. onDestroy unregisters the listener.
     */
    private fun initDeviceTipsListener() {
        if (deviceTipsSubscribed) {
            return
        }
        deviceTipsSubscribed = true
        EventBus.getInstance().subscribe(this, "device_tips", object : EventBus.EventListener<String> {
            override fun onEvent(message: String?) {
                if (isCameraGranted() && isRecordAudioGranted()) {
                    if (!cameraStarted) {
                        initCamera(getAttendClass())
                        startSensorListening()
                    }
                    startRecordFlow()
                } else {
                    LogFacade.notice("用户拒绝开启权限，无法开启录制")
                    Analytics.event("lt_recordfail").track()
                }
            }
        })
    }

    /**
     * 选择上传视频逻辑
     */
    private fun selectVideoToUpload() {
        LogFacade.debug("HomeworkLittleVideoRecordFragment", "selectVideoToUpload")
        val courseData = mCourseReviewData as CourseData
        // 埋点
        Analytics.event("lt_recordupload")
                .put("courseCategory", courseData.courseName)
                .put("courseName", courseData.courseName)
                .put("courseStep", courseData.courseStep)
                .put("courseID", courseData.courseId)
                .put("subject", mLittleTeacherInfo!!.subjectName).put(
                        "signInStatus",
                        if (mCourseReviewData!!.checkStatus == 0) "否" else "是").track()

        // Builds the MIME filter "video/mp4" from the bare suffix, so the gallery only lists MP4
        // videos.
        var videoSuffix = arrayOf("mp4")
        videoSuffix[0] = String.format("video/%s", videoSuffix[0].lowercase())

        // Opens the gallery for videos only, with a camera entry and 3 columns. It allows a single
        // selection, and the result goes to mLetterSelectCallback.
        PictureSelector.create(baseActivity)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                .imageEngine(GlideImageEngine.getInstance())
                .isCamera(true)
                .imageSpanCount(3)
                .maxSelectNum(1)
                .selectionMode(1)
                .queryMimeTypeConditions(*videoSuffix)
                .forResult(mLetterSelectCallback)
    }

    /**
     * 显示异常弹出框
     *
     * @param info  消息内容
     * @param btn   按钮提示内容
     */
    private fun showExceptionDialog(info: String?, btn: String = "重新上传") {

        // childFragmentManager cannot be used on a detached fragment, so the dialog is skipped
        // when the fragment is not added.
        if (!isAdded) {
            LogFacade.info("fragment 未被添加，取消显示对话框")
            return
        }

        val linkTemp = UploadFileDialog(childFragmentManager)
        linkTemp.setContent(info)
        linkTemp.setButtonText(btn)
        linkTemp.setListener(object : UploadFileDialog.UploadListener {
            // The dialog button reopens the gallery; closing it does nothing more.
            override fun onReUpload() {
                selectVideoToUpload()
            }

            override fun onClose() {
            }
        })
        linkTemp.show()
        LogFacade.info("显示异常弹窗$info")
    }

    /**
     * Returns true when a permission dialog was shown, meaning recording must wait. Exactly one
     * dialog is shown, picked by what is missing: both permissions give "camera_record_screen",
     * camera only gives "camera", microphone only gives "record". The dialog comes from the
     * service that ARouter resolves at "/mainpage/deviceimpl".
     */
    private fun checkPermissionsAndRequest(): Boolean {
        if (!isRecordAudioGranted() && !isCameraGranted()) {
            // 请求麦克风与相机
            (ARouter.getInstance().build("/mainpage/deviceimpl").navigation() as RouterService.IDevice)
                    .createDeviceDialog(childFragmentManager, baseActivity, "camera_record_screen",
                            "为了保障小老师视频的顺利录制，请允许“星河课堂”访问相关权限点击下方按钮，前往开启权限")
                    .show()
            return true
        }
        if (!isCameraGranted()) {
            // 请求相机
            (ARouter.getInstance().build("/mainpage/deviceimpl").navigation() as RouterService.IDevice)
                    .createDeviceDialog(childFragmentManager, baseActivity, "camera",
                            "为了保障小老师视频的顺利录制，请允许“星河课堂”访问相关权限点击下方按钮，前往开启摄像头权限")
                    .show()
            return true
        }
        if (!isRecordAudioGranted()) {
            // 请求麦克风
            (ARouter.getInstance().build("/mainpage/deviceimpl").navigation() as RouterService.IDevice)
                    .createDeviceDialog(childFragmentManager, baseActivity, "record",
                            "为了保障小老师视频的顺利录制，请允许“星河课堂”访问相关权限点击下方按钮，前往开启麦克风权限")
                    .show()
            return true
        }
        return false
    }

    /**
     * The tracking call needs both mCourseReviewData and mLittleTeacherInfo to be non-null. After
     * it, recording either waits for the "device_tips" event or starts the projection request
     * right away.
     */
    override fun onRecordStart() {
        Analytics.event("lt_recordstart")
                .put("courseCategory", mCourseReviewData!!.courseName)
                .put("courseName", mCourseReviewData!!.courseName)
                .put("courseStep", mCourseReviewData!!.courseStep)
                .put("courseID", mCourseReviewData!!.courseId)
                .put("subject", mLittleTeacherInfo!!.subjectName)
                .put("signInStatus", if (mCourseReviewData!!.checkStatus == 0) "否" else "是")
                .track()
        val needRequestPermission = checkPermissionsAndRequest()
        if (needRequestPermission) {
            // 等待权限授予后再开始录制
            initDeviceTipsListener()
        } else {
            LogFacade.info("开始录屏")
            startRecordFlow()
        }
    }

    /**
     * Clearing the timeout flag before stopping makes onComplete navigate straight to the
     * little-teacher page. The recorder is only stopped on Lollipop and later.
     */
    override fun onRecordStop() {
        mIsTimeOut = false
        // 结束录屏流程
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            stopScreenRecording()
        }
        mBtnRecord?.stop()
        mIPCheersController?.stop()
    }

    /**
     * Setting the flag before stopping makes onComplete show RecordTimeoutDialog instead of
     * navigating.
     */
    override fun onTimeout() {
        mIsTimeOut = true
        stopScreenRecording()
        mBtnRecord?.stop()
        mIPCheersController?.stop()
    }

    /**
     * Ticks every second. Each tick reads the recorder's current volume, feeds it to the level
     * detection and updates the meter on the main thread. Errors are only printed.
     */
    private fun startVolumeMonitor() {
        timerDisposable = RxObservable.interval(1L, TimeUnit.SECONDS)
            .subscribeOn(RxSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(LifecycleBinder.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe({ l ->
                val soundLevel: Double = ScreenRecorder.getInstance().currentVolume
                handleVolumeSample(l, soundLevel)
                // 更新音量动画
                mIvMicVolume?.updateLevel(soundLevel)
            }, { throwable ->
                throwable.printStackTrace()
            })
    }

    /**
     * Builds a file URL to index.js in the common course directory. For example, course source id
     * 12 gives ".../index.js?course=12&loadResMode=1". mCourseReviewData must be non-null here.
     */
    override fun getLayaUrl(): String {
        return "file://" + StorageUtils.getCommonCourseDir()
                .toString() + File.separator + "index.js?course=" + mCourseReviewData!!.courseSourceId + "&loadResMode=1"
    }

    /**
     * Picks the tablet or phone layout.
     */
    override fun getLayoutId2(): Int {
        return if (DeviceUtils2.isPad()) {
            R.layout.fragment_homework_little_video_record
        } else {
            R.layout.fragment_homework_little_video_record_phone
        }
    }

    /**
     * mLayaCenterView must already be bound by initView2, and currentLayaView must be set before
     * the base class asks for getLayaContainer.
     */
    override fun initData2() {
        if (arguments == null) {
            ToastUtils.showShort("数据异常")
            return
        }
        currentLayaView = mLayaCenterView!!
        mCourseReviewData = arguments?.getParcelable("DATA_COURSE_REVIEW")
        mLittleTeacherInfo = arguments?.getParcelable("DATA_LITTLE_TEACHER")
        if (mCourseReviewData == null) {
            ToastHelper.showError("数据加载异常")
            LogFacade.error("小老师录制页，因mItem为Null退出界面！")
            callExitPage()
            return
        }

        // The fallbacks of 30 and 50 apply only when the bean itself is null.
        speakLittleTeacher = mLittleTeacherInfo?.speakLittleTeacher ?: 30
        speakLoudLittleTeacher = mLittleTeacherInfo?.speakLoudLittleTeacher ?: 50
        if (AppConfigReader.isVideoLittleTeacherGuidance()) {
            mBtnGuide?.visibility = View.VISIBLE
        } else {
            mBtnGuide?.visibility = View.INVISIBLE
        }
        LogFacade.info("小老师录制页，mItem is $mCourseReviewData")

        // Laya and the camera are set up inside updateUserInfoView. So if the login service has no
        // MyInfoBean yet, neither is set up here.
        enterProgressCloudAnim {
            disperseCloudAnim()
            mLiveID = mCourseReviewData!!.courseId
            val myInfo = RouterServices.getLoginService().getMyInfoLiveData().value as MyInfoBean?
            if (myInfo != null) {
                updateUserInfoView(myInfo)
            }
            LogFacade.debug("homework", "---liveId---${mLiveID}")
        }

        // Only installs the notification provider. The notification is built when the recorder
        // asks for it.
        startProjectionService()
    }

    /**
     * Shows the preschool card and camera preview and hides the avatar, then loads Laya and
     * records that it has been loaded.
     */
    private fun initLayaView() {
        cvPreschool?.visibility = View.VISIBLE
        layoutPreview?.visibility = View.VISIBLE
        ivAvatar?.visibility = View.GONE

        LogFacade.debug("HomeworkLittleVideoRecordFragment", "initLaya 前 $layaView2")
        initLaya()
        mLayaInitialized = true
        LogFacade.debug("HomeworkLittleVideoRecordFragment", "initLaya 后$layaView2")
    }

    /**
     * The camera preview is only created here if camera permission is already granted. Otherwise
     * it is created later by the "device_tips" listener. The guide is attached only when the
     * config switch is on and this uid has not seen it yet.
     */
    private fun updateUserInfoView(myInfo: MyInfoBean) {
        LogFacade.debug("HomeworkLittleVideoRecordFragment", "updateUserInfoView")

        val name = myInfo.name
        mInfoPreschool?.setUserName(name)
        tvNickName?.text = name
        mAttendClass = myInfo.attendClass

        initLayaView()
        if (isCameraGranted()) {
            initCamera(mAttendClass)
        }
        // 学前版设置等级
        mLittleTeacherInfo?.let { mInfoPreschool?.setLevel(it.uploadCount) }

        // 配置读取开关
        val show = AppConfigReader.isVideoLittleTeacherGuidance()
        // 是否已展示过引导
        val hasShowGuide = AppPrefs.isGuideLittleTeacherRecord(RouterServices.getLoginService().uid)
        if (!hasShowGuide && show) {
            // 展示录制视频引导
            attachLayaView(RecordGuideView(0))
        }
    }

    /**
     * Shown after a timed-out recording. Confirming navigates with the bean passed in, and closing
     * does nothing.
     */
    private fun showResultDialog(mLittleTeacherInfo: LittleTeacherBean?) {
        if (!isAdded) {
            LogFacade.info("fragment 未被添加，取消显示对话框")
            return
        }
        val dialog = RecordTimeoutDialog(childFragmentManager)
        dialog.setListener(object : RecordTimeoutDialog.RecordTimeoutListener {
            override fun onConfirm() {
                KlzzNavigator.fromFragment<KlzzNavigator>(this@HomeworkLittleVideoRecordFragment).toLittleTeacher(mLittleTeacherInfo, mCourseReviewData)
            }

            override fun onClose() {

            }
        })
        dialog.show()
    }

    /**
     * Only runs once initCamera has run and camera permission is held. It binds CameraHelper to
     * the activity, registers the accelerometer as a rotation trigger and opens the camera.
     * onPause undoes this.
     */
    private fun startSensorListening() {
        if (cameraStarted && isCameraGranted()) {
            CameraHelper.bind(baseActivity)
            mSensorManager = getSystemService<SensorManager>(Context.SENSOR_SERVICE)
            // 监听加速度传感器以跟踪屏幕方向
            mSensorManager?.registerListener(this, mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
            CameraHelper.open()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time this fragment is on top, a scale-up overlay is attached whose finish moves
        // Laya to full screen.
        if (getTopFragment() === this) {
            attachLayaView(
                ScaleCloseView(baseActivity,
                    if (DeviceUtils.isTablet()) R.layout.layout_courseware_scale_up_musk else R.layout.layout_courseware_scale_up_musk_phone,
                    object : ScaleCloseView.OnFinishListener {
                        override fun onFinish() {
                            switchToFullScreenLaya()
                        }
                    })
            )
        }

        // Laya is reloaded on return to the top only if it was initialized before, data exists and
        // Laya is not ready.
        if (getTopFragment() === this && !isReady() && mCourseReviewData != null && mLayaInitialized) {
            initLaya()
        }
    }

    /**
     * Laya 切回中间区域显示
     */
    private fun switchToCenterLaya() {
        // currentLayaView is switched before reloading, because resetLaya reads it
        // through layaContainer.
        currentLayaView = mLayaCenterView!!
        mLayaFullScreenContainer?.visibility = View.INVISIBLE
        cameraSurfaceView?.visibility = View.VISIBLE
        val layoutId = if (DeviceUtils.isTablet()) R.layout.layout_courseware_scale_up_musk else R.layout.layout_courseware_scale_up_musk_phone
        attachLayaView(ScaleCloseView(baseActivity, layoutId, object : ScaleCloseView.OnFinishListener {
            override fun onFinish() {
                switchToFullScreenLaya()
            }
        }))
        resetLaya()
    }

    /**
     * Laya 切换到全屏区域显示
     */
    private fun switchToFullScreenLaya() {
        currentLayaView = mLayaFullScreenContainer!!
        mLayaFullScreenContainer?.visibility = View.VISIBLE
        cameraSurfaceView?.visibility = View.INVISIBLE
        mLayaFullScreenContainer?.post { resetLaya() }
        attachLayaView(ScaleCloseView(baseActivity, R.layout.layout_courseware_scale_down, object : ScaleCloseView.OnFinishListener {
            override fun onFinish() {
                switchToCenterLaya()
            }
        }))
    }

    /**
     * Ends the stay timer started in onResume. The camera is released only if it was started and
     * permission is still held.
     */
    override fun onPause() {
        super.onPause()
        Analytics.trackTimerEnd("lt_recordstaytime", "stayTime")
        if (cameraStarted && isCameraGranted()) {
            CameraHelper.releaseCamera()
        }
        mSensorManager?.unregisterListener(this)
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackTimerStart("lt_recordstaytime")
        startSensorListening()
    }

    /**
     * Releases the screen recorder, recycles the record button and removes this fragment's
     * EventBus listeners, including "device_tips".
     */
    override fun onDestroy() {
        super.onDestroy()
        pauseScreenRecording()
        mBtnRecord?.recycle()
        EventBus.getInstance().unregister(this)
    }

    /**
     * The accelerometer values are ignored; each event only prompts a check of the display
     * rotation. CameraHelper is rebound and notified only when the rotation differs from the last
     * one seen.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val rotation = (baseActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        if (lastRotation != rotation) {
            lastRotation = rotation
            CameraHelper.bind(baseActivity)
            CameraHelper.onRotationChanged()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    /**
     * Returns whichever container currentLayaView points at, centre or full screen. Because the
     * field is lateinit, it must be assigned before this is called.
     */
    override fun getLayaContainer(): FrameLayout =
        currentLayaView

    override fun getLayaStyle(): LayaStyle {
            // Laya is drawn with 5 dp rounded corners.
            val layaStyle: LayaStyle = LayaStyle.Builder().setRadius(SizeUtils.dp2px(5f)).build()
            return layaStyle
        }

    /**
     * The type falls back to 1 when there is no course data. toJson adds start-page parameters
     * only for little-teacher courses; otherwise it returns an empty object.
     */
    override fun createLayaHelper(): StageParams =
        object : StageParams(LessonType.LITTLE_TEACHER_REVIEW) {
            override fun getType(): Int {
                return mCourseReviewData?.courseType ?: 1
            }

            override fun toJson(): JsonObject {
                val extra = JsonObject()
                // 设置当前课件参数
                if (mCourseReviewData != null && mCourseReviewData!!.isLittleTeacher) {
                    // A level such as "3_7" becomes {"extend":{"startPageIdx":["3","7"]}}. Only
                    // the first two parts are used, so "1_2_3" gives ["1","2"]. An empty level, or
                    // one without "_", gives {"extend":{"toLastPage":1}}.
                    if (!TextUtils.isEmpty(mCourseReviewData!!.level) &&
                            mCourseReviewData!!.level.contains("_")) {
                        val levelNodes = mCourseReviewData!!.level.split("_").toTypedArray()
                        val levels = JsonArray()
                        levels.add(levelNodes[0])
                        levels.add(levelNodes[1])
                        extra.add("startPageIdx", levels)
                    } else {
                        extra.addProperty("toLastPage", 1)
                    }
                    val extend = JsonObject()
                    extend.add("extend", extra)
                    return extend
                }
                return extra
            }
        }

    /**
     * Trace with the initial detectCount=30 and detectCountRemaining=0. Samples 1 to 11 all go to
     * checkVolumeLevel, and the first verdict arrives at sample 11. After that, 30 samples count
     * detectCount from 0 to 30, switching the icon to "talking" at 3. Then 10 more samples step
     * detectCountRemaining to the next verdict, so each later verdict covers 40 one-second
     * samples.
     */
    private fun handleVolumeSample(runCount: Long, currentVolume: Double) {
        LogFacade.verbose("当前音量：$currentVolume" + "最大音量：$maxVolume")
        maxVolume = maxVolume.coerceAtLeast(currentVolume)

        if (detectCount == maxTimes) {
            checkVolumeLevel()
        } else {
            detectCount++
            if (detectCount == 3) {
                mIvStatus?.setBackgroundResource(R.drawable.bg_little_teacher_status_talking)
            }
        }
    }

    private var detectCountRemaining = 0

    /**
     * When the counter reaches detectionInterval (10), it gives a verdict and restarts, with
     * detectCountRemaining at 1 and detectCount at 0. With thresholds 30 and 50: a peak of 20
     * shows "non voice", a peak of 40 shows "low voice", and a peak of 60 leaves the icon as it
     * is.
     */
    private fun checkVolumeLevel() {
        when (detectCountRemaining) {
            detectionInterval -> {
                detectCount = 0
                detectCountRemaining = 0
                // Starting the next round at 1, not 0, means the following verdict needs 9 further
                // calls after detectCount refills.
                detectCountRemaining++
                if (speakLittleTeacher > maxVolume &&
                    speakLoudLittleTeacher > maxVolume) {
                    LogFacade.info("有点安静呢，要说话讲解哦~")
                    mIvStatus?.setBackgroundResource(R.drawable.bg_little_teacher_status_non_voice)
                } else if (maxVolume < speakLoudLittleTeacher) { // 音量不够
                    LogFacade.info("声音有点小，大声点试试吧~")
                    mIvStatus?.setBackgroundResource(R.drawable.bg_little_teacher_status_low_voice)
                }
                LogFacade.info("完成音量检测")
                maxVolume = 0.0
            }
            else -> {
                LogFacade.info("正在音量检测：$detectCountRemaining")
                detectCountRemaining++
            }
        }
    }

    /**
     * The record button is also routed here but has no branch. Recording is driven through the
     * RecordButtonListener callbacks instead.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.iv_back_home_work -> {
                Analytics.event("lt_recordback").track()
                pop()
            }
            R.id.btn_upload_video ->
                selectVideoToUpload()
            R.id.btn_guide -> {
                Analytics.event("lt_recordguidence").track()
                attachLayaView(RecordGuideView(0))
            }
        }
    }

    /**
     * Binds all views by id and wires up the click and record-button listeners.
     */
    override fun initView2() {
        mLayaCenterView = findView(R.id.centerContentViewHolder) as FrameLayout?
        mLayaFullScreenContainer = findView(R.id.layaFullScreenContentViewHolder) as FrameLayout?
        cvPreschool = findView(R.id.cv_little_teacher_preschool_content)
        findView<View>(R.id.iv_back_home_work)?.setOnClickListener(this)
        findView<View>(R.id.btn_record)?.setOnClickListener(this)
        mBtnRecord = findView(R.id.btn_record) as RecordButton?
        mBtnRecord?.setListener(this)
        mIvStatus = findView(R.id.iv_record_status)
        mIvMicVolume = findView(R.id.iv_mic_volume) as VolumeLevelView?
        mBtnUpload = findView(R.id.btn_upload_video) as Button?
        mBtnUpload?.setOnClickListener(this)
        mBtnGuide = findView(R.id.btn_guide)
        mBtnGuide?.setOnClickListener(this)
        ivAvatar = findView(R.id.iv_avatar) as ImageView? // 小老师图像
        tvNickName = findView(R.id.tv_user_name) as TextView?
        mInfoPreschool = findView(R.id.littleTeacherInfoPreschool) as LittleTeacherInfoView?

        ivGiftCat = findView(R.id.cheeringIpViewCatGift) as ImageView?
        ivGiftTiger = findView(R.id.cheeringIpViewTigerGift) as ImageView?
        ivGiftBear = findView(R.id.cheeringIpViewBearGift) as ImageView?
        ivGiftDeer = findView(R.id.cheeringIpViewDeerGift) as ImageView?
        ivIPCat = findView(R.id.cheeringIpViewCat) as CheeringIpView?
        ivIPTiger = findView(R.id.cheeringIpViewTiger) as CheeringIpView?
        ivIPBear = findView(R.id.cheeringIpViewBear) as CheeringIpView?
        ivIPDeer = findView(R.id.cheeringIpViewDeer) as CheeringIpView?

        layoutPreview = findView(R.id.layout_preview) as CardView?
        // 点击礼物后只让对应的角色加油
        mIPCheersController = ClapAnimator { view ->
            when (view) {
                ivGiftCat -> {
                    ivIPCat?.setCheering(true)
                    ivIPTiger?.setCheering(false)
                    ivIPBear?.setCheering(false)
                    ivIPDeer?.setCheering(false)
                }
                ivGiftTiger -> {
                    ivIPTiger?.setCheering(true)
                    ivIPCat?.setCheering(false)
                    ivIPBear?.setCheering(false)
                    ivIPDeer?.setCheering(false)
                }
                ivGiftBear -> {
                    ivIPBear?.setCheering(true)
                    ivIPTiger?.setCheering(false)
                    ivIPCat?.setCheering(false)
                    ivIPDeer?.setCheering(false)
                }
                ivGiftDeer -> {
                    ivIPBear?.setCheering(false)
                    ivIPTiger?.setCheering(false)
                    ivIPCat?.setCheering(false)
                    ivIPDeer?.setCheering(true)
                }
            }
        }
        // Supplies the four gift views to the animator, in the order cat, tiger, bear, deer.
        mIPCheersController?.setIconProvider { arrayOf(ivGiftCat, ivGiftTiger, ivGiftBear, ivGiftDeer) }

        // The permission checks depend on this instance, so they stay false until initView2 has
        // run.
        rxPermissions = RxPermissions(this)
    }

    /**
     * Forwards the result to ScreenRecorder so it can finish the projection request started by
     * requestProjection with this fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ScreenRecorder.getInstance().handleActivityResult(requestCode, resultCode, data, true, true)
    }

    /**
     * Each call adds a new CameraSurfaceView to the preview card. cameraStarted becomes true,
     * which unlocks startSensorListening.
     */
    private fun initCamera(mParam: Int) {
        cameraStarted = true
        CameraHelper.bind(baseActivity)

        // 初始化摄像头预览
        val view = CameraSurfaceView(context)
        cameraSurfaceView = view
        layoutPreview?.addView(view)
    }

    private fun isCameraGranted(): Boolean {
        return if (rxPermissions != null) {
            rxPermissions!!.isGranted(Manifest.permission.CAMERA)
        } else false
    }

    private fun isRecordAudioGranted(): Boolean {
        return if (rxPermissions != null) {
            rxPermissions!!.isGranted(Manifest.permission.RECORD_AUDIO)
        } else false
    }

    /**
     * Releases the recorder's resources for this activity. It is used on projection failure and in
     * onDestroy.
     */
    private fun pauseScreenRecording() {
        ScreenRecorder.getInstance().release(baseActivity)
    }

    private fun stopScreenRecording() {
        ScreenRecorder.getInstance().stopRecord()
    }

    /**
     * Recording always begins by asking for screen-capture (media projection) permission.
     */
    private fun startRecordFlow() {
        requestMediaProjection()
    }

    /**
     * On failure the recorder is released. On success a countdown view is attached, and its end
     * starts the actual recording.
     */
    private fun requestMediaProjection() {
        ScreenRecorder.getInstance().requestProjection(baseActivity, object : ProjectionCallback() {
            override fun onFail() {
                super.onFail()
                LogFacade.info("MediaProjectionCallback onFail")
                pauseScreenRecording()
            }

            override fun onSuccess() {
                super.onSuccess()
                LogFacade.info("MediaProjectionCallback onSuccess")
                // 倒计时结束后开始录屏
                attachLayaView(CountDownView { onCountdownFinished() })
            }
        }, this)
    }

    /**
     * Starts the cheering animations, bound to the fragment scope, then begins writing the screen
     * recording.
     */
    private fun onCountdownFinished() {
        LogFacade.info("录制倒数完毕")
        mIPCheersController?.start(scopeProvider)
        startScreenRecording()
    }

    /**
     * Only stores a lambda, so buildProjectionNotification runs whenever the recorder needs its
     * foreground notification.
     */
    private fun startProjectionService() {
        ScreenRecorder.getInstance().setNotificationProvider { buildProjectionNotification() }
    }

    /**
     * An ongoing notification with the same string as ticker and content. setDefaults(-1) is
     * Notification.DEFAULT_ALL.
     */
    private fun buildProjectionNotification(): Notification {
        val text = getString(R.string.mediaprojection_service_start)
        return NotificationHelper.getInstance().buildSystemNotification()
                .setOngoing(true)
                .setTicker(text)
                .setContentText(text)
                .setDefaults(-1)
                .build()
    }

    /**
     * Writes to a file in the recording directory, named "xls_" plus the current time in
     * milliseconds plus ".mp4".
     */
    private fun startScreenRecording() {
        val mRecordFileDir = StorageUtils.getRecordingDir()
        val filePath = "" + mRecordFileDir.absolutePath + File.separator + "xls_" + System.currentTimeMillis() + ".mp4"
        ScreenRecorder.getInstance().startRecord(filePath, object : RecordCallback() {
            // 录制失败
            override fun onFail() {
                super.onFail()
                ScreenRecorder.getInstance().release(baseActivity)
                showExceptionDialog("当前系统不支持录屏\n请升级系统或点击下方按钮上传已录制好的视频", "上传视频")
                if (timerDisposable != null && !timerDisposable!!.isDisposed) {
                    timerDisposable?.dispose()
                }
                // 重置录制按钮状态
                mBtnUpload?.isEnabled = true
                mBtnRecord?.stop()
                mIPCheersController?.stop()
                mIvStatus?.setBackgroundResource(R.drawable.bg_little_teacher_status_prepared)
                ScreenRecorder.getInstance().release(baseActivity)
            }

            // 录制开始
            override fun onStart() {
                super.onStart()
                LogFacade.debug("HomeworkLittleVideoRecordFragment", "录屏开始")
                mBtnUpload?.isEnabled = false
                mIvStatus?.setBackgroundResource(R.drawable.bg_little_teacher_status_talking)
                mBtnRecord?.start()
                startVolumeMonitor()
            }

            // 录制结束
            override fun onComplete(file: File) {
                super.onComplete(file)
                LogFacade.debug("HomeworkLittleVideoRecordFragment", "保存文件成功:" + file + ".file.absolutePath")
                mIvStatus?.setBackgroundResource(R.drawable.bg_little_teacher_status_prepared)
                mBtnRecord?.stop()
                mLittleTeacherInfo?.setVideoUrl(file.absolutePath) // 设置返回文件路径
                mLittleTeacherInfo?.setVideoImgUrl("") // 录屏时此值为空

                if (!mIsTimeOut) {
                    KlzzNavigator.fromFragment<KlzzNavigator>(this@HomeworkLittleVideoRecordFragment).toLittleTeacher(mLittleTeacherInfo, mCourseReviewData)
                } else {
                    showResultDialog(mLittleTeacherInfo)
                }
                LogFacade.debug("HomeworkLittleVideoRecordFragment", "录屏结束")
                if (timerDisposable != null && !timerDisposable!!.isDisposed) {
                    timerDisposable?.dispose()
                }
                mBtnUpload?.isEnabled = true
                ScreenRecorder.getInstance().release(baseActivity)
            }
        })
    }

}
