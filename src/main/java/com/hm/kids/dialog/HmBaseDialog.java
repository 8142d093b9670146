/*
 * Extends CommonDialog with two hooks: an optional window type applied when the dialog attaches,
 * and a listener called from afterInit. The level is only read in onAttach, so setWindowLevel must
 * be called before the dialog attaches for it to take effect.
 */
package com.hm.kids.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;

public abstract class HmBaseDialog extends CommonDialog {


    public HmBaseDialog(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        updateDialogWindowLevel(getCoreDialog(), windowLevel);
    }

    /**
     * Zero means the window type is left unchanged; any other value is passed to Window.setType.
     */
    private int windowLevel;

    public void setWindowLevel(int windowLevel) {
        this.windowLevel = windowLevel;
    }

    /**
     * Returns silently when the core dialog or its window is not yet available, so the level is
     * dropped in that case.
     */
    private static void updateDialogWindowLevel(Dialog dialog, int windowLevel) {
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        if (windowLevel != 0) {
            window.setType(windowLevel);
        }
    }

    @Override
    protected void setMore(BaseDialog dialog) {
    }

    @Override
    protected void afterInit() {
        if (onAfterInitListener != null) {
            onAfterInitListener.callBack(this);
        }
    }

    public interface OnAfterInitListener<E extends HmBaseDialog> {
        void callBack(E dialog);
    }

    private OnAfterInitListener onAfterInitListener;

    public void setOnAfterInitListener(OnAfterInitListener onAfterInitListener) {
        this.onAfterInitListener = onAfterInitListener;
    }

}
