/*
 * Shows the drawable from ipResId in an inner view framed by a border view, and marks a cheering
 * state with a scale pulse. init reads isCheering (default false) and ipResId (default bg_ip_bear)
 * from XML. It applies both through the public setters, which callers can also use later.
 */
package com.fendadex.think.homework.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fendadex.think.homework.R;
import com.fendadex.obberen.pad.function.log.LogUtil;

public class CheeringIpView extends FrameLayout {

    private ImageView mBorderView;
    private View mIpView;

    /**
     * Stored even when the border view is missing, so isCheering() reflects the last request.
     */
    private boolean mIsCheering = false;
    private int mIpResourceId;

    public CheeringIpView(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_little_teacher_cheerleader, this, true);

        mBorderView = inflate.findViewById(R.id.iv_border);
        mIpView = inflate.findViewById(R.id.bg);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CheeringIpView, defStyle, 0);
        boolean isCheering = a.getBoolean(R.styleable.CheeringIpView_isCheering, false);
        mIsCheering = isCheering;
        // With isCheering set to true in XML, the pulse starts during construction.
        setCheering(mIsCheering);

        int ipResId = a.getResourceId(R.styleable.CheeringIpView_ipResId, R.drawable.bg_ip_bear);
        mIpResourceId = ipResId;
        setIpView(mIpResourceId);
        a.recycle();

    }

    public boolean isCheering() {
        return mIsCheering;
    }

    public void setCheering(boolean isCheering) {
        mIsCheering = isCheering;

        // Guards calls made before init has found the border view; the flag above is still
        // recorded.
        if (mBorderView == null) {
            return;
        }


        if (isCheering) {
            // Both axes run 1, 1.2, 1, 1.2, 1 over 500 ms together, so the whole view, border
            // included, swells twice.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.2f, 1f, 1.2f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.2f, 1f, 1.2f, 1f);
            scaleX.setDuration(500);
            scaleY.setDuration(500);
            AnimatorSet animators = new AnimatorSet();
            animators.play(scaleX).with(scaleY);
            animators.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    LogUtil.logNativeDebug("scale 动画开始");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs after the pulse and switches the border from the dark frame set below
                    // to the light one.
                    mBorderView.setBackgroundResource(R.drawable.bg_ip_light);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animators.start();
        }

        // Runs right after start(), so a cheering border is dark during the pulse; when not
        // cheering the border goes straight to light.
        mBorderView.setBackgroundResource(isCheering ? R.drawable.bg_ip_dark : R.drawable.bg_ip_light);
    }

    /**
     * -1 is stored but leaves the current image unchanged.
     */
    public void setIpView(int resId) {
        mIpResourceId = resId;
        if (mIpResourceId == -1) {
            return;
        }

        mIpView.setBackgroundResource(mIpResourceId);
    }

    public CheeringIpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CheeringIpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
}
