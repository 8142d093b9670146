/*
 * Configures a centered wait dialog from the dialog_wait layout in its constructor, with dialog
 * animation, no background dim and no cancelling, so each new instance is ready to show.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog.BaseDialogFragment;
import com.fendadex.obberen.pad.R;

public final class WaitDialog extends BaseDialogFragment.DialogFragmentBuilder<WaitDialog> {

    public WaitDialog(FragmentActivity activity) {
        super(activity);

        setContentView(R.layout.dialog_wait);
        setAnimStyle(BaseDialog.AnimStyle.DIALOG);
        setGravity(Gravity.CENTER);
        setBackgroundDimEnabled(false);
        setCancelable(false);
    }
}
