/*
 * A frame that inflates the second-level issue panel. The panel has a two-column grid of sub-tags,
 * a course line that can be shown, hidden and clicked, and an arrow shifted sideways to point at
 * the center of an outside view. The arrow is placed once, on the first global layout after
 * aligningArrows has supplied that view. setData fills the grid and sets its height from the tag
 * count. resetAllData clears the tag selection and the chosen course; getCourse returns the course
 * last passed to setCourse.
 */
package com.fendadex.think.mainpage.feedback;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.common.widget.recyclerview.GridDividerItemDecoration;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.FeedbackAndSuggestBean;

import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 控制可见性以及处理好点击的问题
 */
public class SecondIssueContentView extends FrameLayout {

    private View mContent;
    private TextView mTvCourseSelected;
    private FeedbackSubTagAdapter mTagAdapter;
    /**
     * Course currently chosen and shown in mTvCourseSelected; null when none is chosen.
     */
    private MyRecyclerViewAdapter.Selectable mCourseData;
    private View.OnClickListener mCourseClickListener;
    private TextView mTvForcoursetitle;

    public SecondIssueContentView(@NonNull Context context) {
        this(context, null);
    }

    public SecondIssueContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondIssueContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * View whose horizontal center the arrow points at; null until aligningArrows is called.
     */
    private View mAlignView;

    private void init() {
        mContent = inflate(getContext(), R.layout.item_feedback_issue_content, this);
        final View arrow = mContent.findViewById(R.id.iv_arr);
        // The listener stays registered across layout passes until an align view is known, then
        // removes itself so the arrow is positioned only once.
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mAlignView != null) {
                    mContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Rect contentVp = new Rect();
                    mAlignView.getGlobalVisibleRect(contentVp);

                    Rect arrowVp = new Rect();
                    arrow.getGlobalVisibleRect(arrowVp);

                    // Offset in screen coordinates that moves the arrow's center onto the align
                    // view's center. For example, an align view spanning 100 to 300 has its center
                    // at 200; an arrow 20 wide whose left edge is at 50 gives 200 - 10 - 50 = 140.
                    int desLeft = (contentVp.left + contentVp.right) / 2 - arrow.getMeasuredWidth() / 2 - arrowVp.left;
                    arrow.setTranslationX(desLeft);
                }
            }
        });
        RecyclerView recyclerView = mContent.findViewById(R.id.rv_list);
        mTagAdapter = new FeedbackSubTagAdapter(getContext());
        recyclerView.setTag(mTagAdapter);
        recyclerView.setAdapter(mTagAdapter);
        // Two columns; setData computes the grid height from this column count.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2,
                GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new GridDividerItemDecoration(AutoSizeUtils.dp2px(getContext(), 10), 0));
        mTvCourseSelected = mContent.findViewById(R.id.tv_forCourse);
        mTvForcoursetitle = mContent.findViewById(R.id.tv_forCourseTitle);
    }

    /**
     * Only stores the target view; the layout listener added in init does the positioning on a
     * later layout pass.
     */
    public void aligningArrows(View alignView) {
        this.mAlignView = alignView;
        if (isInLayout()) {
            mContent.invalidate();
        }
    }

    @Nullable
    public MyRecyclerViewAdapter.Selectable getCourse() {
        return this.mCourseData;
    }

    /**
     * Clears the selected flag of every tag in place, redraws the grid, and empties the course
     * text through setCourse(null).
     */
    public void resetAllData() {

        for (FeedbackAndSuggestBean.Tag t : mTagAdapter.getItems()) {
            t.setSelected(false);
        }
        mTagAdapter.notifyDataSetChanged();
        setCourse(null);
    }

    /**
     * Passing null clears the stored course and shows empty text.
     */
    public void setCourse(MyRecyclerViewAdapter.Selectable mCourseData) {
        this.mCourseData = mCourseData;
        mTvCourseSelected.setText(mCourseData == null ? "" : mCourseData.getSelectString());
    }

    public void setCourseViewVisibility(int visibility) {
        mTvCourseSelected.setVisibility(visibility);
        mTvForcoursetitle.setVisibility(visibility);
    }

    /**
     * The select mode is set before the items, so the adapter has the mode when the new list
     * arrives.
     */
    public void setData(List<FeedbackAndSuggestBean.Tag> tags, int mode) {
        mTagAdapter.setSelectMode(mode);
        mTagAdapter.setItems(tags);
        if (mContent == null || mContent.findViewById(R.id.rv_list) == null) {
            return;
        }
        RecyclerView rv = (RecyclerView) mContent.findViewById(R.id.rv_list);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv.getLayoutParams();
        // A null tag list counts as 0, which gives a grid height of 0.
        int count = tags == null ? 0 : tags.size();
        // 两列排布，每行 48dp
        layoutParams.height = (count / 2 + count % 2) * AutoSizeUtils.dp2px(rv.getContext(), 48);

    }

    public void setOnCheckedChangeListener(@Nullable FeedbackSubTagAdapter.TagSelectListener<FeedbackAndSuggestBean.Tag> listener) {
        mTagAdapter.setTagSelectListener(listener);
    }

    /**
     * The listener is attached to the selected-course text view only, not to the course title.
     */
    public void setOnCourseClickListener(@Nullable OnClickListener courseClickListener) {
        this.mCourseClickListener = courseClickListener;
        this.mTvCourseSelected.setOnClickListener(mCourseClickListener);
    }


}
