/*
 * Binds team group rows showing an avatar, the total reward stars and a microphone button. It
 * picks one of three row layouts and one of two icon sizes from the screen ratio given at
 * construction. Star views are exposed by group id through imageViewMap, and microphone taps are
 * forwarded to an optional ItemClickListener.
 */
package com.fendadex.think.live;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.fendadex.common.image.CircleBorderTransformation;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.TeamDetailBean;
import com.fendadex.obberen.pad.config.VersionHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

public class LiveTeamRightAdapter extends MyRecyclerViewAdapter<TeamDetailBean.GroupBean> {

    private ItemClickListener itemClickListener;
    int itemLayoutRes;
    private float screenRatio;
    /**
     * Maps a group id to the star ImageView of the holder that last bound that group. Holders are
     * recycled, so an entry may point at a view that now shows another group.
     */
    public Map<Integer,ImageView> imageViewMap=new HashMap<>();
    public LiveTeamRightAdapter(Context context,float screenRatio) {
        super(context);
        this.screenRatio = screenRatio;
        // Ratios below primaryScale use the base layout. Ratios from primaryScale up to but not
        // including secondaryScale use the _16_9 layout, and all other ratios use the _19_9
        // layout.
        if(screenRatio<VersionHelper.primaryScale){
            itemLayoutRes = R.layout.item_live_team_right;
        }else if(screenRatio>=VersionHelper.primaryScale&&screenRatio<VersionHelper.secondaryScale){
            itemLayoutRes = R.layout.item_live_team_right_16_9;
        }else{
            itemLayoutRes = R.layout.item_live_team_right_19_9;
        }
    }

    @NonNull
    @Override
    public MyRecyclerViewAdapter<TeamDetailBean.GroupBean>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TeamViewHolder();
    }

    class TeamViewHolder extends MyRecyclerViewAdapter<TeamDetailBean.GroupBean>.ViewHolder {
        private ImageView avatarView;
        private TextView starNumView;
        private ImageButton voiceButton;
        private ImageView starView;

        TeamViewHolder() {
            // itemLayoutRes is read from the outer adapter, so it must be set before any holder is
            // created, which the constructor ensures.
            super(itemLayoutRes);

        }

        @Override
        public void onBindView(int position) {
            // Views are looked up again on every bind rather than cached when the holder is
            // created.
            avatarView = findViewById(R.id.iv_head);
            starNumView = findViewById(R.id.tv_star_num);
            voiceButton = findViewById(R.id.ib_voice);
            starView = findViewById(R.id.iv_item_star);
            TeamDetailBean.GroupBean item = getItem(position);
            imageViewMap.put(item.getGroupId(),starView);
            Glide.with(avatarView.getContext())
                    .load(item.getImg())
                    .transform(new CircleBorderTransformation())
                    .placeholder(R.drawable.ic_live_team_placeholder)
                    .error(R.drawable.ic_live_team_placeholder)
                    .into(avatarView);
            // Appending an empty string makes the value a String, so the CharSequence overload of
            // setText is used.
            starNumView.setText(item.getTotalReward() + "");

            // Ratios at or above primaryScale use the _max icons, matching the two non-base
            // layouts.
            if(screenRatio<VersionHelper.primaryScale){
                voiceButton.setImageResource(item.isOpenVoice() ? R.drawable.ic_live_microphone_open : R.drawable.ic_live_microphone_close);
            }else{
                voiceButton.setImageResource(item.isOpenVoice() ? R.drawable.ic_live_microphone_open_max : R.drawable.ic_live_microphone_close_max);
            }


            // The listener captures item and position from this bind. A tap with no listener set
            // is still tracked for analytics.
            voiceButton.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }


    public void setItemClickListener(ItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(TeamDetailBean.GroupBean item, int position);
    }
}
