/*
 * Shows one of several tip, permission, privacy, exit or QR-code dialogs, choosing both the layout
 * and the behaviour from the layout resource id held in a DialogConfig. The static create picks a
 * config from a type string, createContent inflates that layout, and afterInit wires the buttons
 * through bindButtons, whose getContainer() lookups need that inflated content to be present.
 * onClick then branches on the pair (config type, clicked view id). Depending on the branch it
 * posts the config or a string on EventBus, requests runtime permissions and logs the outcome,
 * opens app settings, exits the app, or encodes the config's content as a QR bitmap and saves it
 * to the gallery. The config's state field is set just before the config is posted, and
 * isSavingImage stops overlapping image saves.
 */
package com.fendadex.think.mainpage.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.util.FileUtils;
import com.fendadex.common.util.QrCodeUtils;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.RegisterServiceProvider;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.obberen.core.base.BaseActivity;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.analytics.event.EventTracker3;
import com.fendadex.obberen.pad.helper2.MediaPathUtils;
import com.fendadex.obberen.pad.helper2.PermissionHelper;
import com.fendadex.obberen.pad.util.app.AppExit;
import com.fendadex.obberen.pad.ui.dialog2.FrameBaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * description: 设备检测Dialog
 */
public final class DeviceTipDialog extends FrameBaseDialog implements View.OnClickListener {

    /**
     * Each constant is a layout resource id, so one value both chooses the inflated layout and
     * selects the branches in bindButtons and onClick.
     */
    public static final int DETENTION_DIALOG = R.layout.dialog_device_detention;//觉察是否有停滞Dialog
    public static final int DETENTION_CONFIRM_DIALOG = R.layout.dialog_device_detention_1;//确认发送求助Dialog
    public static final int FEEDBACK_DIALOG = R.layout.dialog_device_feedback;//确认反馈确认返回Dialog
    public static final int QRCODE_DIALOG = R.layout.dialog_device_qrcode;//二维码弹窗
    public static final int PERMISSION_DIALOG = R.layout.dialog_device_permission;//相机和录音都没有开启弹窗
    public static final int CAMERA_RECORD_SCREEN_PERMISSION_DIALOG = R.layout.dialog_device_permission_camera_record_screen;//有屏幕采集时，相机和录音都没有开启弹窗
    public static final int CAMERA_PERMISSION_DIALOG = R.layout.dialog_device_permission_camera;//相机没有开启弹窗
    public static final int RECORD_PERMISSION_DIALOG = R.layout.dialog_device_permission_record;//录音没有开启弹窗
    public static final int TIPS_TEXT_DIALOG = R.layout.dialog_device_tips_text;//普通单纯文字弹窗
    public static final int STORAGE_PERMISSION_DIALOG = R.layout.dialog_storage_permission;//存储权限没有开启弹窗
    public static final int PRIVACY_DIALOG = R.layout.dialog_splash_privacy;//隐私政策弹窗
    public static final int PRIVACY_PHONE_DIALOG = R.layout.dialog_splash_privacy_phone;//隐私政策弹窗(手机)
    public static final int EXIT_DIALOG = R.layout.dialog_exit;//退出弹窗
    /**
     * Used for the permission requests, Glide, app settings and dp conversion. The permission
     * branches cast it to BaseActivity, so for those types it must be one or the cast throws.
     */
    private AppCompatActivity activity;
    private DialogConfig config;
    /**
     * When true, tapping disagree on a privacy layout posts an event and leaves the dialog open
     * instead of exiting the app.
     */
    private boolean disagreeRepeated = false;//再次确认隐私政策【不同意并退出】，退出弹窗不消失，弹出二次确认窗
    /**
     * Only read and written on the main thread, by saveBitmapToAlbum and the runnable it posts, so
     * no lock is needed for it.
     */
    private boolean isSavingImage = false; // 是否正在保存图片，保证只有一个任务在处理

    /**
     * Passes false, so on a privacy layout a disagree tap made through this constructor exits the
     * app.
     */
    public DeviceTipDialog(FragmentManager manager, AppCompatActivity activity, DialogConfig config) {
        this(manager, activity, config, false);
    }

