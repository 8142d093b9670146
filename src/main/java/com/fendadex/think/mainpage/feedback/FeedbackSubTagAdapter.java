/*
 * Lists feedback sub-issue tags as checkboxes whose state lives in each Tag's selected flag, and
 * reports the currently selected tags to TagSelectListener after each accepted change. In mode 2,
 * the default, tags toggle independently. In mode 1 a check first clears every flag and then sets
 * the tapped tag, and a 200 ms lock ignores further taps. isBinding is set only for the span of
 * onBindView.
 */
package com.fendadex.think.mainpage.feedback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.FeedbackAndSuggestBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class FeedbackSubTagAdapter extends MyRecyclerViewAdapter<FeedbackAndSuggestBean.Tag> {
    // 1:单选 2:多选
    private int selectMode = 2;
    private TagSelectListener tagSelectListener;
    /**
     * Set for 200 ms after a single-mode selection; taps during that time change no flag and
     * notify no listener.
     */
    boolean selectionLocked = false;
    boolean isBinding = false;

    public FeedbackSubTagAdapter(Context context) {
        super(context);
    }

    /**
     * Only resets the flags; the caller must refresh the views, as onTagChecked does with
     * notifyDataSetChanged.
     */
    public void clearSelection() {
        for (FeedbackAndSuggestBean.Tag item : getItems()) {
            if (item.isSelected()) {
                item.setSelected(false);
            }
        }
    }

    /**
     * Returns a new list of the selected tags in item order, which is empty when none are
     * selected.
     */
    public List<FeedbackAndSuggestBean.Tag> getSelectedTags() {
        List<FeedbackAndSuggestBean.Tag> allTags = getItems();
        List<FeedbackAndSuggestBean.Tag> selectedTags = new ArrayList<>();
        for (FeedbackAndSuggestBean.Tag item : allTags) {
            if (item.isSelected()) {
                selectedTags.add(item);
            }
        }

        return selectedTags;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagViewHolder();
    }

    public void setTagSelectListener(TagSelectListener tagSelectListener) {
        this.tagSelectListener = tagSelectListener;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public class TagViewHolder extends ViewHolder {
        private final CheckBox checkBox;

        public TagViewHolder() {
            super(R.layout.item_feedback_sub_issue);
            this.checkBox = getItemView().findViewById(R.id.checkbox);
        }

        @SensorsDataInstrumented
        private void onTagChecked(FeedbackAndSuggestBean.Tag tag, CompoundButton buttonView, boolean isChecked) {
            if (selectMode == 1) {
                // 单选
                if (isBinding) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                    return;
                }
                if (selectionLocked) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                    return;
                }
                selectionLocked = true;
                // Example in mode 1: with A selected, checking B clears A, refreshes the list and
                // then marks B, so the listener receives [B]; unchecking the only selected tag
                // leaves none selected.
                clearSelection();
                notifyDataSetChanged();
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectionLocked = false;
                    }
                },200);
            }
            tag.setSelected(isChecked);
            if (tagSelectListener != null) {
                tagSelectListener.onTagsSelected(getSelectedTags());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }


        @Override
        public void onBindView(int position) {
            isBinding = true;
            FeedbackAndSuggestBean.Tag item = getItem(position);
            this.checkBox.setText(item.getDesc());
            // The old listener is removed before setChecked so that restoring the saved state on a
            // recycled holder does not run onTagChecked for the previous tag.
            this.checkBox.setOnCheckedChangeListener(null);
            this.checkBox.setChecked(item.isSelected());
            // The lambda captures the tag for this position, so a later tap updates that tag.
            this.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onTagChecked(item, buttonView, isChecked);
            });
            isBinding = false;
        }
    }

    /**
     * The adapter calls this with a List of FeedbackAndSuggestBean.Tag.
     */
    public interface TagSelectListener<T> {
        void onTagsSelected(List<T> tags);
    }
}
