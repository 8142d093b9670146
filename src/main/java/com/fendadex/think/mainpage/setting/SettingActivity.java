/*
 * Settings screen that shows the app version and cache size, and lets the user upload logs, clear
 * the course cache, open the password and device-test pages, log out, and bind, switch or unbind a
 * WeChat account. initView looks up the views and makes this activity their click and long-click
 * listener, while initData subscribes to the log-upload and WeChat-binding view models so their
 * results come back as dialogs and label updates. onClick throttles every click and routes it by
 * view id, often through a confirm dialog whose callback calls a view model or a static manager.
 * onResume checks the login state each time the page shows, and either refreshes the WeChat label
 * and cache size or logs out. The hasCache flag links loadCacheSize, which sets it, to the
 * clear-cache branch, which reads it.
 */
package com.fendadex.think.mainpage.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.account.WechatLoginDialog;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.think.mainpage.device.DeviceTestDialog;
import com.fendadex.think.mainpage.login.WechatBindingViewModel;
import com.fendadex.obberen.pad.base.BasePageActivity;
import com.fendadex.obberen.pad.bean.H5VersionBean;
import com.fendadex.obberen.pad.bean.ResourceBean;
import com.fendadex.obberen.pad.bean.ResourceBeanDoKV;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.config.VersionHelper;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog2.EnvironmentDialog;
import com.fendadex.obberen.pad.ui.view.ServiceView;
import com.fendadex.obberen.pad.view_model.UploadLogViewModel;
import com.fendadex.common.event2.StatusEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

/**
 * Registered under a router path so it can be opened by path. It implements both listener
 * interfaces itself, so every wired view shares the single onClick and onLongClick below.
 */
@Deprecated
@Route(path = "/mainpage/setting")
public class SettingActivity extends BasePageActivity implements View.OnClickListener, View.OnLongClickListener {

    @Override
    protected int getStubLayoutId() {
        return BasePageActivity.BackgroundLayouts.leafBackgroundLayout;
    }

    TextView versionText;
    FrameLayout clearCacheLayout;
    FrameLayout logLayout;
    TextView accountText;
    TextView clearCacheText;
    TextView wechatBindText;
    TextView h5VersionText;
    ServiceView serviceView;
    /**
     * Stays false until the first loadCacheSize result arrives, so a clear-cache tap before then
     * only shows the "already clean" toast.
     */
    private boolean hasCache;

    private UploadLogViewModel uploadLogViewModel;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @SuppressLint("AutoDispose")
    @Override
    protected void initData() {
        // One provider serves both view models used here; the WeChat one is fetched further down
        // through the same instance.
        BaseViewModelProvider provider = new BaseViewModelProvider(this);
        uploadLogViewModel = provider.get( UploadLogViewModel.class);
        uploadLogViewModel.getResultSubject()
                .observeOn( RxSchedulers.mainThread())
                .as(autoDispose())
                .subscribe(new HttpObserver<UploadLogViewModel.UploadResult>() {

                    // The dialog and view arguments are ignored; a retry simply runs uploadLog
                    // again, and its outcome arrives through this same subscription.
                    private void retryUpload(BaseDialog dialog, View view) {
                        uploadLogViewModel.uploadLog();
                    }

                    @Override
                    public void onNext(UploadLogViewModel.UploadResult result) {
                        // After a successful upload the log entry is disabled so it cannot be
                        // submitted again on this page; a failure re-enables it so the user can
                        // retry from the row as well as from the dialog.
                        logLayout.setEnabled(!result.success);

                        if (!result.success) {
                            new MessageDialog(SettingActivity.this)
                                    .setIconResource(DialogDrawables.dialogErrorIcon)
                                    .setTitle("系统日志提交失败")
                                    .setMessage(result.message)
                                    .setCancelText("取消")
                                    .setConfirmText("重新提交")
                                    .setOnClickListener(R.id.tv_message_confirm, (dialog, view) -> retryUpload(dialog, view))
                                    .buildAndShow();
                        } else {
                            new MessageDialog(SettingActivity.this)
                                    .setIconResource(DialogDrawables.dialogSuccessIcon)
                                    .setTitle("系统日志提交成功")
                                    .setMessage("提交日志能帮助技术定位解决问题，非常感谢您的理解、合作与支持！")
                                    .setConfirmText("确认")
                                    .setCancelText(null)
                                    .buildAndShow();
                        }

                    }
                });

        // A separate stream from the result stream: it shows a key/value message, and its confirm
        // button calls startUpload rather than uploadLog.
        uploadLogViewModel.getInfoSubject()
                .observeOn( RxSchedulers.mainThread())
                .as(autoDispose())
                .subscribe(new HttpObserver<UploadLogViewModel.UploadInfo>() {
                    @Override
                    public void onNext(UploadLogViewModel.UploadInfo info) {
                        new MessageDialog(SettingActivity.this)
                                .setTitle(info.key)
                                .setMessage(info.value)
                                .setCancelText("取消")
                                .setConfirmText("重新提交")
                                .setOnClickListener(R.id.tv_message_confirm, new BaseDialog.OnDialogButtonClickListener() {
                                    @Override
                                    public void onClick(BaseDialog dialog, View view) {
                                        uploadLogViewModel.startUpload();
                                    }
                                })
                                .buildAndShow();
                    }
                });

        // The observers here write to logLayout and wechatBindText, so those views must already be
        // looked up when any result arrives.
        wechatBindingViewModel = provider.get( WechatBindingViewModel.class);
        wechatBindingViewModel.getResultState().observe(this, new Observer<WechatBindingViewModel.BindResult>() {
            @Override
            public void onChanged(WechatBindingViewModel.BindResult bindResult) {
                // Null when no QR dialog has been opened on this page; otherwise this dismisses
                // the most recently created one, because the switch path overwrites the same
                // field.
                if (wechatDialog != null)
                    wechatDialog.dismiss();
                if (bindResult.success) {
                    ToastHelper.showInfo("成功绑定微信!");
                } else {
                    new MessageDialog(SettingActivity.this)
                            .setIconResource(DialogDrawables.dialogErrorIcon)
                            .setErrorIcon()
                            .setTitle("更换绑定失败")
                            .setMessage("该微信已绑定示例课堂账号，\n请先解绑后尝试更换绑定")
                            .setCancelable(true)
                            .setConfirmText("确定")
                            .setCancelText(null)
                            .buildAndShow();
                }
                // The label is derived from the cached user info, not from bindResult. An empty
                // unionid shows the "bind" text and any other value the "bound" text, so the label
                // only changes if that info has already been updated.
                wechatBindText.setText(StringUtils.isEmpty(UserInfoManager.getMyInfo().getUnionid()) ? "绑定微信" : "已经绑定微信");
            }
        });
        wechatBindingViewModel.getUnbindState().observe(this, success -> {
            onUnbindWechatResult(success);
        });
    }

