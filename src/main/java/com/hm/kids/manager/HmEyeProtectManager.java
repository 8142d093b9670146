/*
 * Opens the eye-protection screen only once overlay permission is in place. If permission is
 * missing, a dialog with a confirm button starts the XXPermissions request. The result callback
 * opens the screen only when AppPrefs.isEyeshield() is true and a fresh isGranted check passes.
 * Denial does nothing. showEyeShield resolves a RouterService.IParentSetting through ARouter and
 * hands it the activity.
 */
package com.hm.kids.manager;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.hm.kids.dialog.HmMessageDialog;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.util.List;

/**
 * Opens the eye-shield screen directly when XXPermissions.isGranted returns true for SYSTEM_ALERT_WINDOW.
 * Otherwise it first shows a dialog that leads to the permission request.
 */
public class HmEyeProtectManager {
    /**
     * A null activity is ignored. The activity is captured by the dialog and permission callbacks
     * and used again after the request returns.
     */
    public static void eyeProtect(FragmentActivity activity) {
        if (activity == null) return;
        // 检查权限
        if (!XXPermissions.isGranted(
                activity,
                "android.permission.SYSTEM_ALERT_WINDOW")) {
            new HmMessageDialog.Builder(activity)
                    .setTitle("权限开启提醒")
                    .setMessage("护眼模式需要您开启悬浮窗的相关权限，建议前往开启")
                    .setConfirmText("立即前往")
                    .setCancelText(null)
                    .setOnConfirmClickListener(new HmMessageDialog.OnViewClickListener() {
                        @Override
                        public void onClick(HmMessageDialog dialog) {
                            // 跳转去授权
                            XXPermissions.with(activity)
                                    .permission("android.permission.SYSTEM_ALERT_WINDOW")
                                    .request(new OnPermission() {
                                        @Override
                                        public void hasPermission(List<String> permissions, boolean all) {
                                            // The `all` flag is not used; instead the permission
                                            // is checked again directly. The eye-shield preference
                                            // is tested only on this path, while the
                                            // already-granted path at the else branch opens the
                                            // screen without it.
                                            if (AppPrefs.isEyeshield() && XXPermissions.isGranted(activity, "android.permission.SYSTEM_ALERT_WINDOW")) {
                                                // 进入护眼模式
                                                LogUtil.logCourse( "进入护眼模式");
                                                showEyeShield(activity);
                                            }
                                        }
                                        // On denial the dialog has already been acted on and
                                        // nothing reopens it, so the user must call eyeProtect
                                        // again.
                                        @Override
                                        public void noPermission(List<String> permissions, boolean never) {

                                        }
                                    });
                        }
                    }).build()
                    .show();

        } else {
            showEyeShield(activity);
        }
    }

    private static void showEyeShield(FragmentActivity activity) {
        // The "/mainpage/notifyconfig" route is cast to IParentSetting, so that route must resolve
        // to an implementation of that interface.
        RouterService.IParentSetting parentSetting = (RouterService.IParentSetting) ARouter.getInstance().build("/mainpage/notifyconfig").navigation();
        parentSetting.showParentSetting(activity);
    }
}
