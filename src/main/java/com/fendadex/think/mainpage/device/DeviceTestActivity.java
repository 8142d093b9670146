/*
 * Runs a fixed sequence of device checks in six CustomViewStubs: network probe, network result,
 * camera, speaker, microphone and report. Every outcome goes into one CheckDeviceV2, which is
 * handed to DeviceTestViewModel when the report appears. onInflate creates each step's resources
 * and wires its buttons on first inflation, and onStateChanged starts or stops the hardware as a
 * stub shows or hides. Each result handler hides the current stub before showing the next, so
 * currentStub ends on the visible step, and onResume and onStop use it to restart or release the
 * camera or microphone. Tip dialogs answer through the "device_tips" event bus topic, which calls
 * the same result handlers with the pressed button id.
 */
package com.fendadex.think.mainpage.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.NetworkUtils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.analytics.event.EventTracker3;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AgreementBean;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.AppConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.CheckDeviceStatusBean;
import com.fendadex.obberen.pad.bean.CheckDeviceV2;
import com.fendadex.obberen.pad.bean.CheckNetworkBean;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.broadcast.VolumeBroadcastReceiver;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.AudioLevelRecorder;
import com.fendadex.obberen.pad.helper2.DeviceIdUtil;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.http.tool.speed.CdnTestResult;
import com.fendadex.obberen.pad.http.tool.speed.SpeedTestManager;
import com.fendadex.obberen.pad.ui.dialog2.PointVerifyDialog;
import com.fendadex.obberen.pad.ui.popwin.ChatWindow;
import com.fendadex.obberen.pad.ui.view.CustomViewStub;
import com.fendadex.obberen.pad.ui.view.NumberNavigation2View;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.video.ViEAndroidGLES20;
import io.agora.rtc.video.VideoCanvas;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * All six stubs report inflation and visibility changes here through OnViewStubListener. onClick
 * handles only the back arrow and the QR help view. The step buttons are wired with method
 * references in onInflate.
 */
public class DeviceTestActivity extends CommonActivity implements View.OnClickListener, CustomViewStub.OnViewStubListener {

    ImageView backButton;
    ImageView titleImage;
    NumberNavigation2View navigation;
    ImageView contentBg;
    FrameLayout contentLayout;
    /**
     * The six stubs are shown one at a time, in this order, by the handlers that finish each step.
     */
    CustomViewStub networkStub;
    CustomViewStub networkResultStub;
    CustomViewStub cameraStub;
    CustomViewStub speakerStub;
    CustomViewStub micStub;
    CustomViewStub reportStub;
    /**
     * Each pair is assigned when its stub inflates. The pair is hidden when the step shows and
     * revealed 1500 ms later by a timer, so the user watches or listens before answering.
     */
    View cameraEnableBtn, cameraUnableBtn;
    View speakerEnableBtn, speakerUnableBtn;
    View micEnableBtn, micUnableBtn;

    /**
     * Both are looked up when the report stub shows. The phone text appears only after the
     * helpline agreement request returns non-empty content.
     */
    ImageView helpIcon;
    TextView helpPhoneText;

    /**
     * One animation shared by both progress images in the network stub. It is built in
     * startLoadingAnimation, started each time the network step shows and cancelled when that stub
     * hides.
     */
    private TranslateAnimation loadingAnimation;
    private VolumeBroadcastReceiver volumeReceiver;
    /**
     * The once-per-second interval of the network step. onProbeTick disposes it when the probe is
     * finished, and checks isDisposed first so the completion work runs at most once.
     */
    private Disposable probeTimer;

    /**
     * Created when the network stub inflates and stays null if creation throws, so every use
     * checks for null first. releaseResources clears it.
     */
    @Nullable
    private RtcEngine rtcEngine;
    /**
     * Created when the speaker stub inflates and set to loop the bundled check_audio.mp3. While it
     * is null, the speaker branch of onStateChanged returns without doing anything.
     */
    @Nullable
    private MediaPlayer player;
    /**
     * Chosen when the camera stub inflates: a GLES view when ViEAndroidGLES20 reports support,
     * otherwise a plain SurfaceView. It is attached to the camera container on every preview start
     * and removed on every stop.
     */
    private SurfaceView previewView;
    private VideoCanvas videoCanvas;
    private IPlugin gamePlugin;
    private IPluginRuntimeProxy gamePluginProxy;

    /**
     * Highest level seen by updateMicLevel. mic_voice changes only when a new peak arrives, so it
     * reports the peak rather than the latest reading. It is not reset when the network step
     * restarts the checks.
     */
    private double maxMicLevel = 0;
    /**
     * Set only by onLastmileQuality. Together with eduConnected, it lets onProbeTick end the
     * network step after tick 5 instead of waiting for tick 10.
     */
    private boolean networkProbed = false;
    /**
     * True at once when the edu_test config is not 1. Otherwise it stays false until onDeviceEvent
     * receives key 0.
     */
    private boolean eduConnected = false;

    /**
     * Recomputed every time the report shows. It starts true and is cleared by any false entry in
     * the navigation's result array.
     */
    boolean allPassed;
    /**
     * Set by markPendingChecks on a recheck. The next camera or mic start shows the permission
     * dialog again and then clears the flag, so the dialog appears once per rerun. The first run
     * relies on the request made in onInflate.
     */
    boolean pendingCameraPermission = false;
    boolean pendingMicPermission = false;

    /**
     * Hidden at start and at each network restart. It is shown, and qrCodeUrl is filled, when the
     * view model delivers key 2.
     */
    View qrHelpView;
    String qrCodeUrl;

    /**
     * Last stub to report a visibility change, whether it was shown or hidden. Handlers hide the
     * old stub before showing the next, so after a transition this holds the newly visible stub.
     */
    private CustomViewStub currentStub;
    /**
     * Built when the report stub inflates. Keys 0 to 3 are the network, video, sound and listen
     * rows, and each list holds the icon, title and tips views, which the report loop reads at
     * positions 0, 1 and 2.
     */
    Map<Integer, ArrayList<View>> resultViews;
    /**
     * Obtained together with the RTC engine when the network stub inflates. updateSpeakerVolume
     * reads the media stream from it.
     */
    AudioManager audioManager;

    /**
     * The single record of all results, created in initView with the device id. Its string flags
     * use "0", "1" and "2", and the network step resets most of them at the start of each run.
     */
    CheckDeviceV2 checkDevice;
    DeviceTestViewModel viewModel;

    /**
     * The system back key always goes through the exit dialog. The back arrow in onClick skips it
     * once every step is done.
     */
    @Override
    public void onBackPressedSupport() {
        showExitDialog();
    }


