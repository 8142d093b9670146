/*
 * Asks for Android runtime permissions through RxPermissions on behalf of an activity or a
 * fragment and reports each result to a PermissionCallback. requestPermissions handles permissions
 * one by one. After all results it may show a rationale dialog that asks again, or a dialog
 * listing what to allow in system settings. requestPermissionsCombined takes a single joined
 * result and hands it to PermissionObserver. Both flows share the disposable field: they dispose
 * the previous subscription before a new request and store the new one in onSubscribe.
 */
package com.fendadex.obberen.pad.helper2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;

import java.util.List;

import io.reactivex.disposables.Disposable;

public class PermissionHelper {

    private final RxPermissions rxPermissions;
    /**
     * Subscription of the request in progress. It is package-visible so PermissionObserver can set
     * and dispose it.
     */
    Disposable disposable;
    private AppCompatActivity activity;
    private Fragment fragment;

    public PermissionHelper(AppCompatActivity activity) {
        this.activity = activity;
        rxPermissions = new RxPermissions(activity);
    }

    /**
     * Returns the activity when built with one, else the fragment's context, which Android gives
     * as null while the fragment is detached. The dialogs cast this to FragmentActivity.
     */
    final Context getContext() {
        return activity == null ? fragment.getContext() : activity;
    }

