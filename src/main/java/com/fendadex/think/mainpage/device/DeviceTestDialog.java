/*
 * Runs a full-screen, step-by-step device check inside a dialog: network, camera, microphone,
 * speaker, a courseware game, then a result page with an optional help-request panel. Each step is
 * a CustomViewStub that reports to this class. onInflate binds a step's buttons and builds its
 * heavy objects when the page inflates, and onStateChanged starts or stops them as the page is
 * shown or hidden. Button, timer and bridge handlers hide the current page, show the next, and
 * record pass or fail both on progressNavigation and in the CheckDevice report. The result page
 * reads those flags back and uploads the report, and dismissal releases whatever is still running.
 */
package com.fendadex.think.mainpage.device;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.functions.Consumer;

import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.js.LayaReceive;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.feedback.FeedbackSuccessDialog;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.bean.BaseJsonBean;
import com.fendadex.obberen.pad.bean.CheckDevice;
import com.fendadex.obberen.pad.bean.CheckNetworkBean;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.analytics.event.EventTracker3;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.AudioLevelRecorder;
import com.fendadex.obberen.pad.helper2.DeviceIdUtil;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog2.ParentVerifyDialog;
import com.fendadex.obberen.pad.ui.view.CustomViewStub;
import com.fendadex.obberen.pad.ui.view.NumberNavigationView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.ViEAndroidGLES20;
import io.agora.rtc.video.VideoCanvas;

import java.io.IOException;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.RuntimeProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every step stub registers this dialog as its listener in the constructor, so all page
 * transitions are handled in onStateChanged and onInflate. The builder's type parameter is this
 * class, so inherited builder methods such as setCancelable return a DeviceTestDialog.
 */