    public DeviceTipDialog(FragmentManager manager, AppCompatActivity activity, DialogConfig config, boolean disagreeRepeated) {
        super(manager);
        this.activity = activity;
        this.config = config;
        this.disagreeRepeated = disagreeRepeated;
    }

    /**
     * Maps a type string to a permission layout and a fixed title. "camera_record" and any unknown
     * string both give PERMISSION_DIALOG, so create(m, a, "mic", t) shows the camera and recording
     * layout. A null type throws NullPointerException from the String switch. For these layouts
     * bindButtons only reads the tips and sets its own fixed title.
     */
    public static CommonDialog create(FragmentManager manager, AppCompatActivity activity, String type, String tips) {
        DialogConfig config;
        switch (type) {
            case "camera":
                config = new DialogConfig(CAMERA_PERMISSION_DIALOG, "尚未开启相机权限哦！", tips);
                break;
            case "camera_record":
                config = new DialogConfig(PERMISSION_DIALOG, "尚未开启存储和相机权限哦！", tips);
                break;
            case "camera_record_screen":
                config = new DialogConfig(CAMERA_RECORD_SCREEN_PERMISSION_DIALOG, "开始录制需要同意以上权限哦！", tips);
                break;
            case "record":
                config = new DialogConfig(RECORD_PERMISSION_DIALOG, "尚未开启录音权限哦！", tips);
                break;
            default:
                config = new DialogConfig(PERMISSION_DIALOG, "尚未开启存储和相机权限哦！", tips);
                break;
        }
        return new DeviceTipDialog(manager, activity, config);
    }

    @Override
    protected void afterInit() {
        bindButtons(config);
        setCancelable(true);
        // Status is set only by the (type, tips, status) constructor; the other constructors leave
        // it 0. So a TIPS_TEXT_DIALOG built another way also passes this check, while status 3
        // does not.
        if (config.getType() == TIPS_TEXT_DIALOG && (config.getStatus() == 1 || config.getStatus() == 0 || config.getStatus() == 2)) {
            applyTopWindow();
        }
    }

    @Override
    protected void setMore(BaseDialog dialog) {

    }

    @Override
    protected View createContent(Context context) {
        //填充View
        return LayoutInflater.from(context).inflate(config.getType(), null);
    }

