package com.fendadex.obberen.pad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A lazily shown content panel: it starts hidden like a ViewStub; the first time it is made
 * visible its content counts as inflated and the listener hears of it, and every later change of
 * visibility through setVisibility is reported too. setCustomVisibility changes the visibility
 * without telling the listener.
 */
public class CustomViewStub extends FrameLayout {

    /** Callbacks of the stub: its content was inflated, its visibility changed. */
    public interface OnViewStubListener {
        void onInflate(CustomViewStub stub, View inflated);

        void onStateChanged(CustomViewStub stub, int visibility);
    }

    private OnViewStubListener listener;
    private boolean inflated;

    public CustomViewStub(Context context) {
        this(context, null);
    }

    public CustomViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setVisibility(GONE);
    }

    public void setOnViewStubListener(OnViewStubListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        setCustomVisibility(visibility);
        if (listener == null) {
            return;
        }
        if (visibility == VISIBLE && !inflated) {
            inflated = true;
            listener.onInflate(this, this);
        }
        listener.onStateChanged(this, visibility);
    }

    public void setCustomVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
