/*
 * Callback for a dialog's confirm and cancel buttons, receiving the clicked Dialog.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.app.Dialog;

public interface DialogButtonListener {


    void onConfirm(final Dialog dialog);


    void onCancel(final Dialog dialog);


}
