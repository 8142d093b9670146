/*
 * Shows a medal report screen. The intent carries campId and recordCid, and initData asks
 * AIReportViewModel to load the report while observing its LiveData. An event keyed 5 inflates
 * either an empty-state stub or a list stub. When the list is inflated, its summary views are
 * looked up inside it, filled with highlighted totals, and the chapter grid is filled by
 * ChapterGridAdapter. A back icon is added straight onto the window's decor view and finishes the
 * activity.
 */
package com.fendadex.think.airecord.medal;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.airecord.AIReportViewModel;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.bean.ReportMedalDataBean;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

@Route(path = "/airecord/medalreport")
public class MedalReportActivity extends CommonActivity {

    /**
     * These five views stay null until the list stub is inflated; only bindViews sets them.
     */
    private TextView operationTotalView;
    private TextView studyTotalView;
    private TextView starTotalView;
    private TextView studyTimeTotalView;
    private GridLayout medalGrid;
    /**
     * A ViewStub can be inflated only once, because inflating removes it from its parent.
     */
    private ViewStub emptyStub;
    private ViewStub listStub;
    private View contentView;

    /**
     * Builds the launch intent from the application context; initData reads both extras back with
     * -1 as the default.
     */
    public static Intent createIntent(int campId, int recordCid) {
        Intent intent = new Intent(Utils.getApp(), MedalReportActivity.class);
        intent.putExtra("campId", campId);
        intent.putExtra("recordCid", recordCid);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medal_report;
    }

    @Override
    protected void initData() {
        int campId = getIntent().getIntExtra("campId", -1);
        int recordCid = getIntent().getIntExtra("recordCid", -1);
        AIReportViewModel mViewModel = new BaseViewModelProvider(this).get(AIReportViewModel.class);
        // The observer is bound to this activity's lifecycle, so results stop arriving once it is
        // destroyed.
        mViewModel.getLiveData().observe(this, this::onReportData);
        mViewModel.loadMedalReport(campId, recordCid);
    }

    private void onReportData(LiveDataKey key) {
        // Only events with key 5 are handled; any other key is ignored.
        if (key.getKey() == 5) {
            // Colour 0 is fully transparent, which clears the container's background.
            contentView.setBackgroundColor(0);
            // The cast assumes a key-5 value is a ReportMedalDataBean; anything else throws
            // ClassCastException.
            ReportMedalDataBean bean = (ReportMedalDataBean) key.getValue();
            int finish = bean.getStudyTotal();
            // A study total of exactly zero shows the empty state; any other value, negative
            // included, shows the list.
            if (bean.getStudyTotal() == 0) {
                emptyStub.inflate();
            } else {
                View view = listStub.inflate();
                // bindViews must come before bindSummary, which writes through the fields
                // bindViews sets.
                bindViews(view);
                bindSummary(bean, finish);
            }
        }
    }

    @Override
    protected void initView() {
        contentView = findViewById(R.id.fl_content_modal);
        emptyStub = findViewById(R.id.view_stub_modal_empty);
        listStub = findViewById(R.id.view_stub_modal_list);
        Window window = getWindow();
        // The decor view is a FrameLayout, so the back icon is laid over the whole content, 30
        // pixels from the top and left edges.
        FrameLayout layout = (FrameLayout) window.getDecorView();
        ImageView iconBack = new ImageView(this);
        iconBack.setImageResource(R.drawable.ic_back);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = 30;
        lp.leftMargin = 30;
        iconBack.setLayoutParams(lp);
        layout.addView(iconBack);
        iconBack.setOnClickListener(this::onBackClick);
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void bindViews(View view) {
        operationTotalView = view.findViewById(R.id.tv_operation_total_course);
        studyTotalView = view.findViewById(R.id.tv_study_total_course);
        starTotalView = view.findViewById(R.id.tv_star_total_course);
        studyTimeTotalView = view.findViewById(R.id.tv_study_time_total_course);
        medalGrid = view.findViewById(R.id.gl_item_medal);
    }

    private void bindSummary(ReportMedalDataBean bean, int finish) {
        // null2Length0 turns a null total into an empty string before it is formatted.
        String focus_txt = StringUtils.getString(R.string.report_look_total, StringUtils.null2Length0(bean.getReadTotal()));
        operationTotalView.setText(buildHighlightText(focus_txt));

        String study_txt = StringUtils.getString(R.string.report_study_total, String.valueOf(finish));
        studyTotalView.setText(buildHighlightText(study_txt));

        String star_txt = StringUtils.getString(R.string.report_star_total, StringUtils.null2Length0(bean.getStarTotal()));
        starTotalView.setText(buildHighlightText(star_txt));

        String time = StringUtils.null2Length0(bean.getLearningTimeTotal());
        String time_total = StringUtils.getString(R.string.report_study_time_total, time);
        // The study time line is set as plain text, without the highlight span.
        studyTimeTotalView.setText(time_total);

        List<ReportMedalDataBean.ChapterListBean> chapterList = bean.getChapterList();
        // The grid is set up only when chapters exist, laid out in 8 columns; with an empty or
        // null list it is left untouched.
        if (chapterList != null && chapterList.size() > 0) {
            medalGrid.setGridColumns(8);
            ChapterGridAdapter adapter = new ChapterGridAdapter(chapterList);
            medalGrid.setAdapter(adapter);
        }
    }

    /**
     * Colours and enlarges everything before the first newline, e.g. "12\nviewed" gets a
     * highlighted, 50-pixel "12". The text must contain a newline: otherwise indexOf gives -1 and
     * setSpan rejects the range.
     */
    private SpannableStringBuilder buildHighlightText(String focus_txt) {
        SpannableStringBuilder builder = new SpannableStringBuilder(focus_txt);
        ForegroundColorSpan fSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAssistCourseDecorate));
        // false means the size of 50 is in pixels, not dip.
        AbsoluteSizeSpan aSpan = new AbsoluteSizeSpan(50, false);
        builder.setSpan(fSpan, 0, focus_txt.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 前面数量改成强调色
        builder.setSpan(aSpan, 0, focus_txt.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 前面数量加大字体
        return builder;
    }

    /**
     * {@link com.fendadex.common.widget.grid.GridLayout}数据Adapter
     */
    protected class ChapterGridAdapter extends GridAdapter {
        private List<ReportMedalDataBean.ChapterListBean> chapters;

        ChapterGridAdapter(List<ReportMedalDataBean.ChapterListBean> chapters) {
            this.chapters = chapters;
        }

        /**
         * Inflates a fresh item view on every call, with no reuse. The index label shows pos + 1,
         * so the first chapter reads "1". A null entry leaves the item with its layout defaults.
         * The time view is hidden when the study time is null or empty.
         */
        @Override
        public View getView(int pos, ViewGroup viewGroup) {
            View view = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.item_medal_report, viewGroup, false);
            TextView title = view.findViewById(R.id.tv_title_medal);
            TextView time = view.findViewById(R.id.tv_time_medal);
            TextView index = view.findViewById(R.id.tv_index_medal);
            ReportMedalDataBean.ChapterListBean data = chapters.get(pos);
            if (data != null) {
                title.setText(StringUtils.null2Length0(data.getChapterName()));
                index.setText(String.valueOf(pos + 1));
                time.setText(StringUtils.null2Length0(data.getStudyTime()));
                time.setVisibility(TextUtils.isEmpty(data.getStudyTime()) ? View.GONE : View.VISIBLE);
            }
            return view;
        }

        @Override
        public int getCount() {
            // A null chapter list counts as zero items.
            return chapters != null ? chapters.size() : 0;
        }
    }
}