    /**
     * Exactly one branch runs per tap, tested in order. The close button is checked before any
     * type, so it behaves the same on every layout. Each path, including the two early returns,
     * calls trackViewOnClick exactly once.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_dialog_ui_close) {
            // The config is posted unchanged, so subscribers see state 0 unless a branch set it on
            // an earlier tap.
            EventBus.getInstance().post(config, "device_tips");
            dismiss();
        } else if (config.type == DETENTION_DIALOG && i == R.id.btn_device_sure) {
            dismiss();
        } else if (config.type == DETENTION_CONFIRM_DIALOG && i == R.id.btn_device_sure) {
            // The sure button's id is stored before posting so subscribers on "device_tips" can
            // tell a confirmation from a close, which posts the same config.
            config.setState(R.id.btn_device_sure);
            EventBus.getInstance().post(config, "device_tips");
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        } else if (config.type == DETENTION_CONFIRM_DIALOG && i == R.id.btn_device_cancel) {
            dismiss();
        } else if (config.type == FEEDBACK_DIALOG && i == R.id.btn_device_sure) {
            dismiss();
        } else if (config.type == FEEDBACK_DIALOG && i == R.id.btn_device_course) {
            dismiss();
        } else if (config.type == QRCODE_DIALOG && i == R.id.btn_device_download) {
            downloadQrCode();
        } else if (config.type == CAMERA_PERMISSION_DIALOG && i == R.id.btn_device_sure) {
            // Requests the camera permission. The result arrives in onNext after dismiss() below
            // has already run, because the subscription is tied to the activity through
            // autoDispose, not to the dialog.
            RxPermissions rxPermissions = new RxPermissions(activity);
            rxPermissions.requestEachCombined(Manifest.permission.CAMERA)
                    .observeOn(RxSchedulers.mainThread())
                    .as(((BaseActivity) activity).autoDispose())
                    .subscribe(new HttpObserver<Permission>() {
                        @Override
                        public void onNext(Permission permission) {
                            String collectType = "";
                            if (permission.granted) {
                                collectType = "允许授权";
                                config.setState(R.id.btn_device_sure);
                                // On a grant the string "permission" is posted rather than the
                                // config, although the config's state is still updated for anyone
                                // holding it.
                                EventBus.getInstance().post("permission", "device_tips");
                            } else {
                                // A denial that no longer shows a rationale is taken as "don't ask
                                // again", so the only route left is the system settings screen.
                                if (!permission.shouldShowRequestPermissionRationale) {
                                    collectType = "拒绝且不再请求";
                                    // 已拒绝且不再询问，引导用户打开设置
                                    PermissionHelper.openAppSettings(activity);
                                } else {
                                    collectType = "拒绝授权";
                                }
                            }
                            // Every outcome is logged twice, to event 48 and to the
                            // "authorization" log event, with the label "相机" and one of the three
                            // result strings.
                            EventTracker3.track(48,
                                    "authorization_type", "相机",
                                    "authorization_Result", collectType);
                            SlsEventLogger.createEvent("authorization")
                                    .put("authorization_type", "相机")
                                    .put("authorization_Result", collectType).send();
                        }
                    });
            // Dismisses right away without waiting for the permission result.
            dismiss();
        } else if (config.type == RECORD_PERMISSION_DIALOG && i == R.id.btn_device_sure) {
            RxPermissions rxPermissions = new RxPermissions(activity);
            // Same flow as the camera branch but for RECORD_AUDIO, logged with the label "麦克风".
            rxPermissions.requestEachCombined(Manifest.permission.RECORD_AUDIO)
                    .observeOn(RxSchedulers.mainThread())
                    .as(((BaseActivity) activity).autoDispose())
                    .subscribe(new HttpObserver<Permission>() {
                        @Override
                        public void onNext(Permission permission) {
                            String collectType = "";
                            if (permission.granted) {
                                collectType = "允许授权";
                                config.setState(R.id.btn_device_sure);
                                EventBus.getInstance().post("permission", "device_tips");
                            } else {
                                if (!permission.shouldShowRequestPermissionRationale) {
                                    collectType = "拒绝且不再请求";
                                    // 已拒绝且不再询问，引导用户打开设置
                                    PermissionHelper.openAppSettings(activity);
                                } else {
                                    collectType = "拒绝授权";
                                }
                            }
                            EventTracker3.track(48,
                                    "authorization_type", "麦克风",
                                    "authorization_Result", collectType);
                            SlsEventLogger.createEvent("authorization")
                                    .put("authorization_type", "麦克风")
                                    .put("authorization_Result", collectType).send();
                        }
                    });
            dismiss();
        } else if (config.type == STORAGE_PERMISSION_DIALOG && i == R.id.btn_device_sure) {
            // 引导用户打开设置
            PermissionHelper.openAppSettings(activity);
            dismiss();
        } else if (config.type == PERMISSION_DIALOG && i == R.id.btn_device_sure ||
                config.type == CAMERA_RECORD_SCREEN_PERMISSION_DIALOG && i == R.id.btn_device_sure) {
            // One branch serves both the plain and the screen-capture permission layouts,
            // requesting camera and microphone together and logging them under the single label
            // "麦克风和相机".
            RxPermissions rxPermissions = new RxPermissions(activity);
            rxPermissions.requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .observeOn(RxSchedulers.mainThread())
                    .as(((BaseActivity) activity).autoDispose())
                    .subscribe(new HttpObserver<Permission>() {
                        @Override
                        public void onNext(Permission permission) {
                            String collectType = "";
                            if (permission.granted) {
                                collectType = "允许授权";
                                config.setState(R.id.btn_device_sure);
                                EventBus.getInstance().post("permission", "device_tips");
                            } else {
                                if (!permission.shouldShowRequestPermissionRationale) {
                                    collectType = "拒绝且不再请求";
                                    // 已拒绝且不再询问，引导用户打开设置
                                    PermissionHelper.openAppSettings(activity);
                                } else {
                                    collectType = "拒绝授权";
                                }
                            }
                            EventTracker3.track(48,
                                    "authorization_type", "麦克风和相机",
                                    "authorization_Result", collectType);
                            SlsEventLogger.createEvent("authorization")
                                    .put("authorization_type", "麦克风和相机")
                                    .put("authorization_Result", collectType).send();
                        }
                    });
            dismiss();
        } else if (config.type == TIPS_TEXT_DIALOG && i == R.id.btn_device_no) {
            // The ids of the test enable/unable views are reused as result codes, so subscribers
            // must compare state against those ids, not against the tapped buttons' ids.
            config.setState(R.id.btn_device_test_unable);
            EventBus.getInstance().post(config, "device_tips");
            dismiss();
        } else if (config.type == TIPS_TEXT_DIALOG && i == R.id.btn_device_yes) {
            config.setState(R.id.btn_device_test_enable);
            EventBus.getInstance().post(config, "device_tips");
            dismiss();
        } else if ((config.type == PRIVACY_DIALOG || config.type == PRIVACY_PHONE_DIALOG) && i == R.id.btn_privacy_disagree) {
            // Returning before dismiss() keeps the privacy dialog on screen while a listener for
            // "disagree_privacy" shows the second confirmation.
            if (disagreeRepeated) {
                EventBus.getInstance().post("disagree_privacy", "disagree_privacy");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            //退出App
            AppExit.exitApp();
            dismiss();
        } else if ((config.type == PRIVACY_DIALOG || config.type == PRIVACY_PHONE_DIALOG) && i == R.id.btn_privacy_agree) {
            // Posts on its own "agree_privacy" tag, not "device_tips", so only subscribers to that
            // tag learn of consent.
            EventBus.getInstance().post("agree_privacy", "agree_privacy");
            dismiss();
        } else if (config.type == EXIT_DIALOG && i == R.id.btn_exit_confirm) {
            // Logs out before exiting so the session is cleared on the next launch.
            SessionManager.logout();
            //退出App
            AppExit.exitApp();
            dismiss();
        } else if (config.type == EXIT_DIALOG && i == R.id.btn_exit_cancel) {
            dismiss();
        }
        // Reached by every branch without an early return, including taps that match no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Registers listeners only on the views the given type's layout contains. findViewById returns
     * null for an id the layout lacks, so a mismatched layout throws here. onClick dispatches on
     * the field config, not on this parameter.
     */
    public void bindButtons(DialogConfig config) {
        closeButton.setOnClickListener(this);
        if (config.type == DETENTION_DIALOG) {
            getContainer().findViewById(R.id.btn_device_sure).setOnClickListener(this);
        } else if (config.type == DETENTION_CONFIRM_DIALOG) {
            getContainer().findViewById(R.id.btn_device_sure).setOnClickListener(this);
            getContainer().findViewById(R.id.btn_device_cancel).setOnClickListener(this);
        } else if (config.type == FEEDBACK_DIALOG) {
            getContainer().findViewById(R.id.btn_device_sure).setOnClickListener(this);
            getContainer().findViewById(R.id.btn_device_course).setOnClickListener(this);
        } else if (config.type == QRCODE_DIALOG) {
            // Glide loads the content string as an image source, while downloadQrCode encodes the
            // same string into a new QR bitmap, so the content must work for both uses.
            Glide.with(activity)
                    .load(config.getContent())
                    .into((ImageView) getContainer().findViewById(R.id.iv_qrCode));
            getContainer().findViewById(R.id.btn_device_download).setOnClickListener(this);
        } else if (config.type == PERMISSION_DIALOG || config.type == CAMERA_PERMISSION_DIALOG || config.type == RECORD_PERMISSION_DIALOG || config.type == CAMERA_RECORD_SCREEN_PERMISSION_DIALOG) {
            // Non-empty tips replace the layout's text; null or empty keeps the layout's default.
            if (!TextUtils.isEmpty(config.getTips())) {
                ((TextView) getContainer().findViewById(R.id.tv_tips)).setText(config.getTips());
            }
            getContainer().findViewById(R.id.btn_device_sure).setOnClickListener(this);
            setTitleText("未开启权限");
        } else if (config.type == STORAGE_PERMISSION_DIALOG) {
            if (!TextUtils.isEmpty(config.getTitle())) {
                ((TextView) getContainer().findViewById(R.id.tv_title)).setText(config.getTitle());
            }
            if (!TextUtils.isEmpty(config.getTips())) {
                ((TextView) getContainer().findViewById(R.id.tv_tips)).setText(config.getTips());
            }
            getContainer().findViewById(R.id.btn_device_sure).setOnClickListener(this);
        } else if (config.type == TIPS_TEXT_DIALOG) {
            ((TextView) getContainer().findViewById(R.id.tv_tips)).setText(config.getTips());
            getContainer().findViewById(R.id.btn_device_no).setOnClickListener(this);
            getContainer().findViewById(R.id.btn_device_yes).setOnClickListener(this);
        } else if (config.type == PRIVACY_DIALOG || config.type == PRIVACY_PHONE_DIALOG) {
            // Hides the close button and blocks outside taps, so agree or disagree are the only
            // ways to close the dialog.
            setCloseButtonVisible(false);
            //不能点击外部 取消Dialog
            setDismissable(false);
            getContainer().findViewById(R.id.btn_privacy_agree).setOnClickListener(this);
            getContainer().findViewById(R.id.btn_privacy_disagree).setOnClickListener(this);
            setupPrivacyText();
        } else if (config.type == EXIT_DIALOG) {
            setCloseButtonVisible(false);
            //不能点击外部 取消Dialog
            setDismissable(false);
            getContainer().findViewById(R.id.btn_exit_confirm).setOnClickListener(this);
            getContainer().findViewById(R.id.btn_exit_cancel).setOnClickListener(this);
        }
    }

