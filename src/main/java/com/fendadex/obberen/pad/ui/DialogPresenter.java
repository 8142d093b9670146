/*
 * Shows a dialog built from a builder at most once at a time. show sets the shown flag and builds
 * the dialog with a dismiss listener that clears it, so repeated show calls before dismissal do
 * nothing.
 */
package com.fendadex.obberen.pad.ui;

import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;

public class DialogPresenter implements Showable {
  private BaseDialog.Builder<?> dialogBuilder;
  private CommonDialog fragmentDialog;
  private boolean shown;

  public DialogPresenter(BaseDialog.Builder<?> dialogBuilder) {
    this.dialogBuilder = dialogBuilder;
  }

  private void onDialogDismiss(BaseDialog dialog) {
    shown = false;
  }

  private void onFragmentDismiss(CommonDialog dialog) {
    shown = false;
  }


  private BaseDialog dialog;

  public boolean isShown() {
    return shown;
  }

  @Override
  public void show() {
    if (isShown()) return;
    // Set before the dialog is built, so a show call made during building is also ignored.
    shown = true;

    if (dialogBuilder != null) {
      dialog = dialogBuilder.addOnDismissListener(d -> onDialogDismiss(d)).show();
    }

    if (fragmentDialog != null) {
      fragmentDialog.addOnDismissListener(d -> onFragmentDismiss(d));
    }

  }
}
