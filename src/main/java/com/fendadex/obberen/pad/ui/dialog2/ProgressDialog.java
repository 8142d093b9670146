/*
 * Shows a non-cancelable loading dialog whose bar steps through a fixed list of percentages on a
 * timer, not from any progress input. afterShow resets the state and posts ProgressTicker, which
 * shows one step per run and reposts itself until the list is used up. After that the user may
 * cancel or tap the bar to close. dismiss removes pending ticks and shows the finished state
 * before closing.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.view.TBProgressView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class ProgressDialog extends CommonDialog {

    private TextView statusText;
    private TBProgressView progressView;
    private ProgressTicker ticker;
    /**
     * Spread evenly over the steps: 1500 / 11 gives a delay of 136 ms between ticks, using integer
     * division.
     */
    private int durationMs = 1500;
    private int progressIndex = 0;
    /**
     * True until afterShow starts a run and again once dismiss is called; while it is true the
     * ticker does nothing.
     */
    private boolean finished = true;
    /**
     * The percentages shown in turn; the last one must be 100 for the bar to end full.
     */
    private List<Integer> steps = new ArrayList<Integer>() {{
        add(2);
        add(15);
        add(23);
        add(46);
        add(55);
        add(62);
        add(76);
        add(87);
        add(93);
        add(99);
        add(100);
    }};
    /**
     * Created with the dialog, so it posts to the looper of the thread that constructed it.
     */
    private final ProgressHandler handler = new ProgressHandler();

    public ProgressDialog(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @Override
    protected void afterInit() {
        ticker = new ProgressTicker();
    }

    @Override
    protected void afterShow() {
        finished = false;
        progressIndex = 0;
        statusText.setText("加载中...");
        progressView.setProgress(0);
        // Posts the first tick at once; later ticks repost themselves.
        handler.post(ticker);
    }

    @Override
    public void dismiss() {
        // Passing null removes every pending tick before the final state is shown, so no later
        // tick can change the text after closing.
        handler.removeCallbacksAndMessages(null);
        finished = true;
        statusText.setText("加载完成");
        progressView.setProgress(100);
        super.dismiss();
    }

    @Override
    protected View initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        statusText = (TextView) v.findViewById(R.id.tv_tb_progress);
        progressView = (TBProgressView) v.findViewById(R.id.pb_tb_progress);
        return v;
    }

    @Override
    protected void setMore(BaseDialog dialog) {
        setAnimStyle(com.fendadex.common.dialog.BaseDialog.AnimStyle.DEFAULT);
        // Cancel stays off until the ticker has shown every step.
        setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Removes the dimmed backdrop behind the dialog window.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    class ProgressTicker implements Runnable {
        @Override
        public void run() {
            if (progressIndex < steps.size() && !finished) {
                progressView.setClickable(false);
                setCancelable(false);
                statusText.setText("加载中..." + steps.get(progressIndex) + "%");
                progressView.setProgress(steps.get(progressIndex));
                // The next tick is scheduled before the index advances; the run that finds the
                // index past the last step enables closing and posts nothing more.
                handler.postDelayed(ProgressTicker.this, durationMs / steps.size());
                progressIndex++;
            } else if (progressIndex >= steps.size()) {
                progressView.setClickable(true);
                progressView.setOnClickListener(v -> {
                    ProgressDialog.this.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                setCancelable(true);
            }
        }
    }

    static class ProgressHandler extends Handler {
    }
}
