package com.fendadex.obberen.pad.ui.dialog;

import android.content.Context;
import android.view.View;

import com.fendadex.common.dialog.BaseDialog;

import org.aspectj.lang.JoinPoint;

/**
 * Dialog of action buttons. A click on an action closes the dialog; the builder's click body runs
 * inside the single-click advice through ViewActionTask.
 */
public final class ActionDialog {

    public static class Builder extends BaseDialog.Builder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        /** The click body of an action view. */
        static final void onClickAroundBody(Builder builder, View v, JoinPoint point) {
            builder.dismiss();
        }
    }
}
