/*
 * Wraps a record button with a progress bar and an elapsed-time label driven by a five-minute
 * CountDownTimer. A click only reports intent: onClick asks the listener to start or stop
 * according to mIsRecording. The owner must then call start() or stop(), which set the flag, swap
 * the icon and run or cancel the timer. Each tick turns elapsed time into a percent and an mm:ss
 * label, and when time runs out the listener gets onTimeout.
 */
package com.fendadex.think.homework.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fendadex.think.homework.R;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 录制按钮以及业务UI包装类
 *
 * 顶层是一个 ConstraintLayout
 * 包含
 *   录制按钮点击事件，状态ImageView
 *   录制进度条 ProgressBar
 *   倒计时 TextView
 */
public class RecordButton extends ConstraintLayout implements View.OnClickListener {

    /**
     * 1000 × 60 × 5 gives 300000 ms.
     */
    private static final long TOTAL_TIME = 1000 * 60 * 5; // 总录制时间，默认5分钟
    private static final long INTERVAL = 1000;

    private boolean mIsRecording = false;

    /**
     * Formats elapsed milliseconds as minutes and seconds; init sets it to UTC so no zone offset
     * is added.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
    private final CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME, INTERVAL) {
        @Override
        public void onTick(long millisUntilFinished) {
            long currentRecording = TOTAL_TIME - millisUntilFinished;
            // Elapsed share as a whole percent: with 240000 ms left, elapsed is 60000, and 60000 /
            // 300000 × 100 gives 20, with the label showing 01:00.
            int progress = (int) (new Long(currentRecording).doubleValue() / new Long(TOTAL_TIME).doubleValue() * 100);
            LogUtil.logNativeInfo("RecordButton progress:" + progress);
            updateProgress(progress);
            updateCountDownText(currentRecording);
        }

        @Override
        public void onFinish() {
            // Replaces the time label with the literal text finish before notifying the listener.
            countDownView.setText("finish");
            if (listener != null) {
                listener.onTimeout();
            }
        }
    };

    private TextView countDownView;
    private ProgressBar progressBar;
    private ImageView background;

    private RecordButtonListener listener;

    public RecordButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_record_view, this, true);

        progressBar = inflate.findViewById(R.id.pb_progress);
        background = inflate.findViewById(R.id.bg);
        countDownView = inflate.findViewById(R.id.tv_count_down);

        // Both the icon and the container route their clicks to onClick.
        background.setOnClickListener(this);
        setOnClickListener(this);

        updateBackground();
    }

    private void updateBackground() {
        background.setBackgroundResource(mIsRecording ?
                R.drawable.ic_little_teacher_start_recording :
                R.drawable.ic_little_teacher_start_record);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The flag is not changed here; without a listener, a click does nothing beyond the
        // analytics call.
        if (this.listener != null) {
            if (mIsRecording) {
                this.listener.onRecordStop();
            } else {
                this.listener.onRecordStart();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Resets the flag and cancels the timer without touching the icon, progress or label, and
     * drops the listener.
     */
    public void recycle() {
        LogUtil.logNativeInfo("回收录制按钮资源");
        mIsRecording = false;
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }

        if (this.listener != null) {
            this.listener = null;
        }
    }

    public void setListener(RecordButtonListener listener) {
        this.listener = listener;
    }

    public void start() {
        mIsRecording = true;
        updateBackground();

        // Each call counts down from the full five minutes again.
        countDownTimer.start();
    }

    /**
     * Returns the UI to idle: start icon, bar at 0, and the label hidden until updateCountDownText
     * shows it on the next tick.
     */
    public void stop() {
        mIsRecording = false;

        updateBackground();
        updateProgress(0);
        countDownView.setVisibility(View.GONE);

        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    public void updateCountDownText(long ms) {
        String format = dateFormat.format(ms);
        if (countDownView.getVisibility() != View.VISIBLE) {
            countDownView.setVisibility(View.VISIBLE);
        }
        countDownView.setText(format);
    }

    public void updateProgress(int progress) {
        // Negative values hide the bar; values from 0 to 100 show it, which matches the percent
        // computed in onTick.
        if (progress < 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    /**
     * Callbacks to the owner: start and stop requests from clicks, and onTimeout when the five
     * minutes end.
     */
    public interface RecordButtonListener {

        void onRecordStart();
        void onRecordStop();
        void onTimeout();

    }


    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

}