    /**
     * Dispatches on which stub changed. Most branches start their step on VISIBLE and stop it on
     * any other value, but the network-result branch refreshes its texts on every change.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onStateChanged(CustomViewStub stub, int visibility) {
        Log.e("onVisibility", stub.toString());
        currentStub = stub;
        if (stub == networkStub) {
            if (visibility == View.VISIBLE) {
                // A rerun also starts here, so the QR help entry from the previous run is hidden
                // until a new network answer arrives.
                qrHelpView.setVisibility(View.GONE);

                //开启网络检测
                checkDevice.setCheck_time(String.valueOf(DateUtils.now().getTime() / 1000));
                loadingAnimation.start();
                // The overall result and every device field below are reset, so a recheck from the
                // report starts from a blank record. The check time above is epoch seconds,
                // milliseconds divided by 1000.
                checkDevice.setResult("0");
                networkProbed = false;

                // The config defaults to value 0, so a missing config or module_config skips the
                // education-connection check. With value 1, edu_conn becomes "2" and onProbeTick
                // waits for the view model to report key 0 through onDeviceEvent.
                AppConfigBean.IntValueConfig appConfig = new AppConfigBean.IntValueConfig(0);
                if (AppConfigBeanDoKV.newInstance().getAppConfigBean() != null && AppConfigBeanDoKV.newInstance().getAppConfigBean().getModule_config() != null) {
                    appConfig = AppConfigBeanDoKV.newInstance().getAppConfigBean().getModule_config().getEdu_test();
                }
                if (appConfig.getValue() == 1) {
                    eduConnected = false;
                    checkDevice.setEdu_conn("2");
                    viewModel.loadTestInfo();
                } else {
                    eduConnected = true;//不做验证
                    checkDevice.setEdu_conn("0");
                }

                checkDevice.setCamera_check("0");
                checkDevice.setCamera_tran("0");
                checkDevice.setCamera(null);

                checkDevice.setMic_has("0");
                checkDevice.setMic_tran("0");
                checkDevice.setMic(null);
                checkDevice.setSys_check_mic("0");
                checkDevice.setUser_checked_mic("0");

                checkDevice.setSpk_check("0");
                checkDevice.setSpk_has("0");
                checkDevice.setSpk(null);

                // Clears the navigation indicators so the report of a rerun reflects only the new
                // answers.
                navigation.resetProgress();

                // The button text serves as the countdown label updated by onProbeTick.
                Button btnMask = stub.findViewById(R.id.check_net_shutdown);

                // Emits 0, 1, 2 and so on once a second, starting immediately, delivered on the
                // main thread and disposed with the activity lifecycle through autoDispose.
                // onProbeTick decides when to stop it.
                probeTimer = io.reactivex.Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(RxSchedulers.mainThread())
                        .as(autoDispose()).subscribe(tick -> onProbeTick(btnMask, tick));

                // Reset before the null check, so a run without an RTC engine still reports "0".
                // In that case networkProbed stays false and the timer runs until tick 10.
                checkDevice.setSound_network("0");
                if (rtcEngine == null) {
                    return;
                }
                // Both directions are probed. onLastmileQuality reports the overall quality value
                // that goes into sound_network.
                LastmileProbeConfig config = new LastmileProbeConfig();
                config.probeUplink = true;
                config.probeDownlink = true;
                rtcEngine.startLastmileProbeTest(config);
                // The handler stays registered after this step, so onFirstLocalVideoFrame fires
                // later during the camera preview and records video transmission there.
                // onLastmileQuality is what makes the early finish possible.
                rtcEngine.addHandler(new IRtcEngineEventHandler() {
                    @Override
                    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
                        checkDevice.setCamera_tran("1");//视频传输正常
                        checkDevice.setCamera("android_camera");
                    }

                    @Override
                    public void onLastmileQuality(int quality) {
                        networkProbed = true;
                        checkDevice.setSound_network(String.valueOf(quality));
                    }
                });

            } else {
                // Only a running animation is cancelled, and any exception from cancelling is just
                // printed so hiding the stub still completes.
                try {
                    if (loadingAnimation != null && !loadingAnimation.hasEnded()) {
                        loadingAnimation.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (stub == networkResultStub) {
            // Maps network_status to text, color and icon on every visibility change. "1" and "3"
            // get one line each, "2" also shows the second tip line, and any other value uses the
            // state 0 texts.
            TextView tv_tips = stub.findViewById(R.id.tv_tips);
            TextView tv_secStr = stub.findViewById(R.id.tv_tips_sec);
            ImageView netWorkIcon = stub.findViewById(R.id.iv_net_state_icon);
            tv_secStr.setVisibility(View.GONE);

            if (checkDevice.getNetwork_status().equalsIgnoreCase("1")) {
                tv_tips.setText(getResources().getText(R.string.check_net_state_1));
                tv_tips.setTextColor(getResources().getColor(R.color.color_5DE800));
                netWorkIcon.setBackgroundResource(R.drawable.ic_check_net_1);
            } else if (checkDevice.getNetwork_status().equalsIgnoreCase("2")) {
                tv_tips.setText(getResources().getText(R.string.check_net_state_2));
                tv_tips.setTextColor(getResources().getColor(R.color.bg_white));
                tv_secStr.setVisibility(View.VISIBLE);
                tv_secStr.setText(getResources().getText(R.string.check_net_state_2_tip));
                netWorkIcon.setBackgroundResource(R.drawable.ic_check_net_2);
            } else if (checkDevice.getNetwork_status().equalsIgnoreCase("3")) {
                tv_tips.setText(getResources().getText(R.string.check_net_state_3));
                tv_tips.setTextColor(getResources().getColor(R.color.color_FF632D));
                netWorkIcon.setBackgroundResource(R.drawable.ic_check_net_3);
            } else {
                tv_tips.setText(getResources().getText(R.string.check_net_state_0));
                tv_tips.setTextColor(getResources().getColor(R.color.color_FF632D));
                netWorkIcon.setBackgroundResource(R.drawable.ic_check_net_0);
            }
        } else if (stub == cameraStub) {
            // The preview starts right away, while both answer buttons stay invisible for 1500 ms.
            if (visibility == View.VISIBLE) {
                startCameraPreview();
                cameraEnableBtn.setVisibility(View.INVISIBLE);
                cameraUnableBtn.setVisibility(View.INVISIBLE);
                io.reactivex.Observable.timer(1500, TimeUnit.MILLISECONDS).observeOn(RxSchedulers.mainThread())
                        .as(autoDispose())
                        .subscribe(this::showCameraButtons);
            } else {
                stopCameraPreview(R.id.sl_device_test_camera);
            }
        } else if (stub == speakerStub) {
            if (player == null) {
                return;
            }
            if (visibility == View.VISIBLE) {
                // spk_voice is normally set when the player prepares, and this fills it only if
                // that did not happen. For example, volume 2 of 15 gives 0.133, which formats as
                // "0.1" and is at or below 0.1, so the low-volume toast shows.
                if (checkDevice.getSpk_voice() == null) {
                    updateSpeakerVolume();
                }
                if (checkDevice.getSpk_voice() != null && Double.parseDouble(checkDevice.getSpk_voice()) <= 0.1) {
                    ToastHelper.showInfo("音量过低，调大音量才能听到声音哦");
                }

                // Pausing rather than stopping on hide keeps the player prepared, so a later start
                // resumes without preparing again.
                player.start();
                speakerEnableBtn.setVisibility(View.INVISIBLE);
                speakerUnableBtn.setVisibility(View.INVISIBLE);
                io.reactivex.Observable.timer(1500, TimeUnit.MILLISECONDS).observeOn(RxSchedulers.mainThread())
                        .as(autoDispose())
                        .subscribe(this::showSpeakerButtons);
            } else {
                player.pause();
            }
        } else if (stub == micStub) {
            if (visibility == View.VISIBLE) {
                startMicTest();
                micEnableBtn.setVisibility(View.INVISIBLE);
                micUnableBtn.setVisibility(View.INVISIBLE);
                io.reactivex.Observable.timer(1500, TimeUnit.MILLISECONDS).observeOn(RxSchedulers.mainThread())
                        .as(autoDispose())
                        .subscribe(this::showMicButtons);
            } else {
                // Stops level callbacks once the mic step hides. maxMicLevel and the mic fields
                // keep their values for the report.
                AudioLevelRecorder.stop();
            }
        } else if (stub == reportStub) {
            if (visibility == View.VISIBLE) {
                // The CDN speed results are copied only when SpeedTestManager has a current
                // result. The chosen host is always written, even when it is null.
                CdnTestResult result = SpeedTestManager.getCurrentResult();
                if (result != null) {
                    checkDevice.setCdn_check(result.getResults()); //cdn 测速结果
                }
                checkDevice.setCdn(SpeedTestManager.getCurrentHost());                //选择的cdn地址

                // The device test is marked done as soon as the report is reached, whether or not
                // every check passed.
                AppPrefs.setDeviceTest(true);
                allPassed = true;
                // Positions 0 to 3 are read as network, video, sound and microphone, matching the
                // resultViews keys. Positions beyond resultViews.size() are skipped. A passing row
                // shows the normal status text, and a failing row shows a fix tip and clears
                // allPassed.
                boolean[] results = navigation.getResultArray();
                for (int i = 0; i < results.length; ++i) {
                    if (i < resultViews.size()) {
                        ImageView iv = (ImageView) resultViews.get(i).get(0);
                        TextView title = (TextView) resultViews.get(i).get(1);
                        TextView status = (TextView) resultViews.get(i).get(2);
                        iv.setImageResource(results[i] ? R.drawable.ic_device_test_success : R.drawable.ic_device_test_fail);
                        status.setText(results[i] ? getResources().getString(R.string.check_report_status_normal) : "");
                        if (results[i]) {
                            if (i == 0) {
                                title.setText(getResources().getString(R.string.check_report_net_success));
                            } else if (i == 1) {
                                title.setText(getResources().getString(R.string.check_report_video_success));
                            } else if (i == 3) {
                                title.setText(getResources().getString(R.string.check_report_mic_success));
                            } else if (i == 2) {
                                title.setText(getResources().getString(R.string.check_report_sound_success));
                            }
                        } else {
                            allPassed = false;
                            if (i == 0) {
                                title.setText(getResources().getString(R.string.check_report_net_fail));
                                status.setText(getResources().getString(R.string.check_report_net_fail_tips));
                            } else if (i == 1) {
                                title.setText(getResources().getString(R.string.check_report_video_fail));
                                status.setText(getResources().getString(R.string.check_report_video_fail_tips));
                            } else if (i == 3) {
                                title.setText(getResources().getString(R.string.check_report_mic_fail));
                                status.setText(getResources().getString(R.string.check_report_mic_fail_tips));
                            } else if (i == 2) {
                                title.setText(getResources().getString(R.string.check_report_sound_fail));
                                status.setText(getResources().getString(R.string.check_report_sound_fail_tips));
                            }
                        }
                    }
                }

                View failStatus = stub.findViewById(R.id.checkresult_fail);
                View successStatus = stub.findViewById(R.id.checkresult_succes);
                Button btnConfirm = stub.findViewById(R.id.btn_device_test_confirm);
                Button btnClose = stub.findViewById(R.id.btn_device_test_close);
                helpIcon = stub.findViewById(R.id.iv_help);

                // Fetches the helpline agreement text, strips <p> and </p>, and puts the rest into
                // the check_result_help_phone string rendered as HTML. Empty content, before or
                // after stripping, leaves the phone line hidden.
                ApiService.getInstance().getBaseApi().getAgreement(null, "海外400客服电话")
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(RxSchedulers.mainThread())
                        .as(autoDispose())
                        .subscribe(new HttpObserver<HttpResponse<AgreementBean>>() {
                            @Override
                            public void onNext(HttpResponse<AgreementBean> bean) {
                                String phone_num = bean.getData().getContent();
                                if (!phone_num.isEmpty()) {
                                    String trimEnd = phone_num.replace("<p>", "");
                                    trimEnd = trimEnd.replace("</p>", "");

                                    if (!trimEnd.isEmpty()) {
                                        helpPhoneText = stub.findViewById(R.id.check_result_help_tip_phone);
                                        if (helpPhoneText != null) {
                                            helpPhoneText.setText(Html.fromHtml(com.blankj.utilcode.util.StringUtils.getString(R.string.check_result_help_phone, trimEnd)));
                                            helpPhoneText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        });

                // 判断是否显示400热线
                if (GlobalState.getAppConfig() != null && GlobalState.getAppConfig().getModule_config() != null &&
                        GlobalState.getAppConfig().getModule_config().getHelpline().getValue() == 1) {
                    helpIcon.setVisibility(View.VISIBLE);
                } else {
                    helpIcon.setVisibility(View.GONE);
                }

                // Listeners are set again every time the report shows. Whether the confirm button
                // leaves or restarts depends on allPassed when it is clicked.
                helpIcon.setOnClickListener(this::onHelplineClick);
                btnConfirm.setOnClickListener(this::onConfirmClick);
                btnClose.setOnClickListener(this::onCloseClick);
                // On success the confirm button reads all_right and the close button is hidden. On
                // failure the view model's checkNetwork runs, a tracking event is sent, and
                // confirm becomes a recheck. Both cases then pass the same record to
                // viewModel.checkDevice.
                if (allPassed) {
                    checkDevice.setResult("1");
                    failStatus.setVisibility(View.GONE);
                    successStatus.setVisibility(View.VISIBLE);
                    btnClose.setVisibility(View.GONE);
                    btnConfirm.setText(R.string.all_right);
                } else {
                    viewModel.checkNetwork();
                    EventTracker3.track(44);
                    checkDevice.setResult("0");
                    failStatus.setVisibility(View.VISIBLE);
                    successStatus.setVisibility(View.GONE);
                    btnClose.setVisibility(View.VISIBLE);
                    btnConfirm.setText(R.string.device_test_result_recheck);
                }
                viewModel.checkDevice(checkDevice);
            }
        }
    }

    /**
     * 检测
     */
    private void onProbeTick(Button btnMask, Long tick) throws Exception {

        // && binds tighter than ||, so the step ends once both answers are in after tick 5, or at
        // tick 10 regardless. For example, quality and the edu answer arriving by second 3 end the
        // step on tick 6. The countdown shows 10 - tick, from "10s" down to "1s".
        boolean probeFinished = tick > 5 && networkProbed && eduConnected || tick >= 10;
        if (!probeFinished) {
            btnMask.setText("检测中... " + (10 - tick) + "s");
        } else if (!probeTimer.isDisposed()) {
            probeTimer.dispose();
            if (rtcEngine != null) {
                rtcEngine.stopLastmileProbeTest();
            }
            // The asynchronous check calls onProbeFinished, which moves the screen to the result
            // stub.
            NetworkUtils.isAvailableAsync(this::onProbeFinished);
        }
    }

