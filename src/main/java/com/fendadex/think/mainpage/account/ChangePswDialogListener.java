/*
 * Handles the buttons of the "no phone bound" prompt: confirm opens the main page with the
 * fragment's requestCode, and cancel dismisses the dialog.
 */
package com.fendadex.think.mainpage.account;

import android.app.Dialog;

import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;

class ChangePswDialogListener implements DialogButtonListener{

    final AccountInfoDisplayBoardFragment fragment;

    ChangePswDialogListener(AccountInfoDisplayBoardFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        // 跳转到手机绑定
        KlzzNavigator.getInstance(fragment.getBaseActivity()).toMainPageWithId(fragment.requestCode);
    }

    @Override
    public void onCancel(Dialog dialog) {
        dialog.dismiss();
    }

}
