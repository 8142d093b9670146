/*
 * Wraps an inflated loading screen that has a content FrameLayout and a loading overlay with a
 * spinning-earth frame animation and a percent hint. The overlay is driven by showLoading and
 * hiddenLoad, which move the work onto the UI thread. There, startLoading and stopLoading flip
 * loadState, so repeated calls in the same state do nothing. The overlay is shown, the progress
 * animator and frame drawable are started or torn down, and the hint text is rewritten.
 * showLoadingAnim and hiddenLoadingAnim touch no views; they only post show or hide events on the
 * shared EventBus.
 */
package com.fendadex.obberen.pad.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.R;

public class LayaBoxWrapper {

    private Context context;
    private FrameLayout contentLayout;
    private View loadingContent;
    private ImageView earthImage;
    private ImageView percentImage;
    private TextView percentNotice;
    private final ValueAnimator progressAnimator;
    private AnimationDrawable frameAnimation;
    /**
     * 0 means idle and 1 means loading; both private start and stop methods check it first, so a
     * second call in the same state returns at once.
     */
    private int loadState = 0;

    View rootView;

    public LayaBoxWrapper(View rootView) {
        this.rootView = rootView;
        this.context = rootView.getContext();
        this.contentLayout = rootView.findViewById(R.id.laya_content);
        this.loadingContent = rootView.findViewById(R.id.loading_content);
        this.earthImage = rootView.findViewById(R.id.earth_loadiing);
        this.percentImage = rootView.findViewById(R.id.resource_percent);
        this.percentNotice = rootView.findViewById(R.id.resource_percent_notice);

        this.progressAnimator = ValueAnimator.ofInt(0,99);
        this.progressAnimator.setDuration(5);
        this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The resource is used as a String.format pattern that takes the percent text, and
                // the result is parsed as HTML, so the string resource may carry markup.
                final String fmt = LayaBoxWrapper.this.context.getString(R.string.resource_loading_hint);

                String content = String.format(fmt, "50%");
                percentNotice.setText(Html.fromHtml(content));
            }
        });
    }

    private void stopLoading() {
        // Returning while idle makes the 100% hint and teardown run once per loading cycle, even
        // if hiddenLoad is called repeatedly.
        if (loadState == 0) {
            return;
        }
        loadState = 0;

        final String fmt = this.context.getString(R.string.resource_loading_hint);
        String content = String.format(fmt, "100%");
        percentNotice.setText(Html.fromHtml(content));

        loadingContent.setVisibility(View.GONE);
        // The drawable is stopped and dropped, so the next startLoading builds a new one and binds
        // it to earthImage again.
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }
        // The animator is cancelled only while it is running.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
    }

    private void startLoading() {
        if (loadState == 1) {
            return;
        }
        loadState = 1;

        loadingContent.setVisibility(View.VISIBLE);

        this.progressAnimator.start();
        // Frames are built only when no drawable exists, which is the first start or any start
        // after a stop. Each frame lasts 200 ms, so the eight frames loop every 1600 ms.
        if (frameAnimation == null) {
            frameAnimation = new AnimationDrawable();
            frameAnimation.addFrame(this.context.getResources().getDrawable(R.drawable.loading0001), 200);
            frameAnimation.addFrame(this.context.getResources().getDrawable(R.drawable.loading0011), 200);
            frameAnimation.addFrame(this.context.getResources().getDrawable(R.drawable.loading0021), 200);
            frameAnimation.addFrame(this.context.getResources().getDrawable(R.drawable.loading0021), 200);
            frameAnimation.addFrame(this.context.getResources().getDrawable(R.drawable.loading0031), 200);
            frameAnimation.addFrame(this.context.getResources().getDrawable(R.drawable.loading0041), 200);
            frameAnimation.addFrame(this.context.getResources().getDrawable(R.drawable.loading0051), 200);
            frameAnimation.addFrame(this.context.getResources().getDrawable(R.drawable.loading0060), 200);
            earthImage.setImageDrawable(frameAnimation);
        } else {
            // A drawable that already exists is stopped first, so the start below begins again
            // from frame 0.
            frameAnimation.stop();
        }
        // Looping keeps the earth spinning until stopLoading stops it.
        frameAnimation.setOneShot(false);
        frameAnimation.start();
    }

    public static void postHideEvent() {
        // The event key is paired with the class name as the posted data.
        EventBus.getInstance().post("LAYABOXWRAPPER_HIDE_EVENT", "LayaBoxWrapper");
    }

    public static void postShowEvent() {
        EventBus.getInstance().post("LAYABOXWRAPPER_SHOW_EVENT", "LayaBoxWrapper");
    }

    public FrameLayout getLayaContent() {
        return contentLayout;
    }

    public View getView() {
        return rootView;
    }

    @LogTag(tag = "LayaBoxWrapper")
    public void hiddenLoad() {
        // Callers may be on any thread; the view and animator work is handed to the UI thread.
        ThreadUtils.runOnUiThread(() -> LayaBoxWrapper.this.stopLoading());
    }

    @LogTag(tag = "LayaBoxWrapper")
    public void hiddenLoadingAnim() {
        // Unlike hiddenLoad, this leaves the overlay alone and only broadcasts the hide event.
        postHideEvent();
    }

    @LogTag(tag = "LayaBoxWrapper")
    public void showLoading() {
        ThreadUtils.runOnUiThread(() ->  LayaBoxWrapper.this.startLoading());
    }

    @LogTag(tag = "LayaBoxWrapper")
    public void showLoadingAnim() {
        postShowEvent();
    }

}
