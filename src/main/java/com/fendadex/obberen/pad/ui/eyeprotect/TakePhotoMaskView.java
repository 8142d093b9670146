/*
 * Shows a layer over an anchor view with a spinning icon and a four-second countdown. activate
 * sizes and moves the inner frame to match the anchor and starts an endless rotation. It also
 * starts a timer that updates the number each second and calls the finish callback when it ends.
 * deactivate cancels both. createView must have run before activate, since activate uses the views
 * it finds.
 */
package com.fendadex.obberen.pad.ui.eyeprotect;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.laya2.BaseLayer;
import com.fendadex.obberen.pad.helper2.OrientationHelper;

public class TakePhotoMaskView extends BaseLayer {

    private ObjectAnimator animator;
    private TextView numText;
    private CountDownTimer timer;
    private FinishCallback finishCallback;
    private ImageView iconView;
    private View anchorView;
    private Activity activity;

    private FrameLayout container;

    public TakePhotoMaskView(Activity activity, View anchorView, FinishCallback finishCallback) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.finishCallback = finishCallback;
    }

    @Override
    public void activate() {
        super.activate();

        // Place the content exactly over the anchor view
        int[] location = new int[2];
        // The anchor must already be laid out, or its width and height read 0 and the frame
        // collapses.
        anchorView.getLocationInWindow(location);

        // The frame's parent in the layout must be a FrameLayout, or this cast throws.
        FrameLayout.LayoutParams l= (FrameLayout.LayoutParams) container.getLayoutParams();
        l.width = anchorView.getWidth();
        l.height = anchorView.getHeight();
        container.setLayoutParams(l);

        // The rotation offset from OrientationHelper is added to x only; y uses the raw window
        // position.
        container.setX(location[0]+ OrientationHelper.getActivityRotationOffset(activity));
        container.setY(location[1]);

        // One full turn per second, repeated until deactivate cancels it.
        animator = ObjectAnimator.ofFloat(iconView, "rotation", 0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();

        timer = new CountDownTimer(4000,1000) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long l) {
                // l is the time left in milliseconds, and integer division truncates, so 2500
                // shows 2.
                numText.setText(""+(l/1000));
            }

            @Override
            public void onFinish() {
                // Fires once after 4000 ms unless deactivate has cancelled the timer first.
                if(finishCallback != null){
                    finishCallback.onFinish2();
                }
            }
        };
        timer.start();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected View createView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_mask_take_photo, null);
        container = contentView.findViewById(R.id.fl_content);
        iconView = contentView.findViewById(R.id.iv_icon);
        numText = contentView.findViewById(R.id.tv_num);
        return contentView;
    }

    public interface FinishCallback {
        void onFinish2();
    }
}
