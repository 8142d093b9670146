/*
 * Handles the logout confirmation: confirm resets the ClassReminder singleton and then, through
 * the base activity's endCloudAnim, ends the session; cancel adds no action.
 */
package com.fendadex.think.mainpage.account;

import android.app.Dialog;

import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;

class LogoutDialogListener implements DialogButtonListener{

    final AccountInfoDisplayBoardFragment fragment;

    LogoutDialogListener(AccountInfoDisplayBoardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        ClassReminder.getInstance().reset();
        // Logout and onLoginOut run inside the callback, so they happen only when endCloudAnim
        // invokes it, and logout is called before onLoginOut.
        fragment.getBaseActivity().endCloudAnim(() -> {
            SessionManager.logout();
            SessionManager.onLoginOut();
        });
    }

    @Override
    public void onCancel(Dialog dialog) {
        // 不需要处理
    }

}
