/*
 * Shows a non-dimmed, non-cancelable loading dialog whose progress bar and text advance on a timed
 * schedule instead of real progress. Showing the dialog calls clearState, which resets the
 * counters, records the start time and posts ProgressRunnable; each tick reads the elapsed time,
 * raises autoProgress and reposts itself every 200 ms until it reaches 99. setComplete jumps to
 * 100 and dismiss cancels pending ticks, so both end the loop.
 */
package com.hm.kids.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.hm.kids.R;
import com.hm.kids.utils.HmLog;
import com.fendadex.obberen.pad.ui.view.TBProgressView;
import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;

public class HmProgressDialog extends CommonDialog{

    private LottieAnimationView mLottieView;

    private final static String TAG = "HmProgressDialog";

    /**
     * Fake percentage shown in the text and bar; ticks never raise it above 99, and only
     * setComplete sets 100.
     */
    private int autoProgress = 0;
    /**
     * Wall-clock time in milliseconds at the last clearState, from which each tick measures
     * elapsed time.
     */
    private long startDx = 0L;

    private TextView mTvProgress;
    private TBProgressView pbProgress;
    /**
     * When true, a tick that still runs exits without updating views or reposting.
     */
    private boolean mDismiss = true;

    public HmProgressDialog(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    protected void setMore(BaseDialog dialog) {
        setAnimStyle(com.fendadex.common.dialog.BaseDialog.AnimStyle.FADE);
        setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    protected View initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.hm_dialog_progress, null);
        mLottieView = inflate.findViewById(R.id.lot_view);
        mTvProgress = inflate.findViewById(R.id.tv_hm_progress);
        pbProgress = inflate.findViewById(R.id.pb_hm_progress);
        return inflate;
    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected void afterShow() {
        clearState();
    }

    public void clearState() {
        setCancelable(false);
        mDismiss = false;
        autoProgress = 0;
        startDx = System.currentTimeMillis();
        if (mTvProgress != null) mTvProgress.setText("加载中...");
        if (pbProgress != null) pbProgress.setProgress(0);
        // Starts the tick chain at once; later ticks repost themselves from run.
        if (mHandler != null && mRunnable != null) {
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void dismiss() {
        // Drops any queued tick before the final text is set, so a late tick cannot overwrite the
        // completed state.
        mHandler.removeCallbacksAndMessages(null);
        mDismiss = true;
        mTvProgress.setText("加载完成...100%");
        pbProgress.setProgress(100);
        if (mLottieView != null) {
            mLottieView.clearAnimation();
        }
        super.dismiss();
    }

    /**
     * 设置完成
     */
    public void setComplete() {
        // Setting 100 makes the next tick return early without reposting, which stops the loop.
        autoProgress = 100;
        if (mTvProgress != null && pbProgress != null) {
            mTvProgress.setText("加载完成...100%");
            pbProgress.setProgress(100);
        }
    }

    /**
     * Created with the dialog, so ticks run on the looper of the constructing thread.
     */
    private final ProgressHandler mHandler = new ProgressHandler();
    private ProgressRunnable mRunnable = new ProgressRunnable();

    static class ProgressHandler extends Handler { }

    class ProgressRunnable implements Runnable {
        @Override
        public void run() {

            if (autoProgress >= 100) return;

            if (mDismiss) return;

            final long currentTimeMillis = System.currentTimeMillis();
            long asDX = currentTimeMillis - startDx;
            HmLog.i(TAG, "run: " + asDX);
            String pText;
            // First three seconds: +6 per tick, capped at 81; from 0 the 14th tick gives 84,
            // clamped to 81.
            if (asDX <= 3000) {
                autoProgress += 6;
                if (autoProgress > 81) autoProgress = 81;
                pText = String.format("加载中...%d%%", autoProgress);
            } else if (asDX < 3200){
                autoProgress = 81;
                pText = String.format("加载中...%d%%", autoProgress);
            } else if (asDX < 5200){
                pText = "我们很快就见面啦" + autoProgress + "%";
            } else {
                if (autoProgress < 99) {
                    autoProgress += 1;
                } else {
                    autoProgress = 99;
                }
                pText = "即将抵达..." + autoProgress + "%";
            }

            HmLog.i(TAG, "run: " + autoProgress);
            HmLog.i(TAG, "run: " + pText);

            mTvProgress.setText(pText);
            pbProgress.setProgress(autoProgress);
            // At 99 the chain stops reposting and the dialog waits for setComplete or dismiss.
            if (autoProgress < 99) {
                mHandler.postDelayed(this, 200);
            }
        }
    }
}