public final class DeviceTestDialog extends ToastDialogBuilder<DeviceTestDialog>
        implements CustomViewStub.OnViewStubListener {

    /**
     * Full-screen root view. While the dialog is cancelable, a tap on it dismisses the dialog (see
     * setCancelable).
     */
    ViewGroup layoutBackground;

    /**
     * Step indicator. It also holds the per-step pass/fail flags that the result page reads back
     * through getResultArray, written by the setProgress calls in the step handlers.
     */
    NumberNavigationView progressNavigation;
    /**
     * Step pages in flow order: start, network, camera, microphone, speaker, courseware and
     * result, plus a feedback panel that can appear after a failed result.
     */
    CustomViewStub startStub;
    CustomViewStub networkStub;
    CustomViewStub cameraStub;
    CustomViewStub micStub;
    CustomViewStub speakerStub;
    CustomViewStub courseStub;
    CustomViewStub resultStub;
    CustomViewStub feedbackStub;
    ImageView closeButton;
    /**
     * Created when the start page inflates. It is started when the network page appears and
     * cancelled when that page hides, so the network page relies on the start page having inflated
     * first, which the constructor's initial show of startStub provides.
     */
    private TranslateAnimation slideAnimation;
    /**
     * Camera preview surface built when the camera page inflates. It is added to the camera
     * container each time that page shows and removed each time it hides.
     */
    private SurfaceView previewView;
    /**
     * Stays null when engine creation in onInflate throws before assignment. In that case the
     * camera page skips all preview work on both show and hide. Dismissal clears it again.
     */
    @Nullable private RtcEngine rtcEngine;
    private VideoCanvas videoCanvas;
    /**
     * Looping player for the speaker test. It is null until the speaker page inflates and is
     * nulled again on dismiss, which is why the speaker handling checks it first.
     */
    @Nullable private MediaPlayer audioPlayer;

    /**
     * Report sent from the result page. Network writes "1" or "3", camera, microphone and speaker
     * write "1" or "2", and courseware writes null or "5"; in each case the first value is the one
     * written on the passing path.
     */
    private CheckDevice checkDevice;

    /**
     * Courseware game engine and its runtime proxy. Both are set together in startCourseGame and
     * cleared together when the courseware page hides or the dialog is dismissed, so every
     * teardown checks both before acting.
     */
    private IPlugin gamePlugin;
    private IPluginRuntimeProxy pluginProxy;

    /**
     * Chooses the tablet or phone layout and sizes the dialog to -1 by -1, the Android
     * MATCH_PARENT value. It then binds every view before any listener or setCancelable call uses
     * them.
     */
    public DeviceTestDialog(FragmentActivity activity) {
        super(activity);
        int layoutId = DeviceUtils2.isPad() ? R.layout.dialog_device_test : R.layout.dialog_device_test_phone;
        setContentView(layoutId);
        setWidth(-1);
        setHeight(-1);

        layoutBackground = (ViewGroup) findViewById(R.id.fl_device_test_background);
        progressNavigation = (NumberNavigationView) findViewById(R.id.nv_device_test_navigation);
        startStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_0);
        networkStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_1);
        cameraStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_2);
        micStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_3);
        speakerStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_4);
        courseStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_5);
        resultStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_6);
        feedbackStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_feedback);
        closeButton = (ImageView) findViewById(R.id.iv_device_test_close);

        // 设置ViewStub监听器
        startStub.setOnViewStubListener(this);
        // All stubs get the listener before any of them is made visible, so the first page's
        // inflation and state change already reach this dialog.
        networkStub.setOnViewStubListener(this);
        cameraStub.setOnViewStubListener(this);
        micStub.setOnViewStubListener(this);
        speakerStub.setOnViewStubListener(this);
        courseStub.setOnViewStubListener(this);
        resultStub.setOnViewStubListener(this);
        feedbackStub.setOnViewStubListener(this);

        // 显示第一个
        startStub.setVisibility(View.VISIBLE);

        // Hides the courseware indicator to match the skipped step in onStateChanged.
        if (GlobalState.isEnabled()) {
            // 隐藏课件检测这一步的指示
            progressNavigation.findViewById(R.id.vv_index_5).setVisibility(View.GONE);
            progressNavigation.findViewById(R.id.sl_index_5).setVisibility(View.GONE);
        }

        // Release is tied to dismissal rather than to any single page. Whatever a page left
        // running (preview, recording, playback, game, bridge subscription) is freed however the
        // dialog closes.
        addOnDismissListener(dialog -> {
            releaseResources(dialog);
        });

        // Each dialog instance starts one report keyed by the device id. A restart reuses the same
        // object, and the step handlers overwrite its fields as they run again.
        checkDevice = new CheckDevice();
        checkDevice.setUuid(DeviceIdUtil.getDeviceId(getContext()));

        // This call must come after closeButton and layoutBackground are assigned, because the
        // override below dereferences both.
        setCancelable(true);
        // Dismissing here triggers the dismiss listener above, so the close button releases the
        // camera, recorder, player and game the same way any other dismissal does.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Keeps the visible close controls in step with cancelability. True shows the close button and
     * makes a background tap dismiss; false hides the button and removes the background tap. The
     * base builder then applies the flag, and its return value is passed through.
     */
    @Override
    public DeviceTestDialog setCancelable(boolean cancelable) {
        if (cancelable) {
            closeButton.setVisibility(View.VISIBLE);
            layoutBackground.setOnClickListener(this::onTopCloseClick);
        } else {
            closeButton.setVisibility(View.GONE);
            layoutBackground.setOnClickListener(null);
        }
        return super.setCancelable(cancelable);
    }

    /**
     * Background-tap handler, installed only while the dialog is cancelable.
     */
    @SensorsDataInstrumented
    private void onTopCloseClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Animates the window's dim amount through the given keyframes over one second with the
     * default interpolator. It writes the same LayoutParams object back to the window on every
     * frame. The camera page passes seven-value ramps, 0.6 down to 0.0 on show and 0.0 back up to
     * 0.6 on hide, so the two ramps must keep matching end points.
     */
    private void animateDimAmount(float... values) {

        Window window = getDialog().getWindow();
        // Without a window there is nothing to dim, so no animator is created.
        if (window == null) return;

        WindowManager.LayoutParams attributes = window.getAttributes();
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.addUpdateListener(animation -> {
            attributes.dimAmount = (float) animation.getAnimatedValue();
            window.setAttributes(attributes);
        });
        animator.setDuration(1000L);
        animator.start();
    }

    /**
     * Teardown run on every dismissal. Each part is guarded so it copes with pages that never ran
     * or already stopped their own work. The Agora engine, the recorder, the media player, the
     * Laya plugin and the event-bus subscription are released in that order.
     */
    private void releaseResources(BaseDialog dialog) {

        if (rtcEngine != null) {
            rtcEngine.stopPreview();
            rtcEngine = null;
        }
        // The static destroy runs even when this dialog never created an engine, because the
        // instance check above guards only the preview stop.
        RtcEngine.destroy();

        // The recorder is stopped only while it is recording, since the microphone page may never
        // have been shown or may already have stopped it when hidden.
        if (AudioLevelRecorder.isRecording()) {
            AudioLevelRecorder.stop();
        }

        if (audioPlayer != null) {
            // Stop, then release, then null the field. The null makes the speaker page's guard
            // skip playback if a state change arrives afterwards.
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }

        // Uses the same pause, stop, destroy sequence as the courseware page's hide branch, and
        // nulls both fields so the pair stays consistent.
        if (gamePlugin != null && pluginProxy != null) {
            gamePlugin.game_plugin_onPause();
            gamePlugin.game_plugin_onStop();
            gamePlugin.game_plugin_onDestory();
            gamePlugin = null;
            pluginProxy = null;
        }

        // Drops the bridge-message listener that the courseware page registered with this dialog
        // as its owner.
        EventBus.getInstance().unregister(this);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onStateChanged(CustomViewStub customViewStub, int state) {
        if (customViewStub != startStub) { // 跳过第一个

            if (customViewStub == networkStub) { // step 1
                if (state == View.VISIBLE) {
                    slideAnimation.start();
                    // Showing the network page makes the indicator visible and resets it, which
                    // clears earlier flags when the flow is restarted from the result page.
                    progressNavigation.setVisibility(View.VISIBLE);
                    progressNavigation.resetProgress();

                    // The check fires 8 s after the step shows when NetworkUtils.isConnected() returns true, otherwise
                    // 10 s. The posted task is not cancelled if the step is hidden first. Its
                    // result always moves the flow on to the camera step.
                    postDelayed(() -> runNetworkCheck(), NetworkUtils.isConnected() ? 8_000L : 10_000L);

                } else {
                    // The cancel is null-checked and wrapped in try/catch because the animation
                    // exists only if the start page has inflated.
                    try {
                        if (slideAnimation != null && !slideAnimation.hasEnded()) {
                            slideAnimation.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (customViewStub == cameraStub) { // step 2
                // Both show and hide are skipped when no engine exists, so the preview view is
                // never attached in that case.
                if (rtcEngine == null) return;

                if (state == View.VISIBLE) {
                    try {
                        // addView throws IllegalStateException when the preview already has a
                        // parent, for example if the page is shown twice without a hide in
                        // between. The exception is logged and the preview still starts.
                        ViewGroup cameraContainer = (ViewGroup) findViewById(R.id.sl_device_test_camera);
                        cameraContainer.addView(previewView);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    // 7.0 全屏弹窗背景渐变透明
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                        animateDimAmount(0.6f, 0.5f, 0.4f, 0.3f, 0.2f, 0.1f, 0.0f);
                    }

                    // The canvas is bound before video is enabled and the preview started. The
                    // hide branch undoes these steps, unbinding the canvas first.
                    rtcEngine.setupLocalVideo(videoCanvas);
                    rtcEngine.enableVideo();
                    rtcEngine.enableLocalVideo(true);
                    rtcEngine.startPreview();

                } else {
                    try {
                        ViewGroup cameraContainer = (ViewGroup) findViewById(R.id.sl_device_test_camera);
                        cameraContainer.removeView(previewView);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    rtcEngine.setupLocalVideo(null);
                    rtcEngine.stopPreview();
                    rtcEngine.disableVideo();
                    rtcEngine.enableLocalVideo(false);

                    // 7.0 恢复全屏弹窗背景遮罩
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                        animateDimAmount(0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f);
                    }
                }

            } else if (customViewStub == micStub) { // step 3
                if (state == View.VISIBLE) {

                    // The icon is looked up once in the dialog's view tree and captured by the
                    // callback, which receives each level the recorder reports.
                    ImageView iconVolume = (ImageView) findViewById(R.id.tv_device_test_microphone);
                    AudioLevelRecorder.start(volume -> {
                        updateVolumeIcon(iconVolume, volume);
                    });

                } else {
                    // Any non-visible state stops recording. Dismissal stops it again only if it
                    // is still running.
                    AudioLevelRecorder.stop();
                }

            } else if (customViewStub == speakerStub) { // step 4
                // Null until the speaker page inflates. Hiding pauses rather than stops, so the
                // prepared looping player resumes when the page is shown again after a restart.
                if (audioPlayer == null) return;

                if (state == View.VISIBLE) {
                    audioPlayer.start();

                } else {
                    audioPlayer.pause();
                }

            } else if (customViewStub == courseStub) { // step 5

                // With the flag set, any state change of the courseware page records a pass, hides
                // the page through setCustomVisibility and opens the result page. The speaker
                // handlers therefore lead straight to results.
                if (GlobalState.isEnabled()) {

                    progressNavigation.setProgress(5, true);
                    progressNavigation.setVisibility(View.GONE); // 隐藏指示条
                    // 隐藏页面
                    courseStub.setCustomVisibility(View.GONE);
                    resultStub.setVisibility(View.VISIBLE);

                    // null is the no-error value for the course field, the same value a completed
                    // courseware run writes.
                    checkDevice.setCourseErrorType(null); // 无错误

                    return;
                }

                // Normal path: the loading view shows, the Next button starts disabled, and the
                // game is started 2 s later. Next is later enabled either by a bridge message (see
                // onInflate) or by the 20 s timeout below.
                if (state == View.VISIBLE) {
                    // 显示loading
                    findViewById(R.id.ll_device_test_progress).setVisibility(View.VISIBLE);
                    // 禁用按钮，无法进入下一步
                    courseStub.findViewById(R.id.btn_device_test_next).setEnabled(false);
                    TextView visitHint = courseStub.findViewById(R.id.btn_device_test_hint);
                    visitHint.setText(R.string.device_test_course_notes1);


                    postDelayed(() -> startCourseGame(), 2_000L);

                    // Timeout fallback. If after 20 s the page is still visible and no bridge
                    // message has enabled Next, it is enabled with a handler that records a
                    // courseware failure. If a message already enabled it, that message's handler
                    // stays in place.
                    postDelayed(new Runnable() { // 20秒后，如果还没有选择，则认为是未做出选择
                        @Override
                        public void run() {
                            // 检查步骤是否为5
                            if (courseStub.getVisibility() != View.VISIBLE) {
                                return;
                            }
                            // 检查按钮是否未被点亮
                            if (!courseStub.findViewById(R.id.btn_device_test_next).isEnabled()) {
                                // 点亮按钮
                                courseStub.findViewById(R.id.btn_device_test_next).setEnabled(true);
                                courseStub.findViewById(R.id.btn_device_test_next).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        // Marks indicator step 5 as failed and opens the result
                                        // page, which reads that flag as the courseware row.
                                        progressNavigation.setProgress(5, false);
                                        progressNavigation.setVisibility(View.GONE); // 隐藏指示条
                                        // 隐藏页面
                                        courseStub.setVisibility(View.GONE);
                                        resultStub.setVisibility(View.VISIBLE);
                                        checkDevice.setCourseErrorType("5");
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }

                                });
                            }
                        }
                    }, 20_000L); // 20秒


                } else {
                    // The game view is removed from its container before the plugin is destroyed.
                    // Nulling both fields means the next show builds a new engine through
                    // startCourseGame.
                    if (gamePlugin != null && pluginProxy != null) {
                        ((ViewGroup) findViewById(R.id.fl_device_test_laya)).removeView(gamePlugin.game_plugin_get_view());
                        gamePlugin.game_plugin_onPause();
                        gamePlugin.game_plugin_onStop();
                        gamePlugin.game_plugin_onDestory();
                        gamePlugin = null;
                        pluginProxy = null;
                    }
                }
            } else if (customViewStub == resultStub) { // step 6

                // Everything up to the report upload runs only when the result page appears.
                if (state == View.VISIBLE) {
                    progressNavigation.setVisibility(View.GONE); // 隐藏指示条

                    final TextView hintView = customViewStub.findViewById(R.id.tv_device_test_hint);
                    final TextView networkNQView = customViewStub.findViewById(R.id.tv_device_test_network);
                    final TextView videoNQView = customViewStub.findViewById(R.id.tv_device_test_video);
                    final TextView soundNQView = customViewStub.findViewById(R.id.tv_device_test_sound);
                    final TextView listenNQView = customViewStub.findViewById(R.id.tv_device_test_listen);
                    final TextView courseNQView = customViewStub.findViewById(R.id.tv_device_test_course);

                    // Starts optimistic, with green success text and a stored passed flag. Both
                    // are overwritten below if any flag is false.
                    hintView.setTextColor(0xFF5CC2B4);
                    hintView.setText(R.string.device_test_result_success);
                    AppPrefs.setDeviceTest(true); // 缓存测试状态

                    // One flag per tested step. Slots 0 to 4 are read below as network, camera,
                    // microphone, speaker and courseware, matching the setProgress indices 1 to 5
                    // those steps use, so the array must hold at least five entries.
                    boolean[] results = progressNavigation.getResultArray();
                    for (boolean r: results) {
                        // Only the first false flag is handled because of the break. At most one
                        // help-panel request is made each time the result page is shown.
                        if (!r) { // 有一项失败了
                            hintView.setTextColor(0xFFFB4040);
                            hintView.setText(R.string.device_test_result_error);
                            AppPrefs.setDeviceTest(false);

                            // The feedback panel is fetched only when the app config's
                            // check_network value is 1. Otherwise a failure just shows the red
                            // text.
                            if (GlobalState.getAppConfig().getModule_config().getCheck_network().getValue() == 1) {
                                // The response decides the panel content. Errors are dropped,
                                // which leaves the panel hidden.
                                ApiService.getInstance().getCheckDeviceApi().getCheckNetwork()
                                        .subscribeOn(RxSchedulers.io())
                                        .observeOn(RxSchedulers.mainThread())
                                        .subscribe(new Consumer<HttpResponse<CheckNetworkBean>>() {
                                            @Override
                                            public void accept(HttpResponse<CheckNetworkBean> response) throws Exception {
                                                // The QR image URL from the response is loaded into
                                                // the panel with Glide, bound to the host activity.
                                                feedbackStub.setVisibility(View.VISIBLE);
                                                Glide.with(getHostActivity())
                                                        .load(response.getData().getQrCodeImg())
                                                        .into((ImageView) feedbackStub.findViewById(R.id.iv_device_test_feedback_qr));

                                                // createType 2 together with status 0, 2, 3 or 4
                                                // takes the success-text branch, and no click
                                                // handler is installed there. Any other combination,
                                                // for example createType 2 with status 1, or
                                                // createType 1 with any status, shows the request
                                                // text and installs the handler below.
                                                if (response.getData().getCreateType() == 2 &&
                                                        (response.getData().getStatus() == 0 ||
                                                        response.getData().getStatus() == 2 ||
                                                        response.getData().getStatus() == 3 ||
                                                        response.getData().getStatus() == 4)) {
                                                    ((TextView) feedbackStub.findViewById(R.id.btn_device_test_feedback_help)).setText(R.string.device_test_feedback_help_success);
                                                } else {
                                                    ((TextView) feedbackStub.findViewById(R.id.btn_device_test_feedback_help)).setText(R.string.device_test_feedback_help);
                                                    feedbackStub.findViewById(R.id.btn_device_test_feedback_help).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        @SensorsDataInstrumented
                                                        public void onClick(View v) {
                                                            // The handler decides by the button's current text.
                                                            // Once a help request succeeds and sets the success
                                                            // text, a later tap only shows the success hint
                                                            // instead of asking again.
                                                            if (((TextView) feedbackStub.findViewById(R.id.btn_device_test_feedback_help)).getText().toString().equals(getString(R.string.device_test_feedback_help_success))) {
                                                                new FeedbackSuccessDialog(getHostActivity()).showSuccessHint().show();
                                                            } else {

                                                                // A parent check gates the help request; only
                                                                // onCorrect sends it.
                                                                new ParentVerifyDialog(getContext(), getHostActivity().getSupportFragmentManager(),
                                                                        new ParentVerifyDialog.ParentVerifyListener() {
                                                                            @Override
                                                                            public void onCorrect(ParentVerifyDialog dialog) {
                                                                                // On success the button text changes to the success
                                                                                // string, which switches this same click handler
                                                                                // into its hint-only branch. Errors are dropped and
                                                                                // the text stays unchanged.
                                                                                ApiService.getInstance().getCheckDeviceApi().requestHelp().subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread())
                                                                                        .subscribe(new Consumer<HttpResponse<BaseJsonBean>>() {
                                                                                            @Override
                                                                                            public void accept(HttpResponse<BaseJsonBean> response) throws Exception {
                                                                                                ((TextView) feedbackStub.findViewById(R.id.btn_device_test_feedback_help)).setText(R.string.device_test_feedback_help_success);
                                                                                                new FeedbackSuccessDialog(getHostActivity()).show();
                                                                                            }
                                                                                        }, throwable -> {
                                                                                        });
                                                                            }

                                                                            @Override
                                                                            @SuppressLint("CheckResult")
                                                                            public void onWrong(ParentVerifyDialog dialog) {
                                                                                // 验证失败
                                                                                new MessageDialog((FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity())
                                                                                        .setTitle("验证失败")
                                                                                        .setErrorIcon()
                                                                                        .setIconResource(DialogDrawables.dialogErrorIcon)
                                                                                        .setCancelText(null)
                                                                                        .setConfirmText(null)
                                                                                        .setMessage("该操作权限仅限家长操作哦！请通过家长身份验证进行问题反馈")
                                                                                        .show();
                                                                            }

                                                                        }
                                                                ).show();
                                                            }
                                                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                        }
                                                    });
                                                }
                                            }
                                        }, throwable -> {
                                        });
                            }

                            break;
                        }
                    }


                    // Both icons get explicit 25 dp bounds because setCompoundDrawables, unlike
                    // setCompoundDrawablesWithIntrinsicBounds, uses the drawable's existing
                    // bounds. At a density of 2.0 that gives a 50 by 50 px icon.
                    final Drawable dSuccess = getDrawable(R.drawable.ic_test_success);
                    dSuccess.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()) );

                    final Drawable dError = getDrawable(R.drawable.ic_test_fail);
                    dError.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()) );

                    // 网络状态
                    if (results[0]) {
                        networkNQView.setText(getString(R.string.common_normal) + "　");
                        networkNQView.setTextColor(0xFF5CC2B4);
                        networkNQView.setCompoundDrawables(dSuccess, null, null, null);

                        customViewStub.findViewById(R.id.tv_device_test_network_hint).setVisibility(View.INVISIBLE);
                        customViewStub.findViewById(R.id.tv_device_test_network_bg_left).setBackgroundResource(R.drawable.bg_device_test_success_left);
                        customViewStub.findViewById(R.id.tv_device_test_network_bg_right).setBackgroundResource(R.drawable.bg_device_test_success_right);
                    } else {
                        networkNQView.setText(R.string.common_abnormal);
                        networkNQView.setTextColor(0xFFFB4040);
                        networkNQView.setCompoundDrawables(dError, null, null, null);

                        customViewStub.findViewById(R.id.tv_device_test_network_hint).setVisibility(View.VISIBLE);
                        customViewStub.findViewById(R.id.tv_device_test_network_bg_left).setBackgroundResource(R.drawable.bg_device_test_fail_left);
                        customViewStub.findViewById(R.id.tv_device_test_network_bg_right).setBackgroundResource(R.drawable.bg_device_test_fail_right);
                    }

                    // 摄像头状态
                    if (results[1]) {
                        videoNQView.setText(getString(R.string.common_normal) + "　");
                        videoNQView.setTextColor(0xFF5CC2B4);
                        videoNQView.setCompoundDrawables(dSuccess, null, null, null);

                        customViewStub.findViewById(R.id.tv_device_test_video_hint).setVisibility(View.INVISIBLE);
                        customViewStub.findViewById(R.id.tv_device_test_video_bg_left).setBackgroundResource(R.drawable.bg_device_test_success_left);
                        customViewStub.findViewById(R.id.tv_device_test_video_bg_right).setBackgroundResource(R.drawable.bg_device_test_success_right);
                    } else {
                        videoNQView.setText(R.string.common_abnormal);
                        videoNQView.setTextColor(0xFFFB4040);
                        videoNQView.setCompoundDrawables(dError, null, null, null);

                        customViewStub.findViewById(R.id.tv_device_test_video_hint).setVisibility(View.VISIBLE);
                        customViewStub.findViewById(R.id.tv_device_test_video_bg_left).setBackgroundResource(R.drawable.bg_device_test_fail_left);
                        customViewStub.findViewById(R.id.tv_device_test_video_bg_right).setBackgroundResource(R.drawable.bg_device_test_fail_right);
                    }

                    // 麦克风状态
                    if (results[2]) {
                        soundNQView.setText(getString(R.string.common_normal) + "　");
                        soundNQView.setTextColor(0xFF5CC2B4);
                        soundNQView.setCompoundDrawables(dSuccess, null, null, null);

                        customViewStub.findViewById(R.id.tv_device_test_sound_hint).setVisibility(View.INVISIBLE);
                        customViewStub.findViewById(R.id.tv_device_test_sound_bg_left).setBackgroundResource(R.drawable.bg_device_test_success_left);
                        customViewStub.findViewById(R.id.tv_device_test_sound_bg_right).setBackgroundResource(R.drawable.bg_device_test_success_right);
                    } else {
                        soundNQView.setText(R.string.common_abnormal);
                        soundNQView.setTextColor(0xFFFB4040);
                        soundNQView.setCompoundDrawables(dError, null, null, null);

                        customViewStub.findViewById(R.id.tv_device_test_sound_hint).setVisibility(View.VISIBLE);
                        customViewStub.findViewById(R.id.tv_device_test_sound_bg_left).setBackgroundResource(R.drawable.bg_device_test_fail_left);
                        customViewStub.findViewById(R.id.tv_device_test_sound_bg_right).setBackgroundResource(R.drawable.bg_device_test_fail_right);
                    }

                    // 扬声器状态
                    if (results[3]) {
                        listenNQView.setText(getString(R.string.common_normal) + "　");
                        listenNQView.setTextColor(0xFF5CC2B4);
                        listenNQView.setCompoundDrawables(dSuccess, null, null, null);

                        customViewStub.findViewById(R.id.tv_device_test_listen_hint).setVisibility(View.INVISIBLE);
                        customViewStub.findViewById(R.id.tv_device_test_listen_bg_left).setBackgroundResource(R.drawable.bg_device_test_success_left);
                        customViewStub.findViewById(R.id.tv_device_test_listen_bg_right).setBackgroundResource(R.drawable.bg_device_test_success_right);
                    } else {
                        listenNQView.setText(R.string.common_abnormal);
                        listenNQView.setTextColor(0xFFFB4040);
                        listenNQView.setCompoundDrawables(dError, null, null, null);

                        customViewStub.findViewById(R.id.tv_device_test_listen_hint).setVisibility(View.VISIBLE);
                        customViewStub.findViewById(R.id.tv_device_test_listen_bg_left).setBackgroundResource(R.drawable.bg_device_test_fail_left);
                        customViewStub.findViewById(R.id.tv_device_test_listen_bg_right).setBackgroundResource(R.drawable.bg_device_test_fail_right);
                    }

                    // 课件状态
                    if (results[4]) {
                        courseNQView.setText(getString(R.string.common_normal) + "　");
                        courseNQView.setTextColor(0xFF5CC2B4);
                        courseNQView.setCompoundDrawables(dSuccess, null, null, null);

                        customViewStub.findViewById(R.id.tv_device_test_course_hint).setVisibility(View.INVISIBLE);
                        customViewStub.findViewById(R.id.tv_device_test_course_bg_left).setBackgroundResource(R.drawable.bg_device_test_success_left);
                        customViewStub.findViewById(R.id.tv_device_test_course_bg_right).setBackgroundResource(R.drawable.bg_device_test_success_right);
                    } else {
                        courseNQView.setText(R.string.common_abnormal);
                        courseNQView.setTextColor(0xFFFB4040);
                        courseNQView.setCompoundDrawables(dError, null, null, null);

                        customViewStub.findViewById(R.id.tv_device_test_course_hint).setVisibility(View.VISIBLE);
                        customViewStub.findViewById(R.id.tv_device_test_course_bg_left).setBackgroundResource(R.drawable.bg_device_test_fail_left);
                        customViewStub.findViewById(R.id.tv_device_test_course_bg_right).setBackgroundResource(R.drawable.bg_device_test_fail_right);
                    }

                    // 把课件那一栏隐藏掉
                    if (GlobalState.isEnabled()) {
                        findViewById(R.id.tv_device_test_course_bg_left).setVisibility(View.GONE);
                        findViewById(R.id.tv_device_test_course_bg_right).setVisibility(View.GONE);
                        findViewById(R.id.tv_device_test_course_hint).setVisibility(View.GONE);
                    }

                }

                // This upload sits outside the visibility check, so it runs whenever the result
                // page changes state, shown or hidden; the hide during a restart sends the report
                // again. Response and errors are both ignored.
                if (checkDevice != null) {
                    ApiService.getInstance().getCheckDeviceApi().checkDevice(checkDevice)
                            .subscribeOn(RxSchedulers.io())
                            .observeOn(RxSchedulers.mainThread())
                            .subscribe(response -> {}, throwable -> {});
                }


            }
        }
    }

    // 各步骤页面首次加载完成时绑定按钮和资源
    @Override
    public void onInflate(CustomViewStub customViewStub, View inflated) {
        if (customViewStub == startStub) { // step 0
            // Moves by one full width of the animated view to the right, relative to itself, with
            // no vertical movement. It repeats indefinitely at 1.5 s per pass until the network
            // page hides and cancels it.
            slideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.f,
                    Animation.RELATIVE_TO_SELF, 1.f,
                    Animation.RELATIVE_TO_PARENT, 0.f,
                    Animation.RELATIVE_TO_PARENT, 0.f);
            slideAnimation.setInterpolator(new LinearInterpolator());
            slideAnimation.setDuration(1_500);
            slideAnimation.setFillAfter(false);
            slideAnimation.setRepeatCount(Animation.INFINITE);

            // The start button leaves this dialog for the device-test screen instead of stepping
            // to the network page; see onStartClick.
            View buttonStart = inflated.findViewById(R.id.btn_device_test_start);
            buttonStart.setOnClickListener(this::onStartClick);

        } else if (customViewStub == cameraStub) { // step 2
            // btn_device_test_enable leads to onCameraOk and btn_device_test_unable to
            // onCameraFail. The microphone and speaker pages reuse the same two ids with their own
            // handlers.
            View cameraNoButton = inflated.findViewById(R.id.btn_device_test_enable);
            cameraNoButton.setOnClickListener(this::onCameraOk);

            View cameraYesButton = inflated.findViewById(R.id.btn_device_test_unable);
            cameraYesButton.setOnClickListener(this::onCameraFail);

            try {
                // The GL surface is used when the device supports it, and a plain SurfaceView
                // otherwise. The canvas built below wraps whichever was chosen.
                if (ViEAndroidGLES20.IsSupported(getContext())) {
                    previewView = new ViEAndroidGLES20(getContext());
                } else {
                    previewView = new SurfaceView(getContext());
                }

                // 创建 RtcEngine 用于摄像头预览
                rtcEngine = RtcEngine.create(getContext(), AppConfigHolder.getConfig().getAgoraAppId(), new IRtcEngineEventHandler(){});
                videoCanvas = new VideoCanvas(previewView, VideoCanvas.RENDER_MODE_HIDDEN, 0);
            } catch (Exception error) {
                // 初始化失败时忽略
            }

        } else if (customViewStub == micStub) { // step 3
            View micNoButton = inflated.findViewById(R.id.btn_device_test_enable);
            micNoButton.setOnClickListener(this::onMicOk);

            View micYesButton = inflated.findViewById(R.id.btn_device_test_unable);
            micYesButton.setOnClickListener(this::onMicFail);

        } else if (customViewStub == speakerStub) { // step 4
            View micNoButton = inflated.findViewById(R.id.btn_device_test_enable);
            micNoButton.setOnClickListener(this::onSpeakerOk);

            View micYesButton = inflated.findViewById(R.id.btn_device_test_unable);
            micYesButton.setOnClickListener(this::onSpeakerFail);

            // Loads check_audio.mp3 from the APK assets by descriptor, offset and length, because
            // asset entries share one file. The player loops and is prepared synchronously, so
            // start() in onStateChanged can begin playback at once.
            audioPlayer = new MediaPlayer();
            try {
                AssetFileDescriptor fd = getContext().getAssets().openFd("check_audio.mp3");
                audioPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                audioPlayer.setLooping(true);
                audioPlayer.prepare();
            } catch (IOException error) {
                // 加载失败时忽略
            }

        } else if (customViewStub == courseStub) {
            // Registers this dialog as owner of a main-thread listener for bridge messages under
            // "laya_js_call_key". It stays registered until releaseResources unregisters the
            // owner.
            EventBus.getInstance().subscribe(this, "laya_js_call_key", RxSchedulers.mainThread(), new EventBus.EventListener<LayaReceive>(){
                private void handleLayaMessage(LayaReceive info) {
                    try {
                        // Params are JSON whose args.act decides the outcome. For
                        // {"args":{"act":"complete"}} Next is enabled with a pass handler, "start"
                        // changes nothing, and any other act enables Next with a failure handler.
                        // Malformed JSON or a missing args or act throws JSONException, which is
                        // logged and leaves the button unchanged.
                        JSONObject jsonObject = new JSONObject(info.getParams());
                        JSONObject jsonType = jsonObject.getJSONObject("args");
                        switch (jsonType.getString("act")) {
                            case "complete": { // 课件完成
                                courseStub.findViewById(R.id.btn_device_test_next).setEnabled(true);

                                TextView visitedHint = courseStub.findViewById(R.id.btn_device_test_hint);
                                visitedHint.setText(R.string.device_test_course_notes2);

                                // setOnClickListener replaces any earlier handler, including the
                                // 20 s timeout's failure handler or one from an earlier unknown
                                // act. A later complete therefore turns the outcome into a pass.
                                courseStub.findViewById(R.id.btn_device_test_next).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        progressNavigation.setProgress(5, true);
                                        progressNavigation.setVisibility(View.GONE); // 隐藏指示条
                                        // 隐藏页面
                                        courseStub.setVisibility(View.GONE);
                                        resultStub.setVisibility(View.VISIBLE);

                                        checkDevice.setCourseErrorType(null); // 无错误
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }

                                });

                                break;
                            }
                            case "start": // 课件开始，不做处理
                                break;
                            default: { // 其他消息：点亮按钮，进入下一步时记为课件未通过

                                courseStub.findViewById(R.id.btn_device_test_next).setEnabled(true);

                                // Same page switch as the pass handler, but it flags step 5 as
                                // failed and writes "5" to the report.
                                courseStub.findViewById(R.id.btn_device_test_next).setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        progressNavigation.setProgress(5, false);
                                        progressNavigation.setVisibility(View.GONE); // 隐藏指示条
                                        // 隐藏页面
                                        courseStub.setVisibility(View.GONE);
                                        resultStub.setVisibility(View.VISIBLE);
                                        checkDevice.setCourseErrorType("5");
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }

                                });

                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEvent(LayaReceive receive) {
                    AppLog.debug(receive.getParams());
                    if (receive.getCallEnum() != BridgeAction.noticeNative) {
                        return;
                    }

                    if (com.blankj.utilcode.util.StringUtils.isEmpty(receive.getParams())) {
                        return;
                    }
                    postDelayed(() -> handleLayaMessage(receive), 1_000L);
                }
            });

        } else if (customViewStub == resultStub) {
            // Restart returns to the network page, and close dismisses the dialog, which runs the
            // release listener.
            View micNoButton = inflated.findViewById(R.id.btn_device_test_restart);
            micNoButton.setOnClickListener(this::onRestartClick);

            View micYesButton = inflated.findViewById(R.id.btn_device_test_close);
            micYesButton.setOnClickListener(this::onResultCloseClick);

        }
    }


    @SensorsDataInstrumented
    private void onResultCloseClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only when the dialog's context is a FragmentActivity, either directly or as the base of a
     * ContextWrapper, does it track the event, navigate to the device-test screen and dismiss.
     * Otherwise the tap is only recorded by the click tracker.
     */
    @SensorsDataInstrumented
    private void onStartClick(View v) {
        Context context = getContext();
        if (context instanceof FragmentActivity || context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() instanceof FragmentActivity) {
            EventTracker3.track(40);
            KlzzNavigator.getInstance(getContext()).toDeviceTest();
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Moves from camera to microphone, hiding the camera page first so its preview teardown in
     * onStateChanged runs before recording starts. Flags indicator step 2 as passed, writes "1" to
     * the report and logs to both analytics sinks.
     */
    @SensorsDataInstrumented
    private void onCameraOk(View v) {
        cameraStub.setVisibility(View.GONE);
        micStub.setVisibility(View.VISIBLE);
        progressNavigation.setProgress(2, true);
        checkDevice.setUserCheckedCamera("1");
        EventTracker3.track(10, "pass", "通过", "system_detection", "");
        SlsEventLogger.createEvent("camera_test").state(1).send();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Same page switch as onCameraOk, but flags step 2 as failed, writes "2" and logs the failure
     * with its error fields.
     */
    @SensorsDataInstrumented
    private void onCameraFail(View v) {
        cameraStub.setVisibility(View.GONE);
        micStub.setVisibility(View.VISIBLE);
        progressNavigation.setProgress(2, false);
        checkDevice.setUserCheckedCamera("2");
        EventTracker3.track(10, "pass", "不通过", "system_detection", "启动摄像头失败");
        SlsEventLogger.createEvent("camera_test").state(0).errorType("E4").errorCode("E400000001").errorMsg("启动摄像头失败").send();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Moves from microphone to speaker. Hiding the microphone page stops the recorder before
     * playback starts. Flags indicator step 3 as passed and writes "1".
     */
    @SensorsDataInstrumented
    private void onMicOk(View v) {
        micStub.setVisibility(View.GONE);
        speakerStub.setVisibility(View.VISIBLE);
        progressNavigation.setProgress(3, true);
        checkDevice.setUserCheckedMic("1");

        EventTracker3.track(11, "pass", "通过", "system_detection", "");
        SlsEventLogger.createEvent("microphone_test").state(1).send();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Same page switch as onMicOk, with step 3 flagged as failed and "2" in the report.
     */
    @SensorsDataInstrumented
    private void onMicFail(View v) {
        micStub.setVisibility(View.GONE);
        speakerStub.setVisibility(View.VISIBLE);
        progressNavigation.setProgress(3, false);
        checkDevice.setUserCheckedMic("2");

        EventTracker3.track(11, "pass", "不通过", "system_detection", "麦克风无响应");
        SlsEventLogger.createEvent("microphone_test").state(0).errorType("E4").errorCode("E400000001").errorMsg("麦克风无响应").send();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Flags indicator step 4 before switching pages. Showing the courseware page either starts the
     * game or, with GlobalState enabled, jumps straight to the result page.
     */
    @SensorsDataInstrumented
    private void onSpeakerOk(View v) {
        progressNavigation.setProgress(4, true);

        speakerStub.setVisibility(View.GONE);
        courseStub.setVisibility(View.VISIBLE);

        checkDevice.setUserCheckedSpk("1");

        EventTracker3.track(12, "pass", "通过", "system_detection", "");
        SlsEventLogger.createEvent("speaker_test").state(1).send();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Same path as onSpeakerOk, with step 4 flagged as failed and "2" in the report.
     */
    @SensorsDataInstrumented
    private void onSpeakerFail(View v) {
        progressNavigation.setProgress(4, false);

        speakerStub.setVisibility(View.GONE);
        courseStub.setVisibility(View.VISIBLE);

        checkDevice.setUserCheckedSpk("2");

        EventTracker3.track(12, "pass", "不通过", "system_detection", "扬声器播放失败");
        SlsEventLogger.createEvent("speaker_test").state(0).errorType("E4").errorCode("E400000001").errorMsg("扬声器播放失败").send();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Hiding the result page re-runs its report upload in onStateChanged. Showing the network page
     * resets the indicator and schedules a new network check. The report object is reused, and its
     * fields are overwritten as the steps complete again.
     */
    @SensorsDataInstrumented
    private void onRestartClick(View v) {
        // 重新开始
        feedbackStub.setVisibility(View.GONE);
        resultStub.setVisibility(View.GONE);
        networkStub.setVisibility(View.VISIBLE);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Both outcomes move on to the camera page. Only the indicator flag, the report value ("1"
     * when available, "3" otherwise) and the logged event differ.
     */
    private void onNetworkResult(Boolean isFound) {
        if (isFound) {
            networkStub.setVisibility(View.GONE);
            cameraStub.setVisibility(View.VISIBLE);
            progressNavigation.setProgress(1, true);
            checkDevice.setNetworkStatus("1");
            EventTracker3.track(9, "pass", "通过", "system_detection", "");
            SlsEventLogger.createEvent("network_test").state(1).send();
        } else {
            networkStub.setVisibility(View.GONE);
            cameraStub.setVisibility(View.VISIBLE);
            progressNavigation.setProgress(1, false);
            checkDevice.setNetworkStatus("3");
            EventTracker3.track(9, "pass", "不通过", "system_detection", "网络超时");
            SlsEventLogger.createEvent("network_test").state(0).errorType("E1").errorCode("E100000001").errorMsg("网络超时").send();
        }
    }

    /**
     * Availability is checked asynchronously and the callback feeds onNetworkResult. The camera
     * page therefore appears only after that check returns, which itself starts 8 or 10 s after
     * the network page shows.
     */
    private void runNetworkCheck() {
        NetworkUtils.isAvailableAsync( aBoolean -> {
            onNetworkResult(aBoolean);
        });
    }

    /**
     * Maps a level to one of four icons using strict thresholds: above 60 gives ic_volume_3, above
     * 50 ic_volume_2, above 40 ic_volume_1, above 30 ic_volume_0, and 30 or less leaves the icon
     * unchanged. For example 55 and exactly 60 both show ic_volume_2, and 25 keeps the previous
     * icon. The change is posted to the UI thread, so the recorder may call back on any thread.
     */
    private void updateVolumeIcon(ImageView iconVolume, double volume) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (volume > 60) {
                    iconVolume.setImageResource(R.drawable.ic_volume_3);
                } else if (volume > 50) {
                    iconVolume.setImageResource(R.drawable.ic_volume_2);
                } else if (volume > 40) {
                    iconVolume.setImageResource(R.drawable.ic_volume_1);
                } else if (volume > 30) {
                    iconVolume.setImageResource(R.drawable.ic_volume_0);
                }
            }
        });
    }

    /**
     * Marks the app page state as the device test and builds a GameEngine and RuntimeProxy on the
     * host activity. It links them, sets the localize and gameUrl options, initialises the engine,
     * then adds the engine's view to the courseware container. The courseware page's hide branch
     * later removes that view and destroys both objects.
     */
    private void startCourseGame() {

        GlobalState.pageState = LessonType.DEVICE_TEST;

        gamePlugin = new GameEngine(getHostActivity());
        pluginProxy = new RuntimeProxy(getHostActivity());
        // The URL is the configured CDN host followed directly by
        // /video/class/index.js?course=lesson_test with no separator added, so a host ending in
        // "/" would produce "//video".
        final String gameUrl = GlobalState.getAppConfig().getCdn_host() + "/video/class/index.js?course=lesson_test";

        gamePlugin.game_plugin_set_runtime_proxy(pluginProxy);
        gamePlugin.game_plugin_set_option("localize", "false");
        gamePlugin.game_plugin_set_option("gameUrl", gameUrl);
        gamePlugin.game_plugin_init(3);
        View gamePluginView = gamePlugin.game_plugin_get_view();
        ((ViewGroup) findViewById(R.id.fl_device_test_laya)).addView(gamePluginView);
    }

}
