/*
 * Callback that MessageDialog runs just before it dismisses, receiving its Dialog.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.app.Dialog;

public interface DismissListener {
    void onDismiss(Dialog dialog);
}
