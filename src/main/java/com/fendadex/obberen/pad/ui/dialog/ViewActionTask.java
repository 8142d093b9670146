package com.fendadex.obberen.pad.ui.dialog;

import android.view.View;

import g.b.b.a.a_2;

public class ViewActionTask extends a_2 {
    public ViewActionTask(Object[] objectSourceMethodInfo) {
        super(objectSourceMethodInfo);
    }

    @Override
    public Object c(Object[] args) {
        // Reads stored values by position: builder, clicked view, third argument. Always returns
        // null.
        ActionDialog.Builder.onClickAroundBody((ActionDialog.Builder) this.a[0], (View) this.a[1], (g.b.a.a_2) this.a[2]);
        return null;
    }
}
