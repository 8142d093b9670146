/*
 * Base for a Laya layer whose root view is built once from the attached host's context, and which
 * reports events through that host. The running flag is toggled only by activate and deactivate.
 */
package com.fendadex.obberen.pad.ui.laya2;

import android.content.Context;
import android.view.View;

/**
 * Laya层的基类：根视图按需创建，事件通过宿主分发
 */
public abstract class  BaseLayer implements LayaView {

    private boolean started = false;
    private LayaHost host;
    private View rootView;

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void attach(LayaHost host) {
        // Only the first host is kept and later attach calls are ignored, so a layer stays bound
        // to one host.
        if (this.host ==null) this.host = host;
    }

    @Override
    public void activate() {
        this.started=true;
    }

    @Override
    public void deactivate() {
        this.started=false;
    }

    @Override
    public View getRootView() {
        // The view is built only on first access and then reused. attach must come first, because
        // the context comes from the host.
        if (rootView == null) {
            rootView = createView(host.getContext());
        }
        return rootView;
    }

    protected void notifyHost() {
        // Does nothing before attach, so events raised early are dropped.
        if (host!=null) host.dispatchEvent(this);
    }

    protected abstract View createView(Context context);

    public interface OnFinishListener {
        void onFinished();
    }

    @Override
    public boolean isRunning() {
        return started;
    }

}
