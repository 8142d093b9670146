/*
 * Binds a list of DataSource feedback entries into RecyclerView rows, with cornerStyle picking one
 * of two row layouts for every holder. Each FeedBackViewHolder looks up its views on every bind.
 * It then fills in the date, a state badge or a photo button chosen by the item type, a circular
 * avatar, optional texts, a flow layout of issue tags and a divider between rows. Tapping the
 * photo button opens the item's images in the app's image viewer.
 */
package com.fendadex.think.mainpage.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.fendadex.common.image.CircleBorderTransformation;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.DataSource;
import com.fendadex.obberen.pad.ui.view.NoPaddingTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class FeedbackListAdapter extends MyRecyclerViewAdapter<DataSource> {

    /**
     * Fixed at construction; decides which row layout each holder inflates.
     */
    private final boolean cornerStyle;

    public class FeedBackViewHolder extends ViewHolder {
        TextView dateView;
        TextView stateView;
        TextView photoButton;
        ImageView userAvatar;
        NoPaddingTextView titleView;
        NoPaddingTextView subtitleView;
        TagFlowLayout tagLayout;
        TextView contentView;
        View divider;

        FeedBackViewHolder() {
            // The inner holder reads the adapter's cornerStyle to choose the rounded or the plain
            // row layout.
            super(cornerStyle? R.layout.item_feedback_list_conner : R.layout.item_feedback_list);
        }

        @SensorsDataInstrumented
        private void onImagesClick(DataSource dataSource, View v) {
            KlzzNavigator klzzNavigator = KlzzNavigator.getInstance(FeedbackListAdapter.this.getContext());
            klzzNavigator.toImageViewer(dataSource.getImages(), 0);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public void onBindView(int position) {
            dateView = findViewById(R.id.tv_date);
            stateView = findViewById(R.id.tv_msgState);
            photoButton = findViewById(R.id.tv_seePhoto);
            userAvatar = findViewById(R.id.userImg);
            titleView = findViewById(R.id.tv_issueTitle);
            subtitleView = findViewById(R.id.tv_issueSubTitle);
            tagLayout = findViewById(R.id.fl_tags);
            contentView = findViewById(R.id.tv_content);
            divider = findViewById(R.id.divider);

            final DataSource dataSource = getItem(position);
            dateView.setText(dataSource.getDate());
            // Types 0 and 1 show the state badge with different text and background and hide the
            // photo button. Any other type hides the badge and shows the photo button only when
            // the item has at least one image.
            switch (dataSource.getType()) {
                case 0:
                    stateView.setVisibility(View.VISIBLE);
                    photoButton.setVisibility(View.GONE);
                    stateView.setText("未读");
                    stateView.setBackgroundResource(R.drawable.shape_rect_solid_13dac7_corners_500_0_0_500);
                    break;
                case 1:
                    stateView.setVisibility(View.VISIBLE);
                    photoButton.setVisibility(View.GONE);
                    stateView.setText("已读");
                    stateView.setBackgroundResource(R.drawable.shape_rect_solid_cccccc_corners_500_0_0_500);
                    break;
                default:
                    stateView.setVisibility(View.GONE);
                    if (dataSource.getImages() != null && dataSource.getImages().size() > 0) {
                        photoButton.setOnClickListener(new View.OnClickListener() {
                            @SensorsDataInstrumented
                            @Override
                            public void onClick(View v) {
                                onImagesClick(dataSource, v);
                            }
                        });
                        photoButton.setVisibility(View.VISIBLE);
                    } else {
                        photoButton.setVisibility(View.GONE);
                    }
            }

            // Loads the avatar with a circular border transform; Glide.with(view) ties the request
            // to that view.
            Glide.with(userAvatar)
                    .load(dataSource.getUserImg())
                    .transform(new CircleBorderTransformation())
                    .into(userAvatar);
            setTextOrHide(titleView, dataSource.getTitle());
            setTextOrHide(subtitleView, dataSource.getSubtitle());
            if (dataSource.getIssueList() != null && dataSource.getIssueList().size() > 0) {
                tagLayout.setVisibility(View.VISIBLE);
                // A new TagAdapter is set on each bind, so a recycled row shows only this item's
                // tags.
                tagLayout.setAdapter(new TagAdapter<String>(dataSource.getIssueList()) {
                    @Override
                    public View getView(FlowLayout flowLayout, int i, String text) {
                        // Inflated without a parent, so no layout params come from the XML; they
                        // are built here with a 30 dp right margin converted to pixels.
                        TextView tagView = (TextView) LayoutInflater.from(FeedbackListAdapter.this.getContext()).inflate(R.layout.item_tag_feedback, null);
                        tagView.setText(text);
                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.rightMargin = AutoSizeUtils.dp2px(FeedbackListAdapter.this.getContext(), 30);
                        tagView.setLayoutParams(params);
                        return tagView;
                    }
                });
            } else {
                tagLayout.setVisibility(View.GONE);
            }
            setTextOrHide(contentView, dataSource.getContent());

            // The divider may be absent from the chosen layout. When present it shows on every row
            // except the last: with 3 items, only position 2 hides it.
            if (divider != null) {
                if (position != getItems().size() - 1) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides the view when the text is null or empty and shows it otherwise; the text is set either
     * way.
     */
    private void setTextOrHide(TextView t, String text) {
        t.setVisibility(com.blankj.utilcode.util.StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        t.setText(text);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FeedBackViewHolder();
    }

    public FeedbackListAdapter(Context context, boolean cornerStyle) {
        super(context);
        this.cornerStyle = cornerStyle;
    }
}
