/*
 * Shows each FeedbackController.FeedbackTag's getDsc text in a tag view whose selected state
 * follows the tag's isSelected field. The layout, corner or plain, is chosen from isCornerStyle
 * when each holder is created, so every row of one adapter uses the same style.
 */
package com.fendadex.think.mainpage.feedback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.controller.FeedbackController;

public class FeedbackTagAdapter extends MyRecyclerViewAdapter<FeedbackController.FeedbackTag> {
    private final boolean isCornerStyle;

    public FeedbackTagAdapter(Context context, boolean isCornerStyle) {
        super(context);
        this.isCornerStyle = isCornerStyle;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagViewHolder();
    }

    public class TagViewHolder extends ViewHolder {
        private final TextView tagText;

        public TagViewHolder() {
            super(isCornerStyle ? R.layout.item_tag_feedback_coner :R.layout.item_tag_feedback);
            this.tagText = getItemView().findViewById(R.id.tv_tag);
        }

        @Override
        public void onBindView(int position) {
            FeedbackController.FeedbackTag item = getItem(position);
            this.tagText.setText(item.getDsc());
            // Sets only the view's selected state, which a selector background can react to; the
            // tag itself is not changed.
            this.tagText.setSelected(item.isSelected);
        }
    }
}
