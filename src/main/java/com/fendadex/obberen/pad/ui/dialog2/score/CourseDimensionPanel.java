/*
 * Builds the three or four course rating rows inside a given layout and forwards each user rating
 * change to a single ScoreChangeListener. Rows are keyed 0 to 3 in the inherited dimensionViews,
 * so getScores returns them in that order. The fourth row exists only when the panel is built with
 * withService. setRatings later fills the rows from a fetched LiveScoreInfoBean, or gives each row
 * five stars when nothing has been rated yet.
 */
package com.fendadex.obberen.pad.ui.dialog2.score;

import android.widget.LinearLayout;

import com.fendadex.obberen.pad.bean.LiveScoreInfoBean;

public class CourseDimensionPanel extends CourseScoreDialog.DimensionPanel<LiveScoreInfoBean> {

    private ScoreChangeListener listener;

    private String[] levelLabels = {"非常不满意", "不满意", "一般", "满意", "非常满意"};
    private String[] levelLabelsCourse = {"非常不满意", "不满意", "一般", "满意", "非常满意"};

    private final boolean withService;

    public CourseDimensionPanel(LinearLayout layout, boolean withService) {
        super(layout);
        this.withService = withService;

        // The keys fix the order of getScores and the list positions the dialog reads when
        // submitting.
        dimensionViews.put(0, createDimension("教学质量", 5, levelLabels));
        dimensionViews.put(1, createDimension("课堂气氛", 5, levelLabels));
        if (withService) {
            dimensionViews.put(2, createDimension("课件内容", 5, levelLabelsCourse));
            dimensionViews.put(3, createDimension("服务评价", 5, levelLabels));
        } else {
            dimensionViews.put(2, createDimension("课件内容", 5, levelLabelsCourse));
        }
    }

    private AppraiseDimensionView.RatingChangeListener dimensionListener = new AppraiseDimensionView.RatingChangeListener() {
        @Override
        public void onRatingChange(AppraiseDimensionView dimensionView, String title, int rating) {
            // Drops the row view and passes only its title and rating upward; nothing is forwarded
            // until setListener has been called.
            if (listener != null) listener.onScoreChanged(title, rating);
        }
    };

    private AppraiseDimensionView createDimension(String title, int numStars, String[] levelStrArr) {
        AppraiseDimensionView view = new AppraiseDimensionView(getLayout().getContext());
        // The star count comes from the label count and the starting rating from numStars, so five
        // labels and 5 give five stars, all filled.
        view.setItemData(title, levelStrArr.length, numStars, levelStrArr);
        view.setOnRatingChangeListener(dimensionListener);
        getLayout().addView(view);
        return view;
    }

    // 教学质量，课堂气氛，课程难度，服务评价
    public void setRatings(LiveScoreInfoBean bean, boolean noEvaluation) {
        // Nothing to fill if no rows were created.
        if (dimensionViews.size() == 0) return;
        AppraiseDimensionView item0 = dimensionViews.get(0);
        item0.setRating(noEvaluation ? 5 : bean.getEvaluateQuality());

        AppraiseDimensionView item1 = dimensionViews.get(1);
        item1.setRating(noEvaluation ? 5 : bean.getEvaluateClass());

        if (withService) {
            AppraiseDimensionView item2 = dimensionViews.get(2);
            // Row 2 takes the chapter difficulty value and row 3 the service value; without the
            // service row, only row 2 is filled from the difficulty.
            item2.setRating(noEvaluation ? 5 : bean.getChapterDifficulty());
            AppraiseDimensionView item3 = dimensionViews.get(3);
            item3.setRating(noEvaluation ? 5 : bean.getEvaluateServe());
        } else {
            AppraiseDimensionView item2 = dimensionViews.get(2);
            item2.setRating(!noEvaluation ? bean.getChapterDifficulty() : 5);
        }
    }

    public void setListener(ScoreChangeListener listener) {
        this.listener = listener;
    }

    public interface ScoreChangeListener {
        void onScoreChanged(String title, int rating);
    }
}
