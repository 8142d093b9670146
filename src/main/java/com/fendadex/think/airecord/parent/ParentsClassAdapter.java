/*
 * Shows parent-class items as rows with cover, title, start time and play count, highlighting the
 * selected row and marking locked ones. Tapping a locked row shows a not-yet-open message and does
 * not pass the click on. Tapping an unlocked row forwards the click to the base adapter's
 * handling, then moves the highlight and rebinds every row.
 */
package com.fendadex.think.airecord.parent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.fendadex.common.image.RoundedCornersTransformation;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.BoutiqueConfigBean;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;

public final class ParentsClassAdapter extends MyRecyclerViewAdapter<BoutiqueConfigBean.BoutiqueListBean> {

    /**
     * Index of the highlighted row. The activity sets it before the items and reads it when
     * building its result, and unlocked row clicks update it.
     */
    private int selectedPosition;

    public ParentsClassAdapter(Context context) {
        super(context);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    final class ItemViewHolder extends ViewHolder {
        private CardView cardRoot = itemView.findViewById(R.id.cv_root_parents_class);
        private ImageView coverImage = itemView.findViewById(R.id.iv_photo_parents_class);
        private TextView nameText = itemView.findViewById(R.id.tv_name_parents_class);
        private TextView timeText = itemView.findViewById(R.id.tv_time_parents_class);
        private TextView countText = itemView.findViewById(R.id.tv_count_parents_class);
        private ImageView lockImage = itemView.findViewById(R.id.iv_lock_parents_class);

        ItemViewHolder() {
            super(R.layout.item_parents_class);
        }

        @Override
        public void onBindView(int position) {
            // Binding is skipped when no items are set.
            if (getItems() == null) {
                return;
            }
            BoutiqueConfigBean.BoutiqueListBean bean = getItems().get(position);
            // Lock status 1 shows the lock icon, and onClick uses the same check to block
            // selection.
            lockImage.setVisibility(bean.getLockStatus() == 1 ? View.VISIBLE : View.GONE);
            nameText.setText(bean.getTitle());
            timeText.setText(bean.getTimeLog() + " 开课");
            countText.setText(bean.getPlayNum() + " 次播放");
            Glide.with(coverImage.getContext())
                    .load(getItem(position).getImgUrl())
                    .placeholder(R.drawable.bg_placeholder)
                    .transform(new RoundedCornersTransformation(5))
                    .into(coverImage);
            // The row whose position equals selectedPosition gets the first color and every other
            // row the second, so a stale highlight disappears on rebind.
            if (selectedPosition == position) {
                cardRoot.setCardBackgroundColor(0xFF2896DB);
            } else {
                cardRoot.setCardBackgroundColor(0xFF006AAC);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                // getLayoutPosition gives the row's current adapter position, so the lock check
                // and the new selection refer to the tapped item.
                if (getItem(getLayoutPosition()).getLockStatus() == 1) {
                    new MessageDialog((FragmentActivity) getContext())
                            .setTitle("课程还未开放")
                            .setMessage("这节课还没有到开放时间，请耐心等待解锁")
                            .setCancelText(null)
                            .buildAndShow();
                } else {
                    super.onClick(v);
                    selectedPosition = getLayoutPosition();
                    // Rebinding all rows lets the previously selected row drop its highlight while
                    // the new one gains it.
                    notifyDataSetChanged();
                }
            }
        }
    }
}
