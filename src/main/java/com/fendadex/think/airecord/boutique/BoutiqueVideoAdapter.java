/*
 * Shows course videos as cards with a title, time text, thumbnail and lock marker, and highlights
 * one selected card. Each holder binds its row from the adapter's item list. Tapping an unlocked
 * card runs the base click handling, stores that card's position as the selection and rebinds
 * every row. Tapping a locked card opens a "not open yet" message dialog and leaves the selection
 * unchanged.
 */
package com.fendadex.think.airecord.boutique;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.image.RoundedCornersTransformation;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.BoutiqueConfigBean;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class BoutiqueVideoAdapter extends MyRecyclerViewAdapter<BoutiqueConfigBean.BoutiqueListBean> {

    /**
     * Index of the highlighted card, shared by all holders. It defaults to 0, so the first card is
     * highlighted until a tap or a setter call changes it.
     */
    private int selectedPosition;

    public BoutiqueVideoAdapter(Context context) {
        super(context);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    @NonNull
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder();
    }

    /**
     * Only stores the index and does not rebind rows, so the new highlight shows once the rows are
     * next bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    final class VideoViewHolder extends ViewHolder {

        private final CardView cardRoot;
        private final ImageView photoView;
        private final TextView nameView;
        private final TextView timeView;
        private final ImageView lockView;

        VideoViewHolder() {
            super(R.layout.item_boutique_video);
            cardRoot = itemView.findViewById(R.id.cv_root_boutique_video);
            photoView = itemView.findViewById(R.id.iv_photo_boutique_video);
            nameView = itemView.findViewById(R.id.tv_name_boutique_video);
            timeView = itemView.findViewById(R.id.tv_time_boutique_video);
            lockView = itemView.findViewById(R.id.iv_lock_boutique_video);
        }

        @Override
        public void onBindView(int position) {
            // With no item list, nothing is bound and the views keep whatever they showed before.
            if (getItems() == null) {
                return;
            }
            BoutiqueConfigBean.BoutiqueListBean bean = getItems().get(position);

            // Only a lock status of exactly 1 shows the lock icon; any other value hides it.
            lockView.setVisibility(bean.getLockStatus() == 1 ? View.VISIBLE:View.GONE);
            nameView.setText(bean.getTitle());
            timeView.setText(StringUtils.getString(R.string.course_time_log, bean.getTimeLog()));

            ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(photoView.getContext())
                    .load(getItem(position).getImgUrl()).placeholder(R.drawable.bg_placeholder))
                    .transform(new RoundedCornersTransformation(5))).into(photoView);

            // Both branches set a colour on every bind, so a recycled card never keeps a stale
            // highlight.
            if (selectedPosition == position) {
                cardRoot.setCardBackgroundColor(0xFF2896DB);
            } else {
                cardRoot.setCardBackgroundColor(0xFF006AAC);
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v == itemView) {
                // getLayoutPosition gives the row's position as currently laid out, which is the
                // same index that onBindView compares with selectedPosition.
                if (getItem(getLayoutPosition()).getLockStatus() == 1) {
                    // 课程未开放
                    new MessageDialog((FragmentActivity) getContext())
                            .setTitle("课程还未开放")
                            .setMessage("这节课还没有到开放时间，请耐心等待解锁")
                            .setCancelText(null)
                            .buildAndShow();
                } else {
                    super.onClick(v);
                    selectedPosition = getLayoutPosition();
                    // A full refresh is needed because two rows change colour: the previously
                    // selected card and the newly selected one.
                    notifyDataSetChanged();
                }
            }
            // Click tracking runs for every click, whether the card was locked or not.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
