/*
 * Toggles two expandable text sections, each triggered by both its label and its arrow icon. The
 * constructor only looks up views, so clicks reach onClick only once this holder is set as their
 * listener. Whether a section is open is read from its label's text, not kept in a field.
 */
package com.fendadex.think.evaluation.grade;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.think.evaluation.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ShowAwayHolder implements View.OnClickListener {
    private TextView showAwayText;
    private ImageView showAwayIcon;
    private FrameLayout stubDemoInfo;
    private TextView showAwayContent;
    private TextView studyShowAwayText;
    private TextView studyShowAwayContent;
    private ImageView studyShowAwayIcon;

    ShowAwayHolder(View contentView) {
        stubDemoInfo = contentView.findViewById(R.id.fl_stub_demo_info);
        showAwayText = contentView.findViewById(R.id.tv_show_away_rate);
        showAwayIcon = contentView.findViewById(R.id.iv_show_away_rate);
        showAwayContent = contentView.findViewById(R.id.tv_why_rate);
        studyShowAwayText = contentView.findViewById(R.id.tv_study_show_away_rate);
        studyShowAwayContent = contentView.findViewById(R.id.tv_study_result_rate);
        studyShowAwayIcon = contentView.findViewById(R.id.iv_study_show_away_rate);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        String putAway = StringUtils.getString(R.string.common_put_away);
        String showAwayKey = StringUtils.getString(R.string.common_show_away);

        int id = v.getId();
        if (id == R.id.tv_show_away_rate || id == R.id.iv_show_away_rate) {
            // A label reading the put-away string means the section is open. A click then clamps
            // the content to 3 lines, switches the label to the show-away string and turns the
            // icon by 180 degrees. Otherwise it lifts the line limit and turns the icon by -180
            // degrees; both rotations take 400 ms.
            boolean isShowAway = (showAwayText.getText()).equals(putAway);
            showAwayContent.setMaxLines(isShowAway ? 3 : Integer.MAX_VALUE);
            showAwayText.setText(isShowAway ? showAwayKey : putAway);
            showAwayIcon.animate().rotationBy(isShowAway ? 180 : -180).setDuration(400).start();
        } else if (id == R.id.tv_study_show_away_rate || id == R.id.iv_study_show_away_rate) {
            boolean isShowAway = (studyShowAwayText.getText()).equals(putAway);
            studyShowAwayContent.setMaxLines(isShowAway ? 3 : Integer.MAX_VALUE);
            studyShowAwayText.setText(isShowAway ? showAwayKey : putAway);
            studyShowAwayIcon.animate().rotationBy(isShowAway ? 180 : -180).setDuration(400).start();
        }
        // Every click is reported to the tracker after any toggle.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
