package com.hm.kids.taskbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.obberen.core.base.BaseRecyclerViewAdapter;
import com.hm.kids.taskbar.bean.LocalLessonConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes of the lesson in the taskbar list, only those shown (show 1). A node that is not
 * active is locked; the node being played is marked as current.
 */
public class HmTaskbarAdapter extends BaseRecyclerViewAdapter<HmTaskbarAdapter.NodeHolder> {

    private final List<LocalLessonConfig.NodeItem> mItems = new ArrayList<>();
    private LocalLessonConfig.NodeItem mCurrentNodeItem;

    public HmTaskbarAdapter(Context context, List<LocalLessonConfig.NodeItem> items) {
        super(context);
        updateItems(items);
    }

    public void setCurrentNodeItem(LocalLessonConfig.NodeItem currentNodeItem) {
        mCurrentNodeItem = currentNodeItem;
    }

    public void updateAllView(List<LocalLessonConfig.NodeItem> items) {
        updateItems(items);
        notifyDataSetChanged();
    }

    private void updateItems(List<LocalLessonConfig.NodeItem> items) {
        mItems.clear();
        if (items == null) {
            return;
        }
        for (LocalLessonConfig.NodeItem item : items) {
            if (item != null && item.getShow() == 1) {
                mItems.add(item);
            }
        }
    }

    public LocalLessonConfig.NodeItem getItem(int position) {
        return mItems.get(position);
    }

    public boolean isLockOnView(int position) {
        return !mItems.get(position).isActiveState();
    }

    /** Position of the node being played, -1 when it is not in the list. */
    public int getCurrentNodePosForView() {
        if (mCurrentNodeItem == null) {
            return -1;
        }
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getNodeId() == mCurrentNodeItem.getNodeId()) {
                return i;
            }
        }
        return -1;
    }

    /** Position of the last unlocked node, -1 when none is unlocked. */
    public int getLastShowActiveNodePos() {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).isActiveState()) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the last node of the list is unlocked, so there is nothing further to go on to. */
    public boolean checkLastShowNodeIsActive() {
        return !mItems.isEmpty() && mItems.get(mItems.size() - 1).isActiveState();
    }

    /**
     * Whether the current node sits right before the last unlocked one, so its mark would cover
     * the continue button that leads there.
     */
    public boolean checkIconCurrentOverlapContinue() {
        int current = getCurrentNodePosForView();
        return current >= 0 && getLastShowActiveNodePos() - current == 1;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public NodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        return new NodeHolder(textView);
    }

    class NodeHolder extends BaseRecyclerViewAdapter<NodeHolder>.ViewHolder {
        private final TextView name;

        NodeHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }

        @Override
        public void onBindView(int position) {
            LocalLessonConfig.NodeItem item = mItems.get(position);
            boolean current = position == getCurrentNodePosForView();
            name.setText(item.getNodeName());
            name.setAlpha(item.isActiveState() ? 1f : 0.5f);
            name.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
            name.setTextColor(current ? Color.parseColor("#FFC93C") : Color.WHITE);
        }
    }
}
