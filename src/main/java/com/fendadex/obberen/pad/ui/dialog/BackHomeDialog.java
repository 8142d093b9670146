/*
 * Shows a confirm dialog whose confirm button sends the user to the main page's home tab through
 * KlzzNavigator.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.obberen.pad.navigator.KlzzNavigator;

/**
 * Asks whether to go back to the home page (the H5 "backToHomePage_action"); confirming opens
 * the home tab.
 */
public final class BackHomeDialog {

    private BackHomeDialog() {
    }

    public static void show(FragmentActivity activity, boolean cancelable) {
        new MessageDialog(activity)
                .setTitle("提示")
                .setMessage("确定返回首页吗？")
                .setConfirmText("返回首页")
                .setCancelText(cancelable ? "取消" : null)
                .setCancelable(cancelable)
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        KlzzNavigator.getInstance(activity).toMainPageHome();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                    }
                })
                .show();
    }
}
