/*
 * Shows trial-lesson information in a report. A detail card and a tips card are both inflated up
 * front, and one of them is attached to a container only when updateDemoInfo decides it is needed.
 * The detail card gets a cover image, a start time and two HTML texts, each with an
 * expand/collapse control that is hidden once layout shows the text fits in three lines. Taps on
 * either control go to onClick, which switches between three lines and unlimited lines by
 * comparing the current label with the collapse string.
 */
package com.fendadex.think.evaluation.grade;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DemoInfoHolder implements View.OnClickListener {
    private Context context;
    private final View demoTipsView;
    private FrameLayout demoContainer;
    private final View demoInfoView;
    private TextView reasonText;
    private ImageView showAwayIcon;
    private TextView showAwayText;
    private TextView studyShowAwayText;
    private ImageView studyShowAwayIcon;
    private TextView studyResultText;
    private ImageView coverImage;
    private TextView timeText;

    DemoInfoHolder(View rootView) {
        context = rootView.getContext();

        demoContainer = rootView.findViewById(R.id.fl_stub_demo_info);
        // Inflated with the container for layout params but not attached; showDemoInfo attaches it
        // later.
        demoInfoView = LayoutInflater.from(context).inflate(R.layout.view_stub_rate_report_demo_info, demoContainer, false);
        bindDemoViews(demoInfoView);

        demoTipsView = LayoutInflater.from(context).inflate(R.layout.view_stub_rate_report_demo_info_tips, demoContainer, false);
    }

    /**
     * Adds 0.5 before the cast so the result rounds to the nearest pixel; for example, 7dp at
     * density 1.5 is 10.5 + 0.5, giving 11.
     */
    private int dpToPx(float dp) {
        float density = Utils.getApp().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void hideAwayButtonIfShort(final TextView textView, TextView awayText, ImageView imageView) {
        final ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();
        // Waits for the pre-draw pass so the view has a measured width, then removes itself so the
        // check runs once.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                textView.getViewTreeObserver().removeOnPreDrawListener(this);
                TextPaint paint = textView.getPaint();
                // Measures the full text at the content width (clamped at 0), regardless of
                // maxLines. Three lines or fewer means expanding would change nothing, so the
                // toggle is made INVISIBLE, which keeps its space in the layout.
                StaticLayout staticLayout = new StaticLayout(textView.getText(), paint,
                        (textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight()) < 0 ? 0 : (textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight()),
                        Layout.Alignment.ALIGN_CENTER, 0f, 1f, false);
                if (staticLayout.getLineCount() <= 3) {
                    awayText.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.INVISIBLE);
                }
                // Returning false cancels this draw pass.
                return false;
            }
        });
    }

    private void bindDemoViews(View demoInfoView) {
        coverImage = demoInfoView.findViewById(R.id.iv_content_rate_report);
        timeText = demoInfoView.findViewById(R.id.tv_content_time_rate);
        showAwayText = demoInfoView.findViewById(R.id.tv_show_away_rate);
        showAwayIcon = demoInfoView.findViewById(R.id.iv_show_away_rate);
        reasonText = demoInfoView.findViewById(R.id.tv_why_rate);
        studyShowAwayText = demoInfoView.findViewById(R.id.tv_study_show_away_rate);
        studyShowAwayIcon = demoInfoView.findViewById(R.id.iv_study_show_away_rate);
        studyResultText = demoInfoView.findViewById(R.id.tv_study_result_rate);
        showAwayIcon.setOnClickListener(this);
        showAwayText.setOnClickListener(this);
        studyShowAwayText.setOnClickListener(this);
        studyShowAwayIcon.setOnClickListener(this);
        // Starts both arrows rotated by 180 degrees; onClick turns them back and forth from there.
        showAwayIcon.animate().rotationBy(180);
        studyShowAwayIcon.animate().rotationBy(180);
    }

    // 填充试听课信息
    private void fillDemoInfo(ReportDataBean.DemoInfoBean demoInfoBean) {
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                .transform(new RoundedCorners(dpToPx(24)));
        Glide.with(coverImage.getContext()).load(demoInfoBean.getCoverUrl()).apply(requestOptions).into(coverImage);
        // null2Length0 turns a null start time into an empty string, so the formatted text never
        // contains "null".
        timeText.setText(StringUtils.getString(R.string.report_rate_class_time_tips, StringUtils.null2Length0(demoInfoBean.getStartTime())));

        Spanned targetSpanned = Html.fromHtml(demoInfoBean.getTarget());
        reasonText.setText(targetSpanned);
        Spanned contenttxt = Html.fromHtml(demoInfoBean.getContent());
        studyResultText.setText(contenttxt);

        // Must run after the texts are set, since the line count is taken from the text at
        // pre-draw time.
        hideAwayButtonIfShort(reasonText, showAwayText, showAwayIcon);
        hideAwayButtonIfShort(studyResultText, studyShowAwayText, studyShowAwayIcon);
    }

    private void showDemoInfo(ReportDataBean.DemoInfoBean demoInfoBean) {
        // Attaching only when there is no parent lets this run on every update without adding the
        // same view twice, which would throw.
        if (demoInfoView.getParent() == null) {
            demoContainer.addView(demoInfoView);
        }
        fillDemoInfo(demoInfoBean);
        TextView textView = demoInfoView.findViewById(R.id.tv_suggest_tips_lesson_rate);
        textView.setText(StringUtils.getString(R.string.eva_tips_subscribe));
    }

    private void showTips(String msg) {
        if (demoTipsView.getParent() == null) {
            demoContainer.addView(demoTipsView);
        }
        TextView textView = demoTipsView.findViewById(R.id.tv_suggest_tips_rate);
        textView.setText(msg);
    }

    public void updateDemoInfo(final ReportDataBean data) {
        ReportDataBean.DemoInfoBean demoInfoBean = data.getDemoInfo();
        if (demoInfoBean == null) {
            return;
        }

        // 付费用户就隐藏试听信息
        if (demoInfoBean.payStatus == 1) {
            demoInfoView.setVisibility(View.GONE);
            demoTipsView.setVisibility(View.GONE);
        }

        // Only subscribed users who have not attended see anything: a matched lesson shows the
        // detail card, otherwise the tips card is shown; both use the same subscription tip
        // string.
        if (demoInfoBean.subscribeStatus == 1
                && demoInfoBean.attendStatus == 0) {
            if (demoInfoBean.getIsMatching() == 1) {
                showDemoInfo(demoInfoBean);
            } else {
                showTips(StringUtils.getString(R.string.eva_tips_subscribe));
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        String putAway = StringUtils.getString(R.string.common_put_away);
        String showAway = StringUtils.getString(R.string.common_show_away);
        if (v.getId() == R.id.tv_show_away_rate || v.getId() == R.id.iv_show_away_rate) {
            // A label equal to the collapse string means the text is expanded. In that case it
            // collapses to 3 lines, the label becomes the expand string and the arrow turns +180.
            // Otherwise the text expands with no line limit and the arrow turns -180.
            boolean putWay = this.showAwayText.getText().equals(putAway);
            reasonText.setMaxLines(putWay ? 3 : Integer.MAX_VALUE);
            this.showAwayText.setText(putWay ? showAway : putAway);
            showAwayIcon.animate().rotationBy(putWay ? 180 : -180).setDuration(400).start();
        } else if (v.getId() == R.id.tv_study_show_away_rate || v.getId() == R.id.iv_study_show_away_rate) {
            boolean putWay = studyShowAwayText.getText().equals(putAway);
            studyResultText.setMaxLines(putWay ? 3 : Integer.MAX_VALUE);
            studyShowAwayText.setText(putWay ? showAway : putAway);
            studyShowAwayIcon.animate().rotationBy(putWay ? 180 : -180).setDuration(400).start();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
