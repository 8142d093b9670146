/*
 * Shows the new-version dialog from an UpdateBean and records in a static flag whether a forced
 * one is up. Confirm first runs the caller's callback and then opens the bean's URL, or the
 * configured upgrade action when the URL is empty. Title and message fall back to built-in texts
 * when the bean's are empty.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.obberen.pad.bean.UpdateBean;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;

/**
 * The new-version dialog. A forced update has no cancel button and cannot be dismissed; while it
 * is up, isForceShowing() is true so that other dialogs keep out of its way.
 */
public final class UpdateDialog {

    /**
     * Static, so it is shared by every activity; there is one flag, and each later show call
     * overwrites it.
     */
    private static boolean forceShowing;

    private UpdateDialog() {
    }

    public static boolean isForceShowing() {
        return forceShowing;
    }

    public static void show(FragmentActivity activity, UpdateBean bean, boolean force, Runnable onConfirm) {
        // Set before showing, so showing a non-forced dialog also clears a flag left by an earlier
        // one.
        forceShowing = force;
        new MessageDialog(activity)
                .setTitle(TextUtils.isEmpty(bean.getTitle()) ? "发现新版本" : bean.getTitle())
                .setMessage(TextUtils.isEmpty(bean.getContent()) ? "有新版本可以更新啦" : bean.getContent())
                .setConfirmText("立即更新")
                .setCancelText(force ? null : "以后再说")
                .setCancelable(!force)
                .setAutoDismiss(!force)
                .setDismissListener(dialog -> forceShowing = false)
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        // The caller's callback (the download count in AppUpdateHelper) runs
                        // before anything is opened, and it runs even if the URL then cannot be
                        // opened.
                        onConfirm.run();
                        if (TextUtils.isEmpty(bean.getUrl())) {
                            AppConfigHolder.getConfig().startUpgrade(activity);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl()));
                            // When no installed app can handle the URL, nothing is started; this
                            // avoids the ActivityNotFoundException that startActivity would throw.
                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                    }
                })
                .show();
    }
}
