/*
 * Dialog with two tabs that lets the user choose between missed and completed lessons. The
 * constructor inflates the layout, registers this class as the click listener for both tabs and
 * fixes the size. setTabSelected paints the highlight. onClick marks the tapped tab, and if a
 * listener is set it closes the dialog and reports index 0 or 1 through OnTabSelectListener.
 */
package com.fendadex.think.mainpage.introduction;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ColorUtils;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.think.mainpage.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LessonTypeDialog extends ToastDialogBuilder<LessonTypeDialog> implements View.OnClickListener {
    EasyTextView typeMissView;
    EasyTextView typeCompletedView;
    private OnTabSelectListener listener;

    public LessonTypeDialog(FragmentActivity activity) {
        super(activity);
        View inflatedView = LayoutInflater.from(activity).inflate(R.layout.dialog_lesson_type, null);
        typeMissView = (EasyTextView) inflatedView.findViewById(R.id.tv_typeMiss);
        typeCompletedView = (EasyTextView) inflatedView.findViewById(R.id.tv_typeCompleted);
        typeMissView.setOnClickListener(this);
        typeCompletedView.setOnClickListener(this);
        setCustomView2(inflatedView);
        // Size is given in dp and converted to pixels, so the dialog keeps the same physical size
        // on screens of different density.
        setWidth(dpToPx(691));
        setHeight(dpToPx(300));
    }

    public LessonTypeDialog setTabSelected(int position) {
        // Only 0 selects the missed tab; 1 or any other value highlights the completed tab. Both
        // views are repainted on every call, so no stale highlight can remain.
        typeMissView.setViewBackgroundColor(ColorUtils.getColor(position == 0 ? R.color.text_tab_text_selected : R.color.bg_menu));
        typeMissView.setTextColor(position == 0 ? Color.WHITE : ColorUtils.getColor(R.color.text_tab_text_unselected));
        typeCompletedView.setViewBackgroundColor(ColorUtils.getColor(position == 0 ? R.color.bg_menu : R.color.text_tab_text_selected));
        typeCompletedView.setTextColor(position == 0 ? ColorUtils.getColor(R.color.text_tab_text_unselected) : Color.WHITE);
        return this;
    }

    public LessonTypeDialog setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        listener = onTabSelectListener;
        return this;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // The highlight is updated even when no listener is set; in that case the dialog stays
        // open and only the tab color changes.
        if (id == R.id.tv_typeMiss) {
            setTabSelected(0);
            if (listener != null) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closed.
                dismiss();
                listener.onTabSelected(0);
            }
        } else if (id == R.id.tv_typeCompleted) {
            setTabSelected(1);
            if (listener != null) {
                dismiss();
                listener.onTabSelected(1);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
}
