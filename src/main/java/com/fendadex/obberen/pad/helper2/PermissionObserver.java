/*
 * Handles the single combined result of requestPermissionsCombined. A granted result only reaches
 * the callback. A denied one reaches the callback as stage 1 or -1 and, unless the callback
 * returns true, shows a dialog. That is either a rationale dialog whose confirm asks again, or a
 * notice listing the permissions to enable in settings. The observer stores its subscription in
 * the helper's shared disposable field and disposes it on completion or error.
 */
package com.fendadex.obberen.pad.helper2;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.disposables.Disposable;

import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;

 class PermissionObserver extends HttpObserver<Permission> {

    final PermissionHelper helper;
    final PermissionHelper.PermissionCallback callback;
    final String[] permissions;

    PermissionObserver(PermissionHelper helper, PermissionHelper.PermissionCallback callback, String[] permissions) {
        this.helper = helper;
        this.callback = callback;
        this.permissions = permissions;
    }

    /**
     * Each dialog is built once per observer and kept, so a later result shows the same instance.
     */
    private BaseDialog rationaleDialog;
    private BaseDialog deniedDialog;

    @Override
    public void onComplete() {
        super.onComplete();
        RxUtils.dispose(helper.disposable);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (callback != null) {
            callback.onError(e);
        }
        RxUtils.dispose(helper.disposable);
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
        helper.disposable = d;
    }

    @Override
    public void onNext(Permission permission) {
        if (permission.granted) {
            if (callback != null) {
                callback.onCallBack(permission.name, 0);
            }
        } else if (permission.shouldShowRequestPermissionRationale) {
            // Unlike requestPermissions, this path shows its dialog even when no callback was
            // given.
            if (callback != null) {
                if (callback.onCallBack(permission.name, 1)) {
                    return;
                }
            }
            if (rationaleDialog == null) {
                // RetryClickListener asks again through the helper's one-by-one
                // requestPermissions, not through the combined flow.
                rationaleDialog = new MessageDialog((FragmentActivity) helper.getContext())
                    .setIconResource(DialogDrawables.permissionIcon)
                    .setTitle("请求开启访问权限")
                    .setMessage("在线课堂要求使用以下权限来保证正常使用，请允许")
                    .setConfirmText("确认")
                    .setOnClickListener(R.id.tv_message_confirm, new RetryClickListener(this)).buildAndShow();
            }
            rationaleDialog.show();
        } else {
            // denied
            if (callback != null) {
                if (callback.onCallBack(permission.name, -1)) {
                    return;
                }
            }
            if (deniedDialog == null) {
                // The listed permissions are those found within the combined result's name.
                deniedDialog = new MessageDialog((FragmentActivity) helper.getContext())
                    .setIconResource(DialogDrawables.permissionIcon)
                    .setTitle("请求开启访问权限")
                    .setMessage("为了完整使用应用功能,请到设置允许以下应用权限:" +
                        helper.buildSettingsMessageFor(permission.name, permissions))
                    .setConfirmText("确认")
                    .setOnClickListener(R.id.tv_message_confirm, new DismissClickListener(this))
                    .buildAndShow();
            }
            deniedDialog.show();
        }
    }
}
