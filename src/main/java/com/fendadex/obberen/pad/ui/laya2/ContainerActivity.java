/*
 * Hosts the root fragment next to a LayaBoxWrapper view and supplies that wrapper's views to the
 * base Laya activity as its container and shadow. Loading-view show and hide requests arrive as
 * "LayaBoxWrapper" strings on the event bus. They are forced to hide while the top fragment should
 * hide Laya. initLaya sets the card's corner radius for each bound page and may show or hide a
 * logs-setting icon. As the courseware upload callback, it manages an error and progress overlay
 * on the window's decor view: onError2 creates it or shows it again, onProgress updates it, and
 * onComplete or the close button removes it.
 */
package com.fendadex.obberen.pad.ui.laya2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.BaseLayaActivity;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.upload.CoursewareUploader;
import com.fendadex.obberen.pad.helper2.FragmentUtils;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.exception.AutoSizeFailedException;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog2.ParentVerifyDialog;
import com.fendadex.obberen.pad.ui.dialog2.PointVerifyDialog;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.fendadex.obberen.pad.ui.view.TBProgressView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class ContainerActivity extends BaseLayaActivity implements CoursewareUploader.UploadCallback {

    /**
     * Package-private views looked up in initView; cloudAnimation is handed to the base class
     * through getCloudView.
     */
    ViewGroup layaRoot;
    FrameLayout fragmentContainer;
    CardView layaCard;
    ConstraintLayout includeLaya;
    LottieAnimationView cloudAnimation;
    View logsSettingView;

    /**
     * Created in initView; createLayaContainer and createShadowView dereference it, so they need
     * initView to have run first.
     */
    private LayaBoxWrapper layaWrapper;
    /**
     * These four overlay fields are set together when onError2 inflates the overlay and cleared
     * together on close or completion.
     */
    private View uploadErrorView;
    private TBProgressView uploadProgressView;
    private TextView progressText;
    private TextView secondTipsView;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ContainerActivity.class);
    }

    /**
     * Stays false in the shown code; while false, initView attaches no observer or click listener
     * and updateLogsSettingVisibility changes nothing.
     */
    private boolean logsSettingEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the callback is already set when the base activity's
        // creation runs.
        setOnAutoSizeCompatFailCallback(() -> {
            BuglyUtils.postException(AutoSizeFailedException.createAutoSizeFailed());
        });
        super.onCreate(savedInstanceState);
    }

    private void onMyInfoLoaded(MyInfoBean loginEntity) {
        // Moves the visibility change onto the UI thread, since view state must only change there.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLogsSettingVisibility(RouterServices.getLoginService().isShowLogsSetting());
            }
        });
    }

    @Override
    protected FrameLayout createLayaContainer() {
        return layaWrapper.getLayaContent();
    }

    @Override
    protected ViewGroup createShadowView() {
        return (ViewGroup) layaWrapper.getView();
    }

    @Override
    protected LottieAnimationView getCloudView() {
        return cloudAnimation;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected void initData() {

        EventBus.getInstance().subscribe(this, "LayaBoxWrapper", RxSchedulers.mainThread(), new EventBus.EventListener<String>() {
            @Override
            public void onEvent(String msg) {
                // Checked before the message, so while the top fragment hides Laya even a show
                // event leaves the loading view hidden.
                if (FragmentUtils.shouldHideLaya(getTopFragment())) {
                    layaWrapper.hiddenLoad();
                    return;
                }

                // Any string other than the two known events is ignored.
                if (msg.equals("LAYABOXWRAPPER_SHOW_EVENT")) {
                    layaWrapper.showLoading();
                } else if (msg.equals("LAYABOXWRAPPER_HIDE_EVENT")) {
                    layaWrapper.hiddenLoad();
                }
            }
        });
    }

    @Override
    protected void initView() {
        layaRoot = findViewById(R.id.laya_root);
        fragmentContainer = findViewById(R.id.fl_fragmentContainer);
        layaCard = findViewById(R.id.laya_card);
        includeLaya = findViewById(R.id.include_laya);
        logsSettingView = findViewById(R.id.iv_logs_setting_views);
        FrameLayout foreground = findViewById(R.id.fl_maskContent);
        cloudAnimation = findViewById(R.id.anim);
        // Login data and the click handler are wired only when the icon exists in the layout and
        // the feature flag is on.
        if (logsSettingView != null && logsSettingEnabled) {
            RouterServices.getLoginService().getMyInfoLiveData().observe(this, loginEntity -> onMyInfoLoaded(loginEntity));
            logsSettingView.setOnClickListener((v) -> showParentOnlyDialog(v));
        }

        // The wrapper is built from the included Laya layout before the root fragment loads, and
        // it starts with loading hidden.
        layaWrapper = new LayaBoxWrapper(findViewById(R.id.include_laya));
        loadRootFragment(R.id.fl_fragmentContainer, KLConfigs.getRootFragment());
        layaWrapper.hiddenLoad();
        setMaskContainer(foreground);
    }

    @Override
    public void initLaya(LayaVase layaVase) {
        super.initLaya(layaVase);
        // A style radius takes precedence; without a style, a page that hides Laya gets square
        // corners and the login service decides the icon, otherwise 10 dp and no icon. Radius 8
        // becomes dp2px(8) pixels.
        LayaVase.LayaStyle style = layaVase.getLayaStyle();
        if (style != null) {
            layaCard.setRadius(AutoSizeUtils.dp2px(this, style.getRadius()));
        } else {
            if (FragmentUtils.shouldHideLaya(layaVase)) {
                layaCard.setRadius(AutoSizeUtils.dp2px(this, 0));
                updateLogsSettingVisibility(RouterServices.getLoginService().isShowLogsSetting());
            } else {
                layaCard.setRadius(AutoSizeUtils.dp2px(this, 10));
                updateLogsSettingVisibility(false);
            }
        }
    }

    private void updateLogsSettingVisibility(boolean visible) {
        // Returns early when the layout has no icon, and with the flag off the visibility is left
        // unchanged.
        if (logsSettingView == null) {
            return;
        }
        if (logsSettingEnabled) {
            if (visible) {
                logsSettingView.setVisibility(View.VISIBLE);
            } else {

                logsSettingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 家长专属提示
     */
    @SensorsDataInstrumented
    private void showParentOnlyDialog(View view) {
        // A three-point check with Chinese prompts and shake enabled.
        PointVerifyDialog.DialogOptions mDialogOptions =
                new PointVerifyDialog.DialogOptions()
                        .withCount(3)
                        .enableChinese()
                        .enableShake();
        PointVerifyDialog pointVerifyDialog = new PointVerifyDialog(mDialogOptions, this, getSupportFragmentManager(), new PointVerifyDialog.PointVerifyListener() {
            @Override
            public void onWrong(PointVerifyDialog dialog) {
                // On a wrong answer the check closes and a failure notice is shown instead of
                // opening the settings.
                dialog.dismiss();
                ParentVerifyDialog.showVerifyFailed(ContainerActivity.this, "该操作仅限家长操作，通过验证进入才能进入家长设置哦！");
            }

            @Override
            public void onCorrect(PointVerifyDialog dialog) {
                dialog.dismiss();
                // Only a correct answer navigates to the main home page.
                KlzzNavigator.getInstance(ContainerActivity.this).toMainPageHome();
            }
        });
        pointVerifyDialog.show();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onEmpty(String hintMessage) {
        // The overlay is only hidden here, not removed, so its fields stay set and the next
        // onError2 shows the same view again.
        ToastUtils.show(hintMessage);
        if (uploadErrorView != null) {
            uploadErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComplete() {
        // The success dialog appears only if an error overlay exists; an upload that finishes
        // without one shows nothing.
        if (uploadErrorView != null) {
            // The overlay is removed and every field cleared, so a later error inflates a new
            // overlay.
            FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView();
            frameLayout.removeView(uploadErrorView);
            uploadErrorView = null;
            uploadProgressView = null;
            progressText = null;
            secondTipsView = null;

            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setTitle(StringUtils.getString(R.string.windows_upload_success))
                    .setMessage(StringUtils.getString(R.string.windows_upload_wait))
                    .setConfirmText(StringUtils.getString(R.string.common_confirm_2))
                    .show();

        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onError2(final String message) {
        // Null or empty messages are ignored, leaving any existing overlay untouched.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The overlay is attached directly to the decor view, so it covers the whole window,
        // fragments and Laya view included.
        FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView();
        if (uploadErrorView == null) {
            // Inflated with attachToRoot false and then added explicitly, so frameLayout is used
            // only for layout parameters.
            uploadErrorView = LayoutInflater.from(this).inflate(R.layout.dialog_upload_playback_error, frameLayout, false);
            frameLayout.addView(uploadErrorView);

            secondTipsView = uploadErrorView.findViewById(R.id.tv_second_tips);
            uploadProgressView = uploadErrorView.findViewById(R.id.pb_tb_progress);
            progressText = uploadErrorView.findViewById(R.id.tv_progress);

            uploadErrorView.findViewById(R.id.iv_close_view).setOnClickListener((v) -> dismissUploadError(frameLayout, v));
            // The retry button posts the message captured when the overlay was inflated; later
            // calls reuse the view and keep this listener.
            uploadErrorView.findViewById(R.id.tv_restart_upload).setOnClickListener((v) -> {
                EventBus.getInstance().post(message, "courseware_upload_callback_key");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            // On a repeated error the progress is reset to 0 and read back from the view, so the
            // label shows "0%", and the tips switch to the re-upload failure text.
            uploadErrorView.setVisibility(View.VISIBLE);

            if (uploadProgressView != null && progressText != null) {
                uploadProgressView.setProgress(0);
                progressText.setText(uploadProgressView.getProgress() + "%");
            }

            if (secondTipsView != null) {
                secondTipsView.setText(R.string.windows_re_upload_fail_tips);
            }

        }
    }

    @SensorsDataInstrumented
    private void dismissUploadError(FrameLayout frameLayout, View v) {
        // The same cleanup as onComplete, minus the dialog, so the next error inflates a fresh
        // overlay.
        uploadErrorView.setVisibility(View.GONE);
        frameLayout.removeView(uploadErrorView);
        uploadErrorView = null;
        uploadProgressView = null;
        progressText = null;
        secondTipsView = null;
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgress(float progress) {
        if (uploadProgressView != null && progressText != null) {
            // The float is truncated: 42.9 becomes 42 and the label reads "42%", read back from
            // the view. Calls arriving without an overlay are ignored.
            uploadProgressView.setProgress((int) progress);
            progressText.setText(uploadProgressView.getProgress() + "%");
        }
    }

}
