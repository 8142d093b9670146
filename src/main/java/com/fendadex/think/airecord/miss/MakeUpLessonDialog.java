/*
 * Confirmation dialog for booking a make-up lesson. The constructor lays out the content, fills
 * four text lines from a MakeUpMissLessonTypeBean and wires the confirm and cancel buttons.
 * Confirm dismisses and then forwards the click to the caller's listener; cancel only dismisses.
 */
package com.fendadex.think.airecord.miss;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.bean.MakeUpMissLessonTypeBean;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MakeUpLessonDialog extends DialogDrawables.LeediDialogBuilder<MakeUpLessonDialog> implements View.OnClickListener {
    /**
     * Must be non-null, because confirm calls it without a check.
     */
    private final View.OnClickListener clickListener;

    TextView titleView;
    TextView typeView;
    TextView lessonView;
    TextView timeView;
    TextView sureView;
    TextView cancelView;

    public MakeUpLessonDialog(FragmentActivity context, MakeUpMissLessonTypeBean bean, View.OnClickListener listener) {
        super(context);
        clickListener = listener;
        setContentLayout(R.layout.dialog_ensure_make_up_lesson);
        setCancelable(true);
        titleView = findViewById(R.id.tv_title);
        typeView = findViewById(R.id.tv_type);
        lessonView = findViewById(R.id.tv_lesson);
        timeView = findViewById(R.id.tv_time);
        sureView = findViewById(R.id.btn_sure);
        cancelView = findViewById(R.id.tv_cancel);

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // The title embeds the lesson's hour count and the type line is fixed; the lesson and time
        // lines come from the chapter name and start time.
        titleView.setText("课程开放划扣" + bean.getHourCount() + "个正课课时！");
        typeView.setText(String.format("补课方式：%s","互动AI课"));
        lessonView.setText(String.format("补课课程：《%s》", bean.getChapterName()));
        timeView.setText(String.format("缺课时间：%s",bean.getStartTime()));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Dismissing before the listener runs lets the listener open new UI without this dialog
        // still on top.
        if (id == R.id.btn_sure) {
            dismiss();
            clickListener.onClick(v);
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
