/*
 * Fills the topic-report summary views, each looked up once by id under a shared root. bind splits
 * the bean into an expression part and an outline part and skips either one when it is null. The
 * expression part holds operation, star, learn-time and per-behaviour counts; its text lines come
 * from string resources and are coloured after the full-width colon. The outline part sets section
 * titles, then turns each content list into newline-joined text or a stack of weighted label
 * views. addLabels appends children without clearing the container, so binding the same instance
 * twice repeats the labels.
 */
package com.fendadex.think.evaluation.topic;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportTopicDataBean;

import java.util.List;

public class TopicReportViews {
    private final TextView actionTimesView;
    private final TextView starCountView;
    private final TextView learnTimeView;

    private final TextView performanceView;
    private final View bottomLineView;

    private final TextView raiseHandView;
    private final ImageView raiseHandIcon;
    private final ImageView raiseLightIcon;

    private final TextView thinkSeriouslyView;
    private final ImageView thinkSeriouslyIcon;
    private final ImageView thinkLightIcon;

    private final TextView orderlyExpressionView;
    private final ImageView orderlyExpressionIcon;
    private final ImageView expressionLightIcon;

    private final TextView modelTitleView;
    private final TextView modelNameView;
    private final TextView specialTitleView;
    private final TextView specialNameView;

    private final TextView courseTitleView;
    private final TextView studyTitleView;
    private final TextView thinkingTitleView;
    private final TextView thinkingAbilityView;

    private final LinearLayout studyContentLayout;
    private final LinearLayout courseTitleLayout;

    TopicReportViews(View root) {
        actionTimesView = root.findViewById(R.id.tv_action_times_topic);
        starCountView = root.findViewById(R.id.tv_star_count_topic);
        learnTimeView = root.findViewById(R.id.tv_learn_time_topic);

        performanceView = root.findViewById(R.id.tv_performance_topic);
        bottomLineView = root.findViewById(R.id.view_bottom_line_topic);

        raiseHandView = root.findViewById(R.id.tv_raise_hand_topic);
        raiseHandIcon = root.findViewById(R.id.iv_raise_hand_topic);
        raiseLightIcon = root.findViewById(R.id.iv_raise_light_topic);

        thinkSeriouslyView = root.findViewById(R.id.tv_think_seriously_topic);
        thinkSeriouslyIcon = root.findViewById(R.id.iv_think_seriously_topic);
        thinkLightIcon = root.findViewById(R.id.iv_think_light_topic);

        orderlyExpressionView = root.findViewById(R.id.tv_orderly_expression_topic);
        orderlyExpressionIcon = root.findViewById(R.id.iv_orderly_expression_topic);
        expressionLightIcon = root.findViewById(R.id.iv_expression_light_topic);

        modelTitleView = root.findViewById(R.id.tv_model_title_topic);
        modelNameView = root.findViewById(R.id.tv_model_name_topic);
        specialTitleView = root.findViewById(R.id.tv_special_title_topic);
        specialNameView = root.findViewById(R.id.tv_special_name_topic);

        courseTitleView = root.findViewById(R.id.tv_course_title_topic);
        studyTitleView = root.findViewById(R.id.tv_study_title_topic);
        thinkingTitleView = root.findViewById(R.id.tv_thinking_title_topic);
        thinkingAbilityView = root.findViewById(R.id.tv_thinking_ability_topic);

        studyContentLayout = root.findViewById(R.id.ll_study_content_topic);
        courseTitleLayout = root.findViewById(R.id.ll_course_title_topic);
    }

