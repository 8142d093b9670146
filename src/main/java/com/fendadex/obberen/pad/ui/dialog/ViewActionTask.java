/*
 * Carries an ActionDialog.Builder, the clicked View and an AspectJ JoinPoint in state, and run
 * passes those three to onClickAroundBody, ignoring args and returning null.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class ViewActionTask extends AroundClosure {
    public ViewActionTask(Object[] objectSourceMethodInfo) {
        super(objectSourceMethodInfo);
    }

    @Override
    public Object run(Object[] args) {
        ActionDialog.Builder.onClickAroundBody((ActionDialog.Builder) this.state[0], (View) this.state[1], (org.aspectj.lang.JoinPoint) this.state[2]);
        return null;
    }
}
