package com.fendadex.obberen.pad.ui.dialog;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class ViewActionTask extends AroundClosure {
    public ViewActionTask(Object[] objectSourceMethodInfo) {
        super(objectSourceMethodInfo);
    }

    @Override
    public Object c(Object[] args) {
        // Reads stored values by position: builder, clicked view, third argument. Always returns
        // null.
        ActionDialog.Builder.onClickAroundBody((ActionDialog.Builder) this.a[0], (View) this.a[1], (org.aspectj.lang.JoinPoint) this.a[2]);
        return null;
    }
}
