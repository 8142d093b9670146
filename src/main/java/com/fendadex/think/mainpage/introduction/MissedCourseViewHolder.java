/*
 * Binds one missed-course entry: createView inflates the item layout and caches its views, and
 * bind must follow it to fill the cover, chapter name, missed time and an action button whose
 * label and tint depend on the missed-lesson status. Button taps go through dispatchClick as
 * MISSING events carrying the bound bean.
 */
package com.fendadex.think.mainpage.introduction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.bean.MissCourseBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MissedCourseViewHolder extends BaseCourseViewHolder<MissCourseBean> {

    private View itemView;
    ImageView coverImage;
    TextView titleText;
    TextView timeText;
    TextView actionButton;
    private MissCourseBean course;

    public MissedCourseViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    private Drawable tintBackground(Drawable btnEnableBg, int color) {
        // Applies a MULTIPLY tint to the passed drawable; the caller mutates it first so other
        // views sharing that drawable keep their colour.
        btnEnableBg.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return btnEnableBg;
    }

    @SensorsDataInstrumented
    private void onActionClick(View v) {
        // Reports the button as the view and the fixed position 1, with the bean from the latest
        // bind.
        dispatchClick(actionButton, CourseAdapterType.MISSING, course, 1);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View createView() {
        itemView = inflateItem(R.layout.item_lessons);
        coverImage = itemView.findViewById(R.id.iv_cover);
        titleText = itemView.findViewById(R.id.tv_title);
        timeText = itemView.findViewById(R.id.tv_time);
        actionButton = itemView.findViewById(R.id.btn_action);

        return itemView;
    }

    @Override
    public void bind(MissCourseBean bean) {
        this.course = bean;
        Glide.with(coverImage).load(course.getCoverUrl()).into(coverImage);
        titleText.setText(course.getChapterName());
        timeText.setText(String.format("缺课时间：%s", course.getStartTime()));

        // Resetting to the yellow drawable on every bind drops any blue tint a previous status 3
        // bind left; statuses outside 0 to 3 keep this background and whatever text the button
        // already had.
        actionButton.setBackgroundResource(R.drawable.btn_yellow_little);
        switch (course.getMissedLessonStatus()) {
            case 0:
                actionButton.setText("预约补课");
                break;
            case 1:
                actionButton.setText("等待排课");
                break;
            case 2:
                actionButton.setText("开始学习");
                break;
            case 3:
                actionButton.setText("在学一次");
                Drawable btnEnableBg = actionButton.getBackground().mutate();
                btnEnableBg = tintBackground(btnEnableBg, Color.BLUE);
                actionButton.setBackground(btnEnableBg);
                break;
        }
        actionButton.setOnClickListener(this::onActionClick);
    }
}
