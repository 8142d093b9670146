/*
 * Shows one rated dimension of a course as a title, a star bar and a level label, and keeps the
 * whole-star rating in mRating. A parent calls setItemData to fill in the title, star count,
 * labels and starting rating. Every later change of the bar runs the single change listener
 * installed in initialize. That listener clamps anything under one star up to one, maps the rating
 * to a label and reports user changes through RatingChangeListener. getScore snapshots the title,
 * the label text currently shown and the stored rating.
 */
package com.fendadex.obberen.pad.ui.dialog2.score;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendadex.obberen.pad.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AppraiseDimensionView extends FrameLayout {

    private TextView mTvTitle;

    private RatingChangeListener mListener;
    private String mTitle;

    private RatingBar mRatingBar;

    private TextView mTvLv;

    private String[] mLvStrArr;

    /**
     * Whole-star rating last accepted from the bar; it stays 0 until the bar first reports a
     * rating of one or more, because it is only assigned in the branch where the rating is at
     * least one.
     */
    private int mRating;

    public AppraiseDimensionView(@NonNull Context context) {
        this(context, null);
    }

    public AppraiseDimensionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppraiseDimensionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        View root = inflate(context, R.layout.item_appraise_dimensionality, this);

        mTvTitle = root.findViewById(R.id.tv_titleDifficulty);
        mRatingBar = root.findViewById(R.id.rating_Difficulty);
        mTvLv = root.findViewById(R.id.tv_DifficultyLv);

        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @SensorsDataInstrumented
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A bar cleared below one star is pushed back to one. The listener is told the
                // stored mRating rather than the rejected value, whether or not the user made the
                // change.
                if (rating < 1) {
                    // at least one star is required
                    mRatingBar.setRating(1);
                    if (mListener != null) {
                        mListener.onRatingChange(AppraiseDimensionView.this, mTitle != null ? mTitle : "", mRating);
                    }
                } else {
                    // Casting drops any fraction, so 3.5 becomes 3, which selects the label at
                    // index 2.
                    mRating = (int) rating;
                    if (mLvStrArr != null) {
                        mTvLv.setText(mLvStrArr[mRating - 1]);
                    }
                    // Changes made in code, such as through setRating or setItemData, update the
                    // label but are not reported to the listener.
                    if (fromUser) {
                        if (mListener != null) {
                            mListener.onRatingChange(AppraiseDimensionView.this, mTitle!=null ? mTitle: "", mRating);
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick (ratingBar);
            }
        });
    }

    public int getNumStars() {
       return mRatingBar.getNumStars();
    }

    public int getRating() {
        return mRating;
    }

    /**
     * levelText is read from the label view, so it is whatever the last accepted rating put there.
     * title may be null if setItemData was never called.
     */
    public Score getScore() {
        return new Score(mTitle, mTvLv.getText().toString(), mRating);
    }

    public void setItemData(String title, int numStars, int rating, String[] levelStrArr) {
        // The labels and title are stored before the bar is changed, because setRating fires the
        // change callback, which reads them to fill the label and the reported title.
        this.mLvStrArr = levelStrArr;
        this.mTitle = title;
        mTvTitle.setText(title + "：");
        mRatingBar.setNumStars(numStars);
        mRatingBar.setRating(rating);
    }

    public void setOnRatingChangeListener(RatingChangeListener listener) {
        this.mListener = listener;
    }

    public void setRating(int rating) {
        mRatingBar.setRating(rating);
    }

    public interface RatingChangeListener {
        void onRatingChange(AppraiseDimensionView dimensionView, String title, int rating);
    }

    public static class Score {
        public String title;
        public String levelText;
        public int rating;

        public Score(String title, String levelText, int rating) {
            this.title = title;
            this.levelText = levelText;
            this.rating = rating;
        }
    }

}