    @SensorsDataInstrumented
    private void onNextClick(View v) {
        // Records the network outcome and moves on to the camera step.
        onNetworkResult();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Used as the doOnError step of showExitDialog, so any failure of the status request closes
     * the screen.
     */
    private void onNetworkError(Throwable err) throws Exception {
        returnToHome();
    }

    /**
     * Keys from the view model's LiveData. Key 0 marks the education connection done, which lets
     * onProbeTick finish early. Key 2 carries an HttpResponse whose CheckNetworkBean supplies the
     * QR image URL and reveals the help view. Key 1 and any other key are ignored.
     */
    private void onDeviceEvent(LiveDataKey key) {
        if (key.getKey() != 1) {
            if (key.getKey() == 0) {
                eduConnected = true;
                checkDevice.setEdu_conn("1");
            } else if (key.getKey() == 2) {//收到返回结果后，显示二维码
                HttpResponse response = (HttpResponse) key.getData();
                if (response != null) {
                    qrHelpView.setVisibility(View.VISIBLE);
                    qrCodeUrl = ((CheckNetworkBean) response.getData()).getQrCodeImg();
                }
            }
        }
    }

    private void onProbeFinished(Boolean success) {
        // checkNetwork_status must run first. The lines after it only overwrite its outcome: they
        // force "0" when NetworkUtils.isConnected() is false, and otherwise fill in the network type.
        checkDevice.checkNetwork_status();
        if (!NetworkUtils.isConnected()) {
            checkDevice.setNetwork_status("0");
        } else {//网络类型
            // 4G is tested before Wi-Fi, and when neither holds the type is an empty string.
            checkDevice.setNetwork_type(NetworkUtils.is4G() ? "4G" : NetworkUtils.isWifiConnected() ? "WIFI" : "");
        }
        // Hiding the probe stub first cancels the loading animation through onStateChanged. The
        // result stub then shows the status decided above.
        networkStub.setVisibility(View.GONE);
        networkResultStub.setVisibility(View.VISIBLE);
    }

    /**
     * The button id goes in the first argument, which onCameraResult treats as a direct click that
     * may still need confirming through a tip dialog.
     */
    @SensorsDataInstrumented
    void onCameraEnableClick(View v) {
        onCameraResult(R.id.btn_device_test_enable, 0);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    void onCameraUnableClick(View v) {
        onCameraResult(R.id.btn_device_test_unable, 0);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showCameraButtons(Long tick) throws Exception {
        cameraEnableBtn.setVisibility(View.VISIBLE);
        cameraUnableBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The id goes in the second argument, so onSpeakerResult takes its pass branch at once and
     * records the speaker as heard.
     */
    @SensorsDataInstrumented
    void onSpeakerEnableClick(View v) {
        onSpeakerResult(0, R.id.btn_device_test_enable);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The id goes in the first argument, so onSpeakerResult may first open the low-volume tip
     * dialog before it records a failure.
     */
    @SensorsDataInstrumented
    void onSpeakerUnableClick(View v) {
        onSpeakerResult(R.id.btn_device_test_unable, 0);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Timer callback, which ignores the Long it receives and only reveals the two speaker answer
     * buttons.
     */
    private void showSpeakerButtons(Long tick) throws Exception {
        speakerEnableBtn.setVisibility(View.VISIBLE);
        speakerUnableBtn.setVisibility(View.VISIBLE);
    }

    @SensorsDataInstrumented
    void onMicEnableClick(View v) {
        // Both mic clicks pass their id in the first argument, so a click that disagrees with
        // mic_tran opens a tip dialog instead of recording at once.
        onMicResult(R.id.btn_device_test_enable, 0);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    void onMicUnableClick(View v) {
        onMicResult(R.id.btn_device_test_unable, 0);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showMicButtons(Long tick) throws Exception {
        micEnableBtn.setVisibility(View.VISIBLE);
        micUnableBtn.setVisibility(View.VISIBLE);
    }

    @SensorsDataInstrumented
    void onHelplineClick(View v) {
        // The AppConfigBean from AppConfigBeanDoKV is used here without a null check. Only
        // module_config is checked before the prove setting is read.
        EventTracker3.track(43);

        AppConfigBean.IntValueConfig eyeProve = null;
        if (AppConfigBeanDoKV.newInstance().getAppConfigBean().getModule_config() != null) {
            eyeProve = AppConfigBeanDoKV.newInstance().getAppConfigBean().getModule_config().getProve_tparent_helpline();
        }
        //是否需要做一个人工校验
        if (eyeProve != null && eyeProve.getValue() == 1) {
            PointVerifyDialog.PointVerifyListener listener = new PointVerifyDialog.PointVerifyListener() {
                // Counts wrong answers for this dialog's listener. The third wrong answer
                // dismisses the dialog and resets the count to 0.
                int wrongCount = 0; //答错3次退出

                @Override
                public void onWrong(PointVerifyDialog dialog) {
                    if (++wrongCount >= 3) {
                        wrongCount = 0;
                        dialog.dismiss();
                    }
                }

                @Override
                public void onCorrect(PointVerifyDialog dialog) {
                    EventTracker3.track(37);
                    // After a correct answer the device id is submitted through the view model
                    // before the chat window opens.
                    viewModel.submitCode(checkDevice.getDevice_id());
                    new ChatWindow(DeviceTestActivity.this, 13).show();
                }
            };

            PointVerifyDialog.DialogOptions options = new PointVerifyDialog.DialogOptions()
                    .withCount(3)
                    .enableChinese()
                    .enableShake();

            new PointVerifyDialog(options, this, getSupportFragmentManager(), listener).show();
        } else {
            EventTracker3.track(37);
            new ChatWindow(this, 13).show();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    void onConfirmClick(View v) {
        // Showing the network stub again re-runs the reset in onStateChanged. The pending
        // flags make the camera and mic steps ask for permission once more.
        if (allPassed) {
            returnToHome();
        } else {
            reportStub.setVisibility(View.GONE);
            networkStub.setVisibility(View.VISIBLE);
            markPendingChecks();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    void onCloseClick(View v) {
        returnToHome();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected int getLayoutId() {
        // The inflated layout must contain every view id that initView looks up.
        return R.layout.activity_device_test;
    }

    @Override
    protected void initData() {
        // initView must already have run: startLoadingAnimation shows networkStub, and the first
        // network step writes into checkDevice.
        viewModel = new BaseViewModelProvider(this).get(DeviceTestViewModel.class);
        viewModel.getLiveData().observe(this, this::onDeviceEvent);

        // Registered before the first step, so tip-dialog answers always have a receiver.
        registerDeviceTipsListener();
        startLoadingAnimation();
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        titleImage = (ImageView) findViewById(R.id.iv_title);
        navigation = (NumberNavigation2View) findViewById(R.id.nv_device_test_navigation);
        contentBg = (ImageView) findViewById(R.id.iv_content_bg);
        qrHelpView = findViewById(R.id.device_qr_help);
        networkStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_1);
        networkResultStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_2);
        cameraStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_3);
        speakerStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_4);
        micStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_5);
        reportStub = (CustomViewStub) findViewById(R.id.vs_device_test_content_6);
        // All six stubs share this activity as their listener, so onInflate and onStateChanged
        // tell them apart by identity.
        networkStub.setOnViewStubListener(this);
        networkResultStub.setOnViewStubListener(this);
        cameraStub.setOnViewStubListener(this);
        speakerStub.setOnViewStubListener(this);
        micStub.setOnViewStubListener(this);
        reportStub.setOnViewStubListener(this);
        contentLayout = findViewById(R.id.fl_content);

        checkDevice = new CheckDeviceV2();
        // The same device id is later used for the exit-status request and for helpline code
        // submission.
        checkDevice.setDevice_id(DeviceIdUtil.getDeviceId(this));

        qrHelpView.setVisibility(View.GONE);

        qrHelpView.setOnClickListener(this);
    }

    /**
     * Stores the media stream volume as a one-decimal ratio, for example 7 of 15 gives 0.4667,
     * which formats as "0.5". It is called on prepare, on every volume change, and when the
     * speaker step finds no value.
     */
    private void updateSpeakerVolume() {
        if (checkDevice != null)
            checkDevice.setSpk_voice(formatRatio(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
    }

    /**
     * Routes dialog answers posted on the "device_tips" topic back into the step handlers.
     */
    private void registerDeviceTipsListener() {
        EventBus.getInstance().subscribe(this, "device_tips", new EventBus.EventListener<DeviceTipDialog.DialogConfig>() {
            @Override
            public void onEvent(DeviceTipDialog.DialogConfig params) {
                // The status codes match the last argument of the TIPS_TEXT dialogs built by the
                // handlers: 0 for camera, 1 for microphone, 2 for speaker. The pressed button id
                // arrives as getState and is passed in the second argument, which each handler
                // treats as the final answer.
                if (params.getType() == DeviceTipDialog.DETENTION_CONFIRM_DIALOG && (params.getState() == R.id.btn_device_sure)) {
                    returnToHome();
                } else if (params.getType() == DeviceTipDialog.TIPS_TEXT_DIALOG && params.getStatus() == 0) {
                    onCameraResult(0, params.getState());
                } else if (params.getType() == DeviceTipDialog.TIPS_TEXT_DIALOG && params.getStatus() == 1) {
                    onMicResult(0, params.getState());
                } else if (params.getType() == DeviceTipDialog.TIPS_TEXT_DIALOG && params.getStatus() == 2) {
                    onSpeakerResult(0, params.getState());
                }
                else if (params.getType() == DeviceTipDialog.PERMISSION_DIALOG) {
                    params.getState();
                }
            }
        });
    }

    /**
     * Called after networkStub is shown again. The flags are read only later, when the camera and
     * mic steps start.
     */
    private void markPendingChecks() {
        pendingCameraPermission = true;
        pendingMicPermission = true;
    }

    /**
     * Without RECORD_AUDIO nothing starts recording, so mic_tran stays "0" and a can-hear answer
     * leads to the abnormal-microphone dialog. onResume also calls this while the mic step is
     * current.
     */
    private void startMicTest() {
        final ImageView micImg = findViewById(R.id.tv_device_test_microphone);
        if (pendingMicPermission) {
            requestMicPermission();

            pendingMicPermission = false;
        }

        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)) {
            // Level callbacks go through updateMicLevel, which moves the work to the UI thread.
            AudioLevelRecorder.start(level -> DeviceTestActivity.this.updateMicLevel(micImg, level));
        }
    }

    /**
     * The preview view is attached, bound as the local canvas, video is enabled and then preview
     * starts. stopCameraPreview undoes each of these steps.
     */
    private void startCameraPreview() {
        if (pendingCameraPermission) {
            requestCameraPermission();

            pendingCameraPermission = false;
        }

        if (rtcEngine == null) {
            return;
        }

        // Adding a view that already has a parent throws IllegalStateException. That is caught and
        // printed, so the engine setup below still runs.
        try {
            ((ViewGroup) findViewById(R.id.sl_device_test_camera)).addView(previewView);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        rtcEngine.setupLocalVideo(videoCanvas);
        rtcEngine.enableVideo();
        rtcEngine.enableLocalVideo(true);

        rtcEngine.startPreview();
    }

    /**
     * With NetworkUtils.isConnected() true, the server picks the dialog: IsForce 1 shows the detention dialog and
     * anything else shows the confirm dialog. A failed request leaves the screen at once. With
     * NetworkUtils.isConnected() false, the confirm dialog shows without a request.
     */
    private void showExitDialog() {
        // The server status is asked only when a connection exists.
        if (NetworkUtils.isConnected()) {
            ApiService.getInstance().getCheckDeviceApi().checkDeviceStatus(DeviceIdUtil.getDeviceId(this))
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread())
                    .doOnError(this::onNetworkError)
                    .as(autoDispose())
                    .subscribe(new Consumer<HttpResponse<CheckDeviceStatusBean>>() {
                        @Override
                        public void accept(HttpResponse<CheckDeviceStatusBean> bean) throws Exception {
                            if (bean != null && bean.getData() != null &&
                                    bean.getData().getIsForce() == 1) {
                                EventTracker3.track(41);
                                new DeviceTipDialog(getSupportFragmentManager(),
                                        DeviceTestActivity.this, new DeviceTipDialog.DialogConfig(DeviceTipDialog.DETENTION_DIALOG)).show();
                            } else {
                                EventTracker3.track(42);
                                new DeviceTipDialog(getSupportFragmentManager(),
                                        DeviceTestActivity.this, new DeviceTipDialog.DialogConfig(DeviceTipDialog.DETENTION_CONFIRM_DIALOG)).show();
                            }
                        }
                    }, err -> {
                    });
        } else {
            new DeviceTipDialog(getSupportFragmentManager(),
                    this, new DeviceTipDialog.DialogConfig(DeviceTipDialog.DETENTION_CONFIRM_DIALOG)).show();
        }
    }

    /**
     * Shows the camera permission dialog only when CAMERA is not granted, so devices with the
     * permission see nothing.
     */
    private void requestCameraPermission() {
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            new DeviceTipDialog(getSupportFragmentManager(), this,
                    new DeviceTipDialog.DialogConfig(DeviceTipDialog.CAMERA_PERMISSION_DIALOG)).show();
        }
    }

    /**
     * Same rule for RECORD_AUDIO, using the record permission dialog.
     */
    private void requestMicPermission() {
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)) {
            new DeviceTipDialog(getSupportFragmentManager(), this,
                    new DeviceTipDialog.DialogConfig(DeviceTipDialog.RECORD_PERMISSION_DIALOG)).show();
        }
    }

    /**
     * The id names the container. Removing the view lets the next start attach it again, and the
     * canvas is unbound before the preview stops and video is turned off.
     */
    private void stopCameraPreview(int id) {
        Log.e("tag", "mViewStub3 INVISIBLE");
        try {
            ((ViewGroup) findViewById(id)).removeView(previewView);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.setupLocalVideo(null);
        rtcEngine.stopPreview();
        rtcEngine.disableVideo();
        rtcEngine.enableLocalVideo(false);
    }

    /**
     * Every exit path ends here. A flush message goes to the H5 side through the app service
     * before the activity finishes.
     */
    public void returnToHome() {
        RouterServices.getAppService().sendH5Message(H5Message.create("action_flush_top_ui").getJson());
        finish();
    }

    /**
     * The first argument is a direct click, and the second is a final answer: the can-hear click
     * or a button id from the tip dialog. Tracking runs only while sys_check_spk is "1". Pass and
     * fail both set spk_check to "1" and move on to the mic step, and user_checked_spk becomes "1"
     * or "2".
     */
    private void onSpeakerResult(int btnUnable, int btnEnable) {
        if ("1".equals(checkDevice.getSys_check_spk())) {
            if (btnUnable == 0 && btnEnable == 0) {
                EventTracker3.track(28);
            } else if (btnEnable == R.id.btn_device_test_enable) {
                EventTracker3.track(26);
            } else if (btnEnable == R.id.btn_device_test_unable) {
                EventTracker3.track(27);
            }
        }
        if ((btnUnable == R.id.btn_device_test_enable && "1".equals(checkDevice.getSys_check_spk())) ||
                btnEnable == R.id.btn_device_test_enable) {
            navigation.setProgress(3, true);
            EventTracker3.track(12, "pass", "通过", "system_detection", "");
            SlsEventLogger.createEvent("speaker_test").state(1).send();
            checkDevice.setSpk_check("1");
            checkDevice.setUser_checked_spk("1");
            speakerStub.setVisibility(View.GONE);
            micStub.setVisibility(View.VISIBLE);
        } else if ((btnUnable == R.id.btn_device_test_unable && !"1".equals(checkDevice.getSys_check_spk()) ||
                btnEnable == R.id.btn_device_test_unable)) {
            navigation.setProgress(3, false);
            EventTracker3.track(12, "pass", "不通过", "system_detection", "扬声器播放失败");
            SlsEventLogger.createEvent("speaker_test").state(0).errorType("E4").errorCode("E400000001").errorMsg("扬声器播放失败").send();
            checkDevice.setSpk_check("1");
            checkDevice.setUser_checked_spk("2");
            speakerStub.setVisibility(View.GONE);
            micStub.setVisibility(View.VISIBLE);
        } else if (btnUnable == R.id.btn_device_test_unable &&
                "1".equals(checkDevice.getSys_check_spk())) {
            // spk_voice must already be set here, which holds once the player prepared or the
            // speaker step ran updateSpeakerVolume.
            if (Double.parseDouble(checkDevice.getSpk_voice()) <= 0.3) {
                EventTracker3.track(25);
                new DeviceTipDialog(getSupportFragmentManager(),
                        this, new DeviceTipDialog.DialogConfig(DeviceTipDialog.TIPS_TEXT_DIALOG,
                        "系统检测到扬声器声音过低，可调大音量后再确认能否听到声音", 2)).show();
            } else {
                onSpeakerResult(0, btnUnable);
            }
        }
    }

    /**
     * Direct clicks carry 0 in the second argument, so this tracking block only fires for dialog
     * answers. Which events fire depends on sys_check_camera.
     */
    private void onCameraResult(int btnUnable, int btnEnable) {
        if ("1".equals(checkDevice.getSys_check_camera())) {
            if (btnUnable == 0 && btnEnable == 0) {
                EventTracker3.track(20);
            } else if (btnEnable == R.id.btn_device_test_enable) {
                EventTracker3.track(18);
            } else if (btnEnable == R.id.btn_device_test_unable) {
                EventTracker3.track(19);
            }
        } else if (!"1".equals(checkDevice.getSys_check_camera())) {
            if (btnUnable == 0 && btnEnable == 0) {
                EventTracker3.track(24);
            } else if (btnEnable == R.id.btn_device_test_enable) {
                EventTracker3.track(22);
            } else if (btnEnable == R.id.btn_device_test_unable) {
                EventTracker3.track(23);
            }
        }
        // A direct click that agrees with sys_check_camera, or any final answer, records the
        // result at once. A direct click that disagrees opens a tip dialog whose answer comes back
        // with status 0. For example, with sys "1" the user clicks cannot-see, the dialog opens,
        // then enable is picked and the step passes.
        if ((btnUnable == R.id.btn_device_test_enable && "1".equals(checkDevice.getSys_check_camera())) ||
                btnEnable == R.id.btn_device_test_enable) {
            navigation.setProgress(2, true);
            EventTracker3.track(10, "pass", "通过", "system_detection", "");
            SlsEventLogger.createEvent("camera_test").state(1).send();
            checkDevice.setCamera_check("1");
            checkDevice.setUser_checked_camera("1");
            cameraStub.setVisibility(View.GONE);
            speakerStub.setVisibility(View.VISIBLE);
        } else if ((btnUnable == R.id.btn_device_test_unable && !"1".equals(checkDevice.getSys_check_camera())
                || btnEnable == R.id.btn_device_test_unable)) {
            navigation.setProgress(2, false);
            EventTracker3.track(10, "pass", "不通过", "system_detection", "启动摄像头失败");
            SlsEventLogger.createEvent("camera_test").state(0).errorType("E4").errorCode("E400000001").errorMsg("启动摄像头失败").send();
            checkDevice.setCamera_check("1");
            checkDevice.setUser_checked_camera("2");
            cameraStub.setVisibility(View.GONE);
            speakerStub.setVisibility(View.VISIBLE);
        } else if (btnUnable == R.id.btn_device_test_enable && !"1".equals(checkDevice.getSys_check_camera())) {
            EventTracker3.track(21);
            new DeviceTipDialog(getSupportFragmentManager(), this,
                    new DeviceTipDialog.DialogConfig(DeviceTipDialog.TIPS_TEXT_DIALOG,
                            "系统检测到摄像头不正常，请确认能否从摄像头中看到影像", 0)).show();
        } else if (btnUnable == R.id.btn_device_test_unable && "1".equals(checkDevice.getSys_check_camera())) {
            EventTracker3.track(17);
            new DeviceTipDialog(getSupportFragmentManager(), this,
                    new DeviceTipDialog.DialogConfig(DeviceTipDialog.TIPS_TEXT_DIALOG,
                            "系统检测到摄像头正常，请确认能否从摄像头中看到影像", 0)).show();
        }
    }

    /**
     * Same decision table as the camera, but the system side is mic_tran, which updateMicLevel
     * sets to "1" on the first level callback.
     */
    private void onMicResult(int btnUnable, int btnEnable) {
        if ("1".equals(checkDevice.getMic_tran())) {
            if (btnUnable == 0 && btnEnable == 0) {
                EventTracker3.track(32);
            } else if (btnEnable == R.id.btn_device_test_enable) {
                EventTracker3.track(30);
            } else if (btnEnable == R.id.btn_device_test_unable) {
                EventTracker3.track(31);
            }
        } else if (!"1".equals(checkDevice.getMic_tran())) {
            if (btnUnable == 0 && btnEnable == 0) {
                EventTracker3.track(36);
            } else if (btnEnable == R.id.btn_device_test_enable) {
                EventTracker3.track(34);
            } else if (btnEnable == R.id.btn_device_test_unable) {
                EventTracker3.track(35);
            }
        }

        // Pass and fail both set mic_check to "1" and open the report. user_checked_mic becomes
        // "1" or "2".
        if ((btnUnable == R.id.btn_device_test_enable && "1".equals(checkDevice.getMic_tran())) ||
                btnEnable == R.id.btn_device_test_enable) {
            navigation.setProgress(4, true);
            EventTracker3.track(11, "pass", "通过", "system_detection", "");
            SlsEventLogger.createEvent("microphone_test").state(1).send();
            checkDevice.setMic_check("1");
            checkDevice.setUser_checked_mic("1");
            micStub.setVisibility(View.GONE);
            reportStub.setVisibility(View.VISIBLE);
        } else if ((btnUnable == R.id.btn_device_test_unable && !"1".equals(checkDevice.getMic_tran())
                || btnEnable == R.id.btn_device_test_unable)) {
            navigation.setProgress(4, false);
            EventTracker3.track(11, "pass", "不通过", "system_detection", "麦克风无响应");
            SlsEventLogger.createEvent("microphone_test").state(0).errorType("E4").errorCode("E400000001").errorMsg("麦克风无响应").send();
            checkDevice.setMic_check("1");
            checkDevice.setUser_checked_mic("2");
            micStub.setVisibility(View.GONE);
            reportStub.setVisibility(View.VISIBLE);
        } else if (btnUnable == R.id.btn_device_test_enable && !"1".equals(checkDevice.getMic_tran())) {
            EventTracker3.track(29);
            new DeviceTipDialog(getSupportFragmentManager(), this,
                    new DeviceTipDialog.DialogConfig(DeviceTipDialog.TIPS_TEXT_DIALOG,
                            "系统检测到麦克风不正常，请确认能否看到颜色条波动", 1)).show();
        } else if (btnUnable == R.id.btn_device_test_unable && "1".equals(checkDevice.getMic_tran())) {
            EventTracker3.track(33);
            new DeviceTipDialog(getSupportFragmentManager(), this,
                    new DeviceTipDialog.DialogConfig(DeviceTipDialog.TIPS_TEXT_DIALOG,
                            "系统检测到麦克风正常，请确认能否看到颜色条波动", 1)).show();
        }
    }

    /**
     * Float division avoids integer truncation. DecimalFormat follows the default locale, so a
     * comma separator is swapped for a dot to keep the text readable by Double.parseDouble.
     */
    private String formatRatio(int current, int max) {
        return new DecimalFormat("0.0").format((float) current / max).replaceAll(",", ".");
    }

    /**
     * Any callback at all marks the microphone present and transmitting, even a level too low to
     * change the icon.
     */
    private void updateMicLevel(final ImageView iv, final double level) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkDevice.setMic_has("1");
                checkDevice.setMic_tran("1");//麦克风能够测试成功
                checkDevice.setMic("android_mic");
                checkDevice.setSys_check_mic("1");
                // For example, readings 45 then 67.8 then 50 leave the peak at 67.8, and mic_voice
                // is formatRatio(67, 100), which gives "0.7".
                if (level > maxMicLevel) {
                    maxMicLevel = level;
                    checkDevice.setMic_voice(formatRatio((int) maxMicLevel, 100));
                }

                // Four bands above 30. A level of 30 or below leaves the current icon unchanged.
                if (level > 60) {
                    iv.setImageResource(R.drawable.ic_volume_3);
                } else if (level > 50) {
                    iv.setImageResource(R.drawable.ic_volume_2);
                } else if (level > 40) {
                    iv.setImageResource(R.drawable.ic_volume_1);
                } else if (level > 30) {
                    iv.setImageResource(R.drawable.ic_volume_0);
                }
            }
        });
    }

    public static Intent newIntent() {
        // Built on the application context from Utils.getApp() rather than on an activity.
        return new Intent(Utils.getApp(), DeviceTestActivity.class);
    }

    /**
     * Status "1" or "2" counts as a pass for navigation step 1. Any other value counts as a
     * timeout failure, including the "0" forced in onProbeFinished when offline.
     */
    private void onNetworkResult() {
        networkResultStub.setVisibility(View.GONE);
        cameraStub.setVisibility(View.VISIBLE);
        if (!checkDevice.getNetwork_status().equalsIgnoreCase("1")
                && !checkDevice.getNetwork_status().equalsIgnoreCase("2")) {
            navigation.setProgress(1, false);
            EventTracker3.track(9, "pass", "不通过", "system_detection", "网络超时");
            SlsEventLogger.createEvent("network_test").state(0).errorType("E1").errorCode("E100000001").errorMsg("网络超时").send();
        } else {
            navigation.setProgress(1, true);
            EventTracker3.track(9, "pass", "通过", "system_detection", "");
            SlsEventLogger.createEvent("network_test").state(1).send();
        }
    }

    private void startLoadingAnimation() {
        // Slides each image by its own width along x, once every 1500 ms, linearly and forever,
        // and returns to the start after each pass.
        loadingAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(1500);
        loadingAnimation.setFillAfter(false);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        // The animation is built before networkStub is shown, so it already exists when the
        // network branch of onStateChanged starts it.
        networkStub.setVisibility(View.VISIBLE);

        ImageView iv1 = networkStub.findViewById(R.id.progress1);
        ImageView iv2 = networkStub.findViewById(R.id.progress2);
        // Both images share the one animation, so a single start or cancel drives both.
        iv1.setAnimation(loadingAnimation);
        iv2.setAnimation(loadingAnimation);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_back) {
            // When the navigation's current progress equals its result count, the screen closes
            // without the exit dialog.
            if (navigation.getCurrentProgress() == navigation.getResultArray().length) {
                returnToHome();
            } else {
                showExitDialog();
            }
        } else if (i == R.id.device_qr_help) {
            // The QR dialog opens only after onDeviceEvent has stored a non-empty URL.
            if (!com.blankj.utilcode.util.StringUtils.isEmpty(qrCodeUrl)) {
                new DeviceTipDialog(getSupportFragmentManager(), this,
                        new DeviceTipDialog.DialogConfig(DeviceTipDialog.QRCODE_DIALOG, qrCodeUrl)).show();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onInflate(final CustomViewStub viewStub, View inflated) {
        if (viewStub == networkStub) {
            try {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                rtcEngine = RtcEngine.create(this, AppConfigHolder.getConfig().getAgoraAppId(), new IRtcEngineEventHandler() {
                });
            } catch (Exception ex) {
            }
        } else if (viewStub == networkResultStub) {
            View bt_next = inflated.findViewById(R.id.bt_next);
            // The next button is the only way to leave the result stub for the camera step.
            bt_next.setOnClickListener(this::onNextClick);
        } else if (viewStub == cameraStub) {
            cameraEnableBtn = inflated.findViewById(R.id.btn_device_test_enable);
            cameraUnableBtn = inflated.findViewById(R.id.btn_device_test_unable);
            cameraEnableBtn.setOnClickListener(this::onCameraEnableClick);
            cameraUnableBtn.setOnClickListener(this::onCameraUnableClick);

            // Asked once at inflation. A rerun asks again through pendingCameraPermission instead.
            requestCameraPermission();

            try {
                if (ViEAndroidGLES20.IsSupported(this)) {
                    previewView = new ViEAndroidGLES20(this);
                } else {
                    previewView = new SurfaceView(this);
                }

                // The canvas wraps the preview view chosen above and is passed to setupLocalVideo
                // on each preview start.
                videoCanvas = new VideoCanvas(previewView, 1, 0);
            } catch (Exception e) {
            }
        } else if (viewStub == speakerStub) {
            speakerEnableBtn = inflated.findViewById(R.id.btn_device_test_enable);
            speakerUnableBtn = inflated.findViewById(R.id.btn_device_test_unable);
            speakerEnableBtn.setOnClickListener(this::onSpeakerEnableClick);
            speakerUnableBtn.setOnClickListener(this::onSpeakerUnableClick);

            // The prepared listener is set before the synchronous prepare, so it is already
            // registered when preparation completes. An IOException leaves the player non-null but
            // unprepared.
            player = new MediaPlayer();
            try {
                final AssetFileDescriptor canti = getAssets().openFd("check_audio.mp3");
                player.setDataSource(canti.getFileDescriptor(), canti.getStartOffset(), canti.getLength());
                canti.close();
                player.setLooping(true);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        checkDevice.setSys_check_spk("1");//扬声器是否正常 1-正常，0-不正常
                        checkDevice.setSpk_has("1");//是否有扬声器
                        checkDevice.setSpk("android_spk");
                        updateSpeakerVolume();
                    }
                });

                // Volume changes refresh spk_voice, so the low-volume checks see the user's
                // current setting.
                volumeReceiver = new VolumeBroadcastReceiver();
                volumeReceiver.register(this);
                VolumeBroadcastReceiver.addVolumeListener(this, new EventBus.EventListener<VolumeBroadcastReceiver.VolumeChangeEvent>() {
                    @Override
                    public void onEvent(VolumeBroadcastReceiver.VolumeChangeEvent params) {
                        updateSpeakerVolume();
                    }
                });
                player.prepare();
            } catch (IOException e) {
            }
        } else if (viewStub == micStub) {
            micEnableBtn = inflated.findViewById(R.id.btn_device_test_enable);
            micUnableBtn = inflated.findViewById(R.id.btn_device_test_unable);
            requestMicPermission();
            micEnableBtn.setOnClickListener(this::onMicEnableClick);
            micUnableBtn.setOnClickListener(this::onMicUnableClick);
        } else if (viewStub == reportStub) {
            // Looked up through the stub after inflation. Each row list keeps the icon, title and
            // tips order the report loop depends on.
            resultViews = new HashMap<Integer, ArrayList<View>>() {
                {
                    this.put(0, new ArrayList<>(Arrays.asList(new View[]{viewStub.findViewById(R.id.iv_device_test_network),
                            viewStub.findViewById(R.id.tv_device_test_network),
                            viewStub.findViewById(R.id.tv_device_test_network_tips)})));
                    this.put(1, new ArrayList<>(Arrays.asList(new View[]{viewStub.findViewById(R.id.iv_device_test_video),
                            viewStub.findViewById(R.id.tv_device_test_video),
                            viewStub.findViewById(R.id.tv_device_test_video_tips)})));
                    this.put(2, new ArrayList<>(Arrays.asList(new View[]{viewStub.findViewById(R.id.iv_device_test_sound),
                            viewStub.findViewById(R.id.tv_device_test_sound),
                            viewStub.findViewById(R.id.tv_device_test_sound_tips)})));
                    this.put(3, new ArrayList<>(Arrays.asList(new View[]{viewStub.findViewById(R.id.iv_device_test_listen),
                            viewStub.findViewById(R.id.tv_device_test_listen),
                            viewStub.findViewById(R.id.tv_device_test_listen_tips)})));
                }
            };

        }
    }

    /**
     * Stops the preview and drops the engine reference, destroys the engine through the static
     * RtcEngine.destroy, stops the recorder if it is running, then stops and releases the player.
     */
    public void releaseResources() {
        if (rtcEngine != null) {
            rtcEngine.stopPreview();
            rtcEngine = null;
        }
        RtcEngine.destroy();

        if (AudioLevelRecorder.isRecording()) {
            AudioLevelRecorder.stop();
        }

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        if (gamePlugin != null && gamePluginProxy != null) {
            gamePlugin.game_plugin_onPause();
            gamePlugin.game_plugin_onStop();
            gamePlugin.game_plugin_onDestory();
            gamePlugin = null;
            gamePluginProxy = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver and volume listener are removed before resources are released, and
        // super.onDestroy runs last.
        if (volumeReceiver != null) {
            volumeReceiver.unregister(this);
        }

        VolumeBroadcastReceiver.removeVolumeListener(this);
        releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the hardware for the step that was current when onStop released it.
        // startCameraPreview re-attaches the preview view that stopCameraPreview removed.
        if (currentStub == cameraStub) {
            startCameraPreview();
        } else if (currentStub == micStub) {
            startMicTest();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Frees the camera or microphone while the activity is not visible. The speaker player is
        // paused only when its stub hides.
        if (currentStub == cameraStub) {
            stopCameraPreview(R.id.sl_device_test_camera);
        } else if (currentStub == micStub) {
            AudioLevelRecorder.stop();
        }
    }
}
