/*
 * Builds one star rating row per course dimension inside a given LinearLayout and forwards every
 * rating change to a single listener. bindDimensions creates the rows and registers each one by
 * dimension id in dimensionViews.
 */
package com.fendadex.obberen.pad.ui.dialog2.score;

import android.widget.LinearLayout;

import com.fendadex.obberen.pad.bean.CourseDimensionBean;

import java.util.List;

/**
 * 星星评价面板的封装
 */
public class DimensionRatingAdapter extends CourseScoreDialog.DimensionPanel<CourseDimensionBean> {

    private OnDimensionRatingListener listener;

    /**
     * Shared by every row; the listener is read when a rating changes, so setListener may be
     * called after binding.
     */
    private AppraiseDimensionView.RatingChangeListener ratingChangeListener = new AppraiseDimensionView.RatingChangeListener() {
        @Override
        public void onRatingChange(AppraiseDimensionView view, String dimensionId, int rate) {
            if (listener != null) {
                listener.onRatingChanged(dimensionId, rate);
            }
        }
    };

    public DimensionRatingAdapter(LinearLayout layout) {
        super(layout);
    }


    private AppraiseDimensionView addDimensionView(String title, int upperBound, int rate, String[] tips) {
        AppraiseDimensionView view = new AppraiseDimensionView(getLayout().getContext());
        view.setItemData(title, upperBound, rate, tips);
        view.setOnRatingChangeListener(ratingChangeListener);
        getLayout().addView(view);
        return view;
    }

    /**
     * Each call appends rows without clearing the layout first.
     */
    public void bindDimensions(CourseDimensionBean bean, boolean showTips) {
        for (CourseDimensionBean.ConfigBean config : bean.getConfig()) {
            List<CourseDimensionBean.ConfigBean.StarConfigBean> starConfig = config.getStarConfig();
            String[] strings = new String[starConfig.size()];
            int index = 0;
            for (CourseDimensionBean.ConfigBean.StarConfigBean sub : starConfig) {
                strings[index] = sub.getDesc();
                index++;
            }
            // For a dimension with five star descriptions and getStar 0, the row gets upper bound
            // 5, starts at 5 stars and uses the five descriptions as tips. A repeated id replaces
            // the map entry, but its earlier row stays in the layout.
            dimensionViews.put(config.getId(), addDimensionView(config.getName(),
                    starConfig.size(), config.getGetStar() == 0 ? 5 : config.getGetStar(), strings));

        }
    }

    public void setListener(OnDimensionRatingListener listener) {
        this.listener = listener;
    }

    public interface OnDimensionRatingListener {
        void onRatingChanged(String dimensionId, int rate);
    }
}