    public PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
        rxPermissions = new RxPermissions(fragment);
    }

    /**
     * Maps a permission name to the text shown in the settings dialog. Any name not listed gives
     * an empty string, which both message builders skip.
     */
    private String describePermission(String permission) {
        String des = "";
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                des = "读取文件";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                des = "写入文件";
                break;
            case Manifest.permission.CAMERA:
                des = "访问摄像头";
                break;
            case Manifest.permission.INTERNET:
                des = "网络访问";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                des = "定位";
                break;
            case Manifest.permission.ACCESS_NOTIFICATION_POLICY:
                des = "消息通知";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                des = "读取手机状态信息";
                break;
            case Manifest.permission.CALL_PHONE:
                des = "拨打电话";
                break;
            default:
                break;
        }
        return des;
    }

    /**
     * Keys of pendingDenied run 0, 1, 2 and on, because entries are put at the current size, so
     * index i reads them back in arrival order. The leading newline starts the list on its own
     * line.
     */
    private String buildSettingsMessage(SparseArray<String> pendingDenied) {
        StringBuilder sb = new StringBuilder("\n");

        for (int i = 0; i < pendingDenied.size(); i++) {
            String des = describePermission(pendingDenied.get(i));
            if (!StringUtils.isEmpty(des)) {
                sb.append(des);
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * curr is matched by substring, so a joined name lists every requested permission it contains.
     * For example, curr holding the camera and phone-state names, with permissions camera, phone
     * state and location, gives lines for camera and phone state only.
     */
    final String buildSettingsMessageFor(String curr, String... permissions) {
        StringBuilder sb = new StringBuilder("\n");

        for (String permission : permissions) {
            if (curr.contains(permission)) {
                String des = describePermission(permission);
                if (!StringUtils.isEmpty(des)) {
                    sb.append(des);
                    sb.append("\n");
                }
            }
        }

        return sb.toString();
    }

    /**
     * With mask 0, the result is true when every given name occurs inside permission, and also
     * true when no names are given. Any other mask gives false.
     */
    public static boolean containsAllPermissions(String permission, int mask, String... permissions) {
        switch (mask) {
            case 0:
                for (String permission1 : permissions) {
                    if (!permission.contains(permission1)) {
                        return false;
                    }
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * True when at least one activity can take the intent in the default category.
     */
    private static boolean canHandleIntent(Context context, Intent intent) {
        Context applicationContext = context.getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        List<ResolveInfo> list = packageManager.
            queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void openAppSettings(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Targets this app's own details screen in system settings, and does nothing if no
        // activity can open it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + applicationContext.getPackageName()));
        if (!canHandleIntent(context, intent)) {
            return;
        }
        // Starting an activity from the application context, outside any activity task, needs
        // FLAG_ACTIVITY_NEW_TASK.
        applicationContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void requestPermissions(@Nullable PermissionCallback callback, String... permissions) {
        // An empty request is reported through onError instead of subscribing. The combined
        // variant returns silently in the same case.
        if (permissions == null || permissions.length == 0) {
            if (callback != null) {
                callback.onError(new Exception("permissions == null || permissions.length == 0"));
            }
            return;
        }
        // Disposes any earlier request's subscription before this one starts.
        RxUtils.dispose(disposable);
        rxPermissions
            .requestEach(permissions)
            .subscribe(new HttpObserver<Permission>() {
                // These flags and the list belong to one subscription. onNext fills them and
                // onComplete reads them once.
                private boolean needRationale = false;
                private boolean permanentlyDenied = false;
                private SparseArray<String> pendingDenied;

                public void onComplete() {
                    super.onComplete();
                    RxUtils.dispose(disposable);
                    // Both dialogs can appear after one request when some permissions want a
                    // rationale and others are denied for good. Confirming the rationale dialog
                    // runs the whole request again with the same callback and permissions.
                    if (needRationale) {
                        new MessageDialog((FragmentActivity) getContext())
                            .setIconResource(DialogDrawables.permissionIcon)
                            .setTitle("请求开启访问权限")
                            .setMessage("在线课堂要求使用以下权限来保证正常使用，请允许")
                            .setConfirmText("确认")
                            .setOnClickListener(R.id.tv_message_confirm, (dialog, button) -> {
                                dialog.dismiss();
                                PermissionHelper.this.requestPermissions(callback, permissions);
                            }).buildAndShow();
                    }
                    if (permanentlyDenied) {
                        new MessageDialog((FragmentActivity) getContext())
                            .setIconResource(DialogDrawables.permissionIcon)
                            .setTitle("请求开启访问权限")
                            .setMessage("为了完整使用应用功能,请到设置允许以下应用权限:" + buildSettingsMessage(pendingDenied))
                            .setConfirmText("确认")
                            .setOnClickListener(R.id.tv_message_confirm, (dialog, button) -> {
                                dialog.dismiss();
                            })
                            .buildAndShow();
                    }
                }

                public void onError(Throwable e) {
                    super.onError(e);
                    if (callback != null) {
                        callback.onError(e);
                    }
                    RxUtils.dispose(disposable);
                }

                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    disposable = d;
                }

                // The stage passed to the callback is 0 for granted, 1 for denied with rationale
                // and -1 for denied without rationale. A true return for 1 or -1 takes over that
                // case and keeps it out of the dialogs. With a null callback no flag is set, so no
                // dialog is shown.
                public void onNext(Permission permission) {
                    if (permission.granted) {
                        if (callback != null) {
                            callback.onCallBack(permission.name, 0);
                        }
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        if (callback != null) {
                            if (callback.onCallBack(permission.name, 1)) {
                                return;
                            }
                            needRationale = true;
                        }
                    } else {
                        // denied
                        if (callback != null) {
                            if (callback.onCallBack(permission.name, -1)) {
                                return;
                            }
                            permanentlyDenied = true;
                            if (pendingDenied == null) {
                                pendingDenied = new SparseArray<>();
                            }
                            // Each entry is keyed by the current size, which gives consecutive
                            // keys from 0 for buildSettingsMessage.
                            pendingDenied.put(pendingDenied.size(), permission.name);
                        }
                    }
                }
            });
    }

    /**
     * Asks for all permissions as one combined result. take(1) keeps only the first emitted
     * Permission, which PermissionObserver turns into a callback and at most one dialog.
     */
    public void requestPermissionsCombined(@Nullable PermissionCallback callback, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return;
        }
        RxUtils.dispose(disposable);
        rxPermissions
            .requestEachCombined(permissions)
            .take(1L)
            .subscribe(new PermissionObserver(this, callback, permissions));
    }

    public interface PermissionCallback {
        void onError(Throwable e);

        /**
         * Returning true means the caller handles a denied result itself. The return value is
         * ignored for stage 0.
         */
        boolean onCallBack(String name, int stage);
    }


}
