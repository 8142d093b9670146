/*
 * Builds a floating elf on top of the CourseFunctionView base: it hides the base's button row and
 * network tip, shows the Lottie view, replays its elf_out animation five seconds after
 * construction and centres it vertically once laid out. A tap calls the listener when the network
 * is connected, otherwise it shows the tip for three seconds; hideElf and showElf toggle only the
 * elf view.
 */
package com.fendadex.think.live.course_function;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.fendadex.obberen.pad.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * AI精灵
 *
 */
public class AIElfCourseFunction extends CourseFunctionView{
    private final LinearLayout content;
    private LottieAnimationView ivElfLottie;
    private LinearLayout flElfNetTips;

    public AIElfCourseFunction(@NonNull Context context, WindowManager windowManager, boolean isLand, ElfActionListener listener) {
        super(context, windowManager, isLand);
        this.flElfNetTips = getFlElfNetTips();
        this.content = (LinearLayout) getmLlBtns();
        // INVISIBLE keeps the tip's layout space, while the button row uses GONE and takes none.
        flElfNetTips.setVisibility(View.INVISIBLE);
        content.setVisibility(View.GONE);
        ivElfLottie = getIvElfLottie();
        ivElfLottie.setVisibility(View.VISIBLE);
        LottieAnimationView lottieAnimationView = new LottieAnimationView(context);
        lottieAnimationView.setAnimation(R.raw.elf_out);
        lottieAnimationView.playAnimation();

        ivElfLottie.postDelayed(() -> {
            if(ivElfLottie!=null){
                ivElfLottie.setAnimation(R.raw.elf_out);
                ivElfLottie.playAnimation();
            }
        },5000);
        // Runs after layout so the measured height is non-zero; centres the view on ScreenUtils.getScreenHeight()/2, e.g.
        // 1200 and a height of 200 give Y 500.
        ivElfLottie.post(() -> {
            int height = ivElfLottie.getMeasuredHeight() / 2;
            setLocationY(ScreenUtils.getScreenHeight() / 2 - height);
        });

        ivElfLottie.setOnClickListener(v -> {
            // With no listener a tap neither acts nor shows the tip, but it is still tracked
            // below.
            if(listener != null){
                if(NetworkUtils.isConnected()){
                    listener.onAction();
                }else {
                    // The visibility check stops repeated offline taps from queuing more hide
                    // callbacks while the tip is showing.
                    if(flElfNetTips.getVisibility() != View.VISIBLE){
                        flElfNetTips.setVisibility(View.VISIBLE);
                        ThreadUtils.runOnUiThreadDelayed(()->flElfNetTips.setVisibility(View.INVISIBLE),3000);
                    }
                }
            }
            // Tracking runs for every tap, whether or not an action or tip followed.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Called on an elf tap, only while the network is connected.
     */
    public interface ElfActionListener{
        void onAction();
    }

    /**
     * GONE removes the elf from layout; showElf restores VISIBLE.
     */
    public void hideElf() {
        if (ivElfLottie != null) {
            ivElfLottie.setVisibility(View.GONE);
        }
    }
    public void showElf() {
        if (ivElfLottie != null) {
            ivElfLottie.setVisibility(View.VISIBLE);
        }
    }
}