    /**
     * Treats null and empty alike, returning true only when there is at least one element.
     */
    private boolean hasItems(List<?> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Newlines go between elements, with none at the end: ["a","b","c"] gives "a\nb\nc". Callers
     * pass only lists that have passed hasItems.
     */
    private StringBuilder joinLines(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append("\n");
            }
            sb.append(list.get(i));
        }
        return sb;
    }

    /**
     * Colours everything after the first full-width colon. For "X：12" the colon is at index 1, so
     * start is 2 and only "12" is coloured. Without a colon, indexOf gives -1, start becomes 0 and
     * the whole text is coloured. INCLUSIVE_EXCLUSIVE lets text inserted at the start take the
     * colour.
     */
    private SpannableStringBuilder highlightAfterColon(int color, String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        int start = text.indexOf("：") + 1;
        ssb.setSpan(span, start, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Creates one bold, centred TextView per item, using performanceView's context. Margins,
     * padding and text size are raw numbers, not dp conversions.
     */
    private void addLabels(List<String> items, ViewGroup container) {
        for (int i = 0; i < items.size(); i++) {
            TextView lv = new TextView(performanceView.getContext());
            lv.setText(items.get(i));
            // Height is left to the weight. With weight 1 on every label, a vertical container
            // gives each an equal share: three labels get a third each.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );
            llp.gravity = Gravity.CENTER;
            llp.topMargin = 7;
            llp.leftMargin = 3;
            llp.rightMargin = 3;
            llp.weight = 1;
            lv.setLayoutParams(llp);
            lv.setGravity(Gravity.CENTER);
            lv.setTextSize(20);
            lv.getPaint().setFakeBoldText(true);
            lv.setTextColor(ColorUtils.getColor(R.color.colorTopicCourse));
            lv.setPadding(0, 25, 0, 25);
            lv.setBackgroundResource(R.drawable.bg_content_round);
            container.addView(lv);
        }
    }

    private void bindExpression(ReportTopicDataBean.ExpressionBean expressionInfo) {
        int color = ContextCompat.getColor(actionTimesView.getContext(), R.color.colorTopicText);
        int num = expressionInfo.getOperation();
        int startNum = expressionInfo.getScore();
        int raiseNum = expressionInfo.getAnswer();
        int thinkNum = expressionInfo.getThink();
        int expressionNum = expressionInfo.getExpress();
        // All five counts must be positive. If any is zero or negative, the whole performance
        // block is hidden and no text is set: labels, three icon sets and the bottom line. This
        // method has no path that shows these views again.
        if (raiseNum <= 0 || thinkNum <= 0 || expressionNum <= 0 || num <= 0 || startNum <= 0) {
            performanceView.setVisibility(View.GONE);
            bottomLineView.setVisibility(View.GONE);

            actionTimesView.setVisibility(View.GONE);
            starCountView.setVisibility(View.GONE);
            learnTimeView.setVisibility(View.GONE);

            raiseHandView.setVisibility(View.GONE);
            raiseHandIcon.setVisibility(View.GONE);
            raiseLightIcon.setVisibility(View.GONE);

            thinkSeriouslyView.setVisibility(View.GONE);
            thinkSeriouslyIcon.setVisibility(View.GONE);
            thinkLightIcon.setVisibility(View.GONE);

            orderlyExpressionView.setVisibility(View.GONE);
            orderlyExpressionIcon.setVisibility(View.GONE);
            expressionLightIcon.setVisibility(View.GONE);
            return;
        }
        // Numbers are turned into strings before formatting into the resource text, and learnLong
        // is passed as returned.
        String actions = StringUtils.getString(R.string.report_operation, String.valueOf(num));
        actionTimesView.setText(highlightAfterColon(color, actions));
        String stars = StringUtils.getString(R.string.report_stars, String.valueOf(startNum));
        starCountView.setText(highlightAfterColon(color, stars));
        String learnTime = StringUtils.getString(R.string.report_learn_time, expressionInfo.getLearnLong());
        learnTimeView.setText(highlightAfterColon(color, learnTime));
        // The three behaviour counts are plain numbers with no highlight span.
        raiseHandView.setText(String.valueOf(raiseNum));
        thinkSeriouslyView.setText(String.valueOf(thinkNum));
        orderlyExpressionView.setText(String.valueOf(expressionNum));
    }

    /**
     * Titles are set with no null check, so getTitle and getContent must return non-null. Content
     * lists that are null or empty leave their views as they were.
     */
    private void bindOutline(ReportTopicDataBean.OutlineBean outlineBean) {
        ReportTopicDataBean.TitleBean title = outlineBean.getTitle();
        modelTitleView.setText(title.getModuleTitle());
        specialTitleView.setText(title.getSubjectTitle());
        courseTitleView.setText(title.getClassNameTitle());
        studyTitleView.setText(title.getStudyContentTitle());
        thinkingTitleView.setText(title.getThinkAbilityTitle());

        ReportTopicDataBean.ContentBean content = outlineBean.getContent();
        List<String> studyContentList = content.getStudyContentTitle();
        // Study content and class names become stacks of labels, while module, subject and ability
        // lists become multi-line text.
        if (hasItems(studyContentList)) {
            addLabels(studyContentList, studyContentLayout);
        }
        List<String> cn = content.getClassNameTitle();
        if (hasItems(cn)) {
            addLabels(cn, courseTitleLayout);
        }
        List<String> m = content.getModuleTitle();
        if (hasItems(m)) {
            modelNameView.setText(joinLines(m));
        }
        List<String> s = content.getSubjectTitle();
        if (hasItems(s)) {
            specialNameView.setText(joinLines(s));
        }
        List<String> ta = content.getThinkAbilityTitle();
        if (hasItems(ta)) {
            thinkingAbilityView.setText(joinLines(ta));
        }
    }

    /**
     * The two parts are independent; a null part leaves its views unchanged while the other is
     * still bound.
     */
    public void bind(ReportTopicDataBean resultBean) {
        ReportTopicDataBean.ExpressionBean expressionInfo = resultBean.getExpression();
        if (expressionInfo != null) {
            bindExpression(expressionInfo);
        }

        ReportTopicDataBean.OutlineBean outlineBean = resultBean.getOutline();
        if (outlineBean != null) {
            bindOutline(outlineBean);
        }
    }
}