    /**
     * Receives the unbind outcome from the view model; on failure the label is left as it was.
     */
    private void onUnbindWechatResult(Boolean success) {
        if (success) {
            ToastHelper.showInfo("解绑微信成功");
            wechatBindText.setText(StringUtils.isEmpty(UserInfoManager.getMyInfo().getUnionid()) ? "绑定微信" : "已经绑定微信");
        } else {
            ToastHelper.showError("解绑微信失败");
        }

    }

    @Override
    protected void initView() {
        versionText = (TextView) findViewById(R.id.version);
        clearCacheLayout = (FrameLayout) findViewById(R.id.fl_clearCache);
        logLayout = (FrameLayout) findViewById(R.id.fl_log);
        accountText = (TextView) findViewById(R.id.tv_account);
        clearCacheText = (TextView) findViewById(R.id.tv_clearCache);
        wechatBindText = (TextView) findViewById(R.id.tv_wechatBind);
        h5VersionText = (TextView) findViewById(R.id.tv_h5Version);
        // Lookups follow the layout ids; the fields assigned from here on are declared further
        // down the class.
        serviceView = findViewById(R.id.serviceViewLayout);
        passwordLayout = (FrameLayout) findViewById(R.id.fl_setting_password);
        testLayout = (FrameLayout) findViewById(R.id.fl_setting_test);
        exitIcon = (ImageView) findViewById(R.id.fl_setting_exit);
        wechatLayout = (FrameLayout) findViewById(R.id.fl_wechat);

        h5VersionText.setOnClickListener(this);
        logLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        testLayout.setOnClickListener(this);
        exitIcon.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        h5VersionText.setOnLongClickListener(this);
        serviceView.setShowTag(true);

        // A config value of 0 hides the consult service view; any other value keeps the layout's
        // default visibility.
        if (GlobalState.getAppConfig().getModule_config().getSetting_consult_service().getValue() == 0) {
            serviceView.setVisibility(View.GONE);
        }

        versionText.setText("当前版本：" + VersionHelper.getFullVersionName());
        // H5 version info is only shown in debug builds
        if (KLConfigs.isDebug()) {
            if (GlobalState.isEnabled()) {
                h5VersionText.setVisibility(View.VISIBLE);
                // When this is null the view is still made visible but keeps whatever text the
                // layout gives it.
                H5VersionBean h5Version = GlobalState.h5Version;
                if (h5Version != null) {
                    h5VersionText.setText("sdk_version: " + h5Version.getSdk_version() +
                            "\ncommon_version: " + h5Version.getCommon_version() +
                            "\nproj_version: " + h5Version.getProj_version());
                }
            }
        }
        // SpanUtils applies the colour to the segment appended just before it, so only the
        // parenthesised part is shown in the link colour.
        SpanUtils.with(accountText)
                .append("账号安全")
                .append("（修改密码、注销）")
                .setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.text_link))
                .create();
    }

    FrameLayout passwordLayout;
    FrameLayout testLayout;
    ImageView exitIcon;
    FrameLayout wechatLayout;
    private WechatLoginDialog wechatDialog;
    private WechatBindingViewModel wechatBindingViewModel;
    /**
     * Handed to the navigator when the user has no phone number yet; onActivityResult matches it
     * to refresh user info after that page returns.
     */
    public final int REQUEST_CODE_WECHAT = 779;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_WECHAT) {
            // Reloads user info so that a later WeChat tap sees the newly bound mobile number; a
            // cancelled or unrelated result leaves it unchanged.
            UserInfoManager.refreshMyInfo();
        }
    }

    /**
     * Shared by every click handled in onClick, so a rapid tap on one row also blocks a tap on
     * another within the throttle window.
     */
    ClickThrottle clickThrottle = new ClickThrottle(500L);

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (!clickThrottle.canClick()) {
            // Throttled clicks are still reported to analytics before returning, matching the
            // report made at the end of every handled click.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.fl_setting_password) {
            KlzzNavigator.getInstance(this).toMainPageLogin(false);
        } else if (id == R.id.fl_setting_test) {
            new DeviceTestDialog(this).buildAndShow();
        } else if (id == R.id.fl_setting_exit) {
            new MessageDialog(this)
                    .setTitle("温馨提示")
                    .setMessage("你确定退出示例课堂吗 ?")
                    .setButtonListener(new DialogButtonListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            // Runs in this order: reminders are reset and the page closed before
                            // the session is cleared.
                            ClassReminder.getInstance().reset();
                            closePage();
                            SessionManager.logout();
                            SessionManager.onLoginOut();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                        }
                    })
                    .buildAndShow();
        } else if (id == R.id.fl_clearCache) {
            if (hasCache) {
                new MessageDialog(this)
                        .setTitle("温馨提示")
                        .setMessage("确定要清理缓存吗?")
                        .setConfirmText("确定")
                        .setCancelText("取消")
                        .setButtonListener(new DialogButtonListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                // Clearing runs on the IO scheduler and the result is delivered on
                                // the main thread, where the views and hasCache are updated.
                                io.reactivex.Observable.fromCallable(() -> StorageUtils.clearAppCache())
                                        .subscribeOn( RxSchedulers.io())
                                        .observeOn( RxSchedulers.mainThread())
                                        .as(autoDispose())
                                        .subscribe(new HttpObserver<Boolean>() {
                                            @Override
                                            public void onNext(Boolean success) {
                                                if (success) {
                                                    hasCache = false;
                                                    LogUtil.logNativeInfo("清理课件缓存成功");
                                                    ToastHelper.showInfo("清理课件缓存成功");
                                                    // When nothing is stored yet, a fresh bean is
                                                    // created so the cleaned chapter config is still
                                                    // written back.
                                                    ResourceBean resourceBean = ResourceBeanDoKV.newInstance().getResourceBean();
                                                    if (resourceBean == null){
                                                      resourceBean = new ResourceBean();
                                                    }
                                                    resourceBean.cleanAllChapterConfig();
                                                    ResourceBeanDoKV.newInstance().setResourceBean(resourceBean);
                                                }
                                                // Runs whether or not clearing succeeded, and the
                                                // size is reloaded so hasCache and the label reflect
                                                // what is actually left.
                                                CourseManager.getInstance().cancelAllTasks();
                                                loadCacheSize();
                                            }
                                        });
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        })
                        .buildAndShow();
            } else {
                ToastHelper.showInfo("已经非常干净不需要清理啦！");
            }
        } else if (id == R.id.fl_log) {
            new MessageDialog(this)
                    .setTitle("温馨提示")
                    .setMessage("确定提交日志吗")
                    .setConfirmText("确定")
                    .setCancelText("取消")
                    .setButtonListener(new DialogButtonListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            uploadLogViewModel.uploadLog();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                        }
                    })
                    .buildAndShow();
        } else if (id == R.id.fl_wechat && UserInfoManager.getMyInfo() != null) {
            // The checks run in order: no mobile number leads to the phone-binding page, no
            // unionid to the QR binding dialog, and otherwise to the switch-or-unbind choice.
            if (StringUtils.isEmpty(UserInfoManager.getMyInfo().getMobile())) {
                new MessageDialog(SettingActivity.this)
                        .setTitle("温馨提示")
                        .setMessage("还没有绑定手机哦!")
                        .setConfirmText("现在去绑定")
                        .setCancelText("取消")
                        .setButtonListener(new DialogButtonListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                KlzzNavigator.getInstance(SettingActivity.this)
                                        .toMainPageWithId(REQUEST_CODE_WECHAT);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        })
                        .buildAndShow();
            } else if (StringUtils.isEmpty(UserInfoManager.getMyInfo().getUnionid())) {
                // The listener acts only on onAuthFinish; the QR-code and scanned callbacks are
                // left empty.
                wechatDialog = new WechatLoginDialog(SettingActivity.this, getSupportFragmentManager(), new OAuthListener() {
                    @Override
                    public void onAuthGotQrcode(String path, byte[] imgBuf) {

                    }

                    @Override
                    public void onQrcodeScanned() {
                    }

                    @Override
                    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                        // Any error code other than OK is ignored, leaving the dialog open with no
                        // message.
                        if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                            wechatBindingViewModel.bindWechat(authCode);
                        }
                    }
                });
                wechatDialog.setTipText("微信扫码绑定账号");
                wechatDialog.show();
            } else {
                // Already bound: confirm switches the account, cancel unbinds it
                new MessageDialog(this)
                        .setTitle("是否更换或解除绑定")
                        .setMessage("当前账号已绑定微信用户\n你确定要解除或更换绑定微信?")
                        .setConfirmText("更换微信")
                        .setCancelText("解除绑定")
                        .setCancelable(true)
                        .setButtonListener(new DialogButtonListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                // Switching uses the same bindWechat call as a first binding, and
                                // replacing wechatDialog lets the result observer dismiss this new
                                // dialog.
                                wechatDialog = new WechatLoginDialog(SettingActivity.this, getSupportFragmentManager(), new OAuthListener() {
                                    @Override
                                    public void onAuthGotQrcode(String path, byte[] imgBuf) {

                                    }

                                    @Override
                                    public void onQrcodeScanned() {

                                    }

                                    @Override
                                    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                                        if(errCode == OAuthErrCode.WechatAuth_Err_OK) {
                                            wechatBindingViewModel.bindWechat(authCode);
                                        }
                                    }

                                });
                                wechatDialog.setTipText("微信扫码绑定账号");
                                wechatDialog.show();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                wechatBindingViewModel.unbindWechat();
                            }
                        })
                        .buildAndShow();

            }
        } else if (id == R.id.tv_h5Version) {
            if (KLConfigs.isDebug()) {
                // In debug builds a tap on the H5 version text writes five verbose log entries.
                for (int i=0;i < 5; i++){
                    LogUtil.logNativeVerbose("发生错误啦");
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        if (KLConfigs.isDebug()) {
            new EnvironmentDialog(this, getSupportFragmentManager()).show();
        }
        // Returning false leaves the long press unconsumed, so the framework still delivers a
        // click on release and onClick runs after the environment dialog opens.
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a session lost while the page was in the background is
        // handled on return.
        if (RouterServices.getLoginService().isLoggedIn()) {
            wechatBindText.setText(StringUtils.isEmpty(UserInfoManager.getMyInfo().getUnionid()) ? "绑定微信" : "已经绑定微信");
            loadCacheSize();
        } else {
            ToastHelper.showInfo("登录状态异常，请重新登录");
            LogUtil.logNativeWarn("登录状态异常，请重新登录");
            // Reports the unexpected logged-out state along with the screen it was found on,
            // before the session is cleared.
            StatusEvent.report(1, "checkPoint", "设置中");
            SessionManager.logout();
            SessionManager.onLoginOut();
        }
    }

    /**
     * Computes the size text on the computation scheduler and updates hasCache and the label on
     * the main thread; it is called from onResume and after each clear attempt.
     */
    private void loadCacheSize() {
        io.reactivex.Observable.fromCallable(() -> StorageUtils.getCacheSizeText())
                .subscribeOn( io.reactivex.schedulers.Schedulers.computation())
                .observeOn( RxSchedulers.mainThread())
                .as(autoDispose())
                .subscribe(new HttpObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        // Only the exact text "0B" counts as empty; any other size text, such as
                        // "3.2MB", sets hasCache to true and enables the clear-cache confirm
                        // dialog.
                        hasCache = !"0B".equals(s);
                        SpanUtils.with(clearCacheText)
                                .append("清空课件缓存")
                                .append("（当前缓存" + s + "）")
                                .setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.text_link))
                                .create();
                    }
                });
    }
}
