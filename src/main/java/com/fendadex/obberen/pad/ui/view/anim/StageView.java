/*
 * A View that hosts a StarField and builds a redraw loop from its own draw calls. Each draw
 * advances the field by elapsed time and paints it, then schedules another invalidate while the
 * field still runs. start begins the field and requests the first frame, and detaching from the
 * window stops it.
 */
package com.fendadex.obberen.pad.ui.view.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class StageView extends View {
    private StarField mACT;

    public StageView(Context context) {
        this(context, null);
    }

    public StageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // With no field set, only the normal view content is drawn.
        if (mACT == null) {
            return;
        }
        mACT.update();
        mACT.draw(canvas);
        // When the field stops running, no further invalidate is posted, and the loop ends after
        // this frame.
        if (mACT.isRunning()) {
            postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach ends the loop, so the field does not keep running for a view that is
        // no longer shown.
        stop();
        super.onDetachedFromWindow();
    }

    public void setACT(StarField act) {
        mACT = act;
    }

    public void start() {
        if (mACT != null) {
            mACT.start();
            invalidate();
        }
    }

    public void stop() {
        if (mACT != null) {
            mACT.stop();
        }
    }
}
