/*
 * Shows a full-screen share popup over an activity and dims the activity window to half opacity.
 * The share panel slides in from below over 100 ms. Dismissing slides the panel back down and
 * calls dismiss only when the slide ends, and dismiss restores full opacity. Taps on the backdrop
 * or on cancel close the popup with the animation, and the two share buttons go to
 * SharePopupCallback. The context must be an Activity, because the window lookups cast it.
 */
package com.fendadex.obberen.pad.ui.popwin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.fendadex.obberen.pad.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener{
    private Context context;
    private View shareLayout;
    private SharePopupCallback callback;

    public interface SharePopupCallback{
        void onWeChatShare();
        void onFriendCircleShare();
    }

    public SharePopupWindow(Context context) {
        // initView runs before setContext, so it uses the constructor argument; the field is read
        // only by setWindowAlpha and showWithAnimation.
        super(context);
        initView(context);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, the popup gets no content and shareLayout stays null.
        if (inflater == null) {
            return;
        }
        View view = inflater.inflate(R.layout.pop_share, null);
        shareLayout = view.findViewById(R.id.cl_share_layout);

        //主布局
        view.findViewById(R.id.fl_main_layout).setOnClickListener(this);
        view.findViewById(R.id.tv_we_chat_pop_share).setOnClickListener(this);
        view.findViewById(R.id.tv_friend_circle_pop_share).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_pop_share).setOnClickListener(this);
        setContentView(view);
        // MATCH_PARENT in both directions makes the popup cover the screen, so the backdrop can
        // catch taps anywhere.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    //设置窗口透明度
    private void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, so the content behind the popup dims.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public void showWithAnimation(){
        //设置透明度
        setWindowAlpha(0.5f);
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER,0,0);
        //动画
        TranslateAnimation animation=new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,1,
                Animation.RELATIVE_TO_SELF,0
        );
        // The panel moves from one full panel height below its place up to its place: a 400 px
        // panel starts 400 px lower and rises over 100 ms.
        animation.setDuration(100);
        shareLayout.startAnimation(animation);
    }

    public void dismissWithAnimation() {
        //动画
        TranslateAnimation animation=new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF,1
        );
        // The reverse move, which ends one panel height below its place.
        animation.setDuration(100);
        //动画结束后再调用dismiss
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissing only at the end of the animation keeps the panel visible while it
                // slides out; dismiss then restores the window alpha.
                dismiss();
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        shareLayout.startAnimation(animation);
    }

    public void setCallback(SharePopupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismissal, including those not started by dismissWithAnimation, so the
        // dimming does not outlast the popup.
        setWindowAlpha(1f);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel_pop_share || v.getId() == R.id.fl_main_layout){
            dismissWithAnimation();
        }else if (v.getId() == R.id.tv_we_chat_pop_share ||
                v.getId() == R.id.tv_friend_circle_pop_share){
            if (callback != null) {
                // Friend-circle clicks return early after tracking, and WeChat clicks reach the
                // shared tracking below, so each click is tracked once; with no callback set,
                // share taps only track.
                if (v.getId() == R.id.tv_friend_circle_pop_share) {
                    callback.onFriendCircleShare();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                callback.onWeChatShare();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
