package com.fendadex.obberen.pad.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.TeamDetailBean;
import com.fendadex.obberen.pad.config.VersionHelper;

/**
 * The students of the own team in the live class menu's left column, one avatar a row; the avatars
 * are larger from the 16:9 screens on, as the menu's other icons are. The flag the menu passes
 * (false) has no effect on these rows.
 */
public class LiveTeamLeftAdapter extends MyRecyclerViewAdapter<TeamDetailBean.GroupBean.StudentBean> {

    private final float screenRatio;

    public LiveTeamLeftAdapter(Context context, boolean flag, float screenRatio) {
        super(context);
        this.screenRatio = screenRatio;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        int size = (int) ((screenRatio < VersionHelper.primaryScale ? 36 : 48) * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setImageResource(R.drawable.ic_report_head);
        return new StudentHolder(view);
    }

    private class StudentHolder extends ViewHolder {

        StudentHolder(ImageView itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(int position) {
            // A student carries no fields to show beyond the avatar.
        }
    }
}
