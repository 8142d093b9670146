/*
 * Dialog button handler that closes the dialog and does nothing else; PermissionObserver uses it
 * for the denied-permission notice.
 */
package com.fendadex.obberen.pad.helper2;

import android.view.View;

import com.fendadex.common.dialog.BaseDialog;

class DismissClickListener implements BaseDialog.OnDialogButtonClickListener {
    final PermissionObserver observer;

    DismissClickListener(PermissionObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onClick(BaseDialog dialog, View button) {
        dialog.dismiss();
    }
}
