/*
 * Shows a mixed list of course cards, picking each card's holder class from the type stored on its
 * CourseAdapterBean. onCreateViewHolder builds a holder for each view type and wraps it in
 * SViewHolder, which binds a row by passing its item to that holder. BaseCourseViewHolder holders
 * get the shared ActionDispatcher, which forwards an action to the listener registerListener
 * stored for that CourseAdapterType. setDecorationType has to be called before the adapter is
 * attached, because onAttachedToRecyclerView reads it to add a decoration.
 */
package com.fendadex.think.mainpage.introduction;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.CourseAdapterBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;
import com.fendadex.obberen.pad.function.CardItemWidthDecoration;
import com.fendadex.obberen.pad.function.SpacesItemDecoration;

import java.util.HashMap;
import java.util.List;

public class CourseAdapter extends MyRecyclerViewAdapter<CourseAdapterBean> {

    public interface ItemActionListener<T> {
        void onItemAction(View v, CourseAdapterType courseType, final T data, final int position);
    }

    /**
     * Keyed by CourseAdapterType; a second registration for the same type replaces the first.
     */
    private HashMap<Object, ItemActionListener> mListeners = new HashMap<>();
    private final ActionDispatcher mDispatcher = new ActionDispatcher();

    public class ActionDispatcher implements ItemActionListener<CourseAdapterBean> {

        @Override
        public void onItemAction(View v, CourseAdapterType courseType, CourseAdapterBean data, int position) {
            // Actions for types with no registered listener are dropped.
            ItemActionListener listener = mListeners.get(courseType);
            if (listener != null) {
                listener.onItemAction(v, courseType, data, position);
            }
        }
    }

    @Override
    public void setItems(List<CourseAdapterBean> data) {

        // When a decoration is already present, a one-shot layout listener notifies the adapter
        // again after the next layout pass that follows setting the new items below.
        if (getRecyclerView().getItemDecorationCount() != 0) {
            // 已添加分割线时，等布局完成后再刷新一次
            getRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed before notifying so the refresh runs once per setItems call rather
                    // than on every layout.
                    getRecyclerView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    notifyDataSetChanged();
                }
            });
        }
        super.setItems(data);
    }

    public <T> void registerListener(CourseAdapterType type, ItemActionListener<T> listener) {
        this.mListeners.put(type, listener);
    }

    /**
     * Decoration choice read in onAttachedToRecyclerView: 1 and 2 add a decoration, any other
     * value adds none.
     */
    private int mDecorationType;

    public class SViewHolder extends ViewHolder {

        CourseItemHolder mPresenter;

        SViewHolder(CourseItemHolder presenter) {
            super(presenter.createView());
            this.mPresenter = presenter;
            if (presenter instanceof BaseCourseViewHolder) {
                ((BaseCourseViewHolder) presenter).setClickListener(mDispatcher);
            }
        }

        @Override
        public void onBindView(int position) {
            mPresenter.bind(getItem(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the int type of the item's CourseAdapterType; onCreateViewHolder maps
        // it back with getEnum.
        return getItem(position).getCourseEnum().getType();
    }


    public CourseAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CourseAdapterType courseAdapterType = CourseAdapterType.getEnum(viewType);
        BaseCourseViewHolder holder;
        switch (courseAdapterType) {
            case EVALUATION:
                holder = new CourseEvaluationViewHolder(getContext(), parent);
                break;
            case CLASS:
                // The class-card holder also receives this adapter.
                holder = new CourseClassViewHolder(getContext(), parent, this);
                break;
            case MISSING:
                holder = new MissedCourseViewHolder(getContext(), parent);
                break;
            case TASK:
                holder = new CourseTaskHolder(getContext(), parent);
                break;
            // Every type not listed above falls back to InstalledCourseHolder.
            default:
                holder = new InstalledCourseHolder(getContext(), parent);
                break;
        }
        return new SViewHolder(holder);
    }

    public void setDecorationType(int type) {
        this.mDecorationType = type;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Returns early when the RecyclerView already has a decoration, so attaching again does
        // not stack duplicates.
        if (getRecyclerView().getItemDecorationCount() != 0) {
            return;
        }
        // 1：卡片宽度分割，2：固定间距
        switch (mDecorationType) {
            case 1:
                recyclerView.addItemDecoration(new CardItemWidthDecoration());
                break;
            case 2:
                // 53dp is converted to pixels with the current display density and truncated by
                // the int cast; for example, at density 2.0 it is 106 px.
                recyclerView.addItemDecoration(new SpacesItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,53, getResources().getDisplayMetrics())));
                break;
        }
    }
}