    /**
     * 隐私文案添加点击事件
     */
    private void setupPrivacyText() {
        // SpanUtils applies setBold and setClickSpan to the most recent append, so each of the
        // three bracketed titles becomes a bold, clickable span.
        setTitleText("海外用户相关协议确认");
        int linkColor = getContext().getResources().getColor(R.color.color_33CCB1);
        SpanUtils.with((TextView) getContainer().findViewById(R.id.tv_privacy_agreement))
                .appendLine("感谢您选择星河学堂！").appendLine()
                .append("\t\t\t\t我们非常重视您的个人隐私和隐私保护。在此特别提醒，在使用我们的产品和服务前，请您务必仔细阅读")
                .append("海外用户").setBold()
                .append("相关的").append("《用户协议》").setBold()
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // The result of ActivityUtils.getTopActivity() must be a FragmentActivity or this cast throws.
                        // The title string passed here is what the register service receives for
                        // this link.
                        RegisterServiceProvider.getRegisterService().showRegisterPage((FragmentActivity) ActivityUtils.getTopActivity(), getDialogFragment(), getViewModelProvider(), "用户协议", false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Overriding without calling super drops ClickableSpan's default underline
                        // and link colour, so the links are drawn only in linkColor.
                        ds.setColor(linkColor);
                    }
                })
                .append("、").append("《隐私协议》").setBold()
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        RegisterServiceProvider.getRegisterService().showRegisterPage((FragmentActivity) ActivityUtils.getTopActivity(), getDialogFragment(), getViewModelProvider(), "隐私协议", false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(linkColor);
                    }
                })
                .append("、").append("《儿童隐私协议》").setBold()
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // This link passes a title string that differs from its visible text
                        // "《儿童隐私协议》".
                        RegisterServiceProvider.getRegisterService().showRegisterPage((FragmentActivity) ActivityUtils.getTopActivity(), getDialogFragment(), getViewModelProvider(), "儿童隐私协议政策", false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(linkColor);
                    }
                })
                .append("。如您点击同意，则表示您充分理解并同意以上条款内容。").appendLine().create();
    }

    /**
     * 生成二维码图片
     */
    private ObservableSource<Bitmap> loadQrBitmap(String path) throws Exception {
        // Produces a square of 260 dp converted to pixels for the device. A null bitmap becomes an
        // empty Observable, so downstream gets onComplete with no onNext, and no save or toast
        // follows.
        int qrCodeWidth = AutoSizeUtils.dp2px(activity, 260);
        Bitmap disease_qrBitmap = QrCodeUtils.createQrCode(path, qrCodeWidth, qrCodeWidth);
        return disease_qrBitmap != null ? Observable.just(disease_qrBitmap)
                : Observable.empty();
    }

    /**
     * 保存图片到指定文件，返回是否保存成功
     */
    private boolean saveBitmapToFile(Bitmap bitmap, File targetFile) {
        // Encodes the whole image as PNG in memory before opening the file. PNG is lossless, so
        // the quality value 100 has no effect.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            fos.write(baos.toByteArray()); //写入流数据
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void saveBitmapToAlbum(Bitmap bitmap) {
        // 如果已经在保存
        if (isSavingImage) {
            return;
        }
        isSavingImage = true;
        // The save runs on the UI thread after 200 ms. The flag stays set until the runnable
        // finishes, so repeated taps in that window are ignored.
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap tempBitmap = bitmap;
                    if (tempBitmap == null) {
                        ToastUtils.show("保存图片失败");
                        return;
                    }
                    // 图片保存路径
                    String path = PathUtils.getExternalStoragePath();
                    if (StringUtils.isEmpty(path)) {
                        path = PathUtils.getExternalAppDataPath();
                        if (StringUtils.isEmpty(path)) {
                            path = PathUtils.getInternalAppDataPath();
                        }
                    }
                    String dirPath = MediaPathUtils.getImageFolderPath(Utils.getApp());
                    if (StringUtils.isEmpty(dirPath)) {
                        dirPath = path + File.separator + "DCIM" + File.separator + "SaveImags";
                    }
                    // The name is "image_" plus whatever DateUtils.getTimestamp() returns, plus
                    // ".png", placed in dirPath.
                    String savePath = dirPath + File.separator + "image_" + DateUtils.getTimestamp() + ".png";
                    if (!FileUtils.createOrExistsFile(savePath)) {
                        ToastUtils.show("保存图片失败");
                        isSavingImage = false;
                        return;
                    }
                    File targetFile = new File(savePath);
                    boolean isSaved = saveBitmapToFile(tempBitmap, targetFile);
                    // 保存相册
                    if (isSaved) {
                        if (Utils.getApp() != null) {
                            Uri localUri = Uri.fromFile(targetFile);
                            // Broadcasts a media-scan request for the file so the gallery lists
                            // it. The success toast is shown only when the application context is
                            // available.
                            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
                            Utils.getApp().sendBroadcast(localIntent);
                            ToastUtils.show("成功保存图片到相册");
                        }
                    } else {
                        ToastUtils.show("保存图片失败");
                    }
                    isSavingImage = false;
                } catch (Exception e) {
                    // Clears the flag on an exception too, so a failed save doesn't block every
                    // later save.
                    isSavingImage = false;
                }
            }
        }, 200);
    }

    /**
     * 下载二维码
     */
    public void downloadQrCode() {
        // Encodes the config content on the IO scheduler and handles the bitmap on the main
        // thread. The chain is disposed when the activity reaches ON_DESTROY. An exception from
        // loadQrBitmap arrives in onError as a failure toast.
        Observable.just(config.getContent())
                .flatMap(path -> loadQrBitmap(path))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                        .from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        saveBitmapToAlbum(bitmap);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils.show("保存图片失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Holds the layout type and the strings for one dialog. Each constructor fills a different
     * subset and leaves the rest null, with status 0. The instance itself is posted on EventBus,
     * so the state written in onClick reaches subscribers.
     */
    public static final class DialogConfig {
        private final int type;
        private String tips;
        private String title;
        private String content;
        private int status;
        /**
         * Set by onClick to a view id just before posting; 0 means no branch has set it yet.
         */
        private int state = 0;

        public String getContent() {
            return content;
        }

        public DialogConfig(int type, String content) {
            this.type = type;
            this.content = content;
        }

        /**
         * The only constructor that sets status, which afterInit reads to decide whether a
         * TIPS_TEXT_DIALOG is raised to the top window.
         */
        public DialogConfig(int type, String tips, int status) {
            this.type = type;
            this.tips = tips;
            this.status = status;
        }

        public DialogConfig(int type, String title, String tips) {
            this.type = type;
            this.title = title;
            this.tips = tips;
        }

        public DialogConfig(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getTips() {
            return tips;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

    }
}
